/*
 * Shows a full-screen payment receipt dialog built from values passed in the fragment's arguments,
 * with number-format settings read from the default shared preferences. onCreate copies each
 * argument into a field, falling back to a placeholder when the key is missing. onCreateView
 * inflates the layout, shows or hides receipt rows from the print flags, the voucher type and the
 * odometer values, and fills in the text. The toolbar's email action draws the receipt layout into
 * a JPEG under the receipts media folder, then sendEmail attaches it, plus a per-transaction image
 * when one exists, to a multi-file send intent. A granted camera permission opens a bill dialog
 * for the same transaction.
 */
package torrotro.combustible.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import torrotro.combustible.R;
import torrotro.combustible.utils.FileManager;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * The fields filled in onCreate, above all bundle, are read later in onCreateView and the
 * listeners, so onCreate must have run first.
 */
public class FragmentPaymentReceiptNectar extends DialogFragment {



    /**
     * Request code handed to setTargetFragment when the bill dialog is shown. It shares the value
     * 1 with REQUEST_CAMERA, but the two travel through different callbacks.
     */
    public final static int DIALOG_FRAGMENT = 1;
    /**
     * Matched both in onActivityResult and in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA  = 1 ;
    private static String [] PERMISSIONS_CAMERA = new String[]{Manifest.permission.CAMERA};

    /**
     * Used as the log tag in onActivityResult.
     */
    private String TAG = FragmentPaymentReceiptNectar.class.getName();
    private String titleVoucher, versionPosVoucher, subtitleVoucher,terminalVoucher, dateVoucher,cardNumberVoucher,authorizationVoucher;

    private String kaeruVoucher ,productVoucher ,
            currencyCountVoucher ,countVoucher ,currencyPriceVoucher ,priceVoucher ,
            currencySubTotalVoucher ,subTotalVoucher ,currencyDiscountVoucher ,discountVoucher ,
            currencyTotalVoucher ,totalVoucher ,currencyBalanceVoucher ,balanceVoucher ,companyVoucher ,
            unitVoucher ,idGiftCard ,token ,paymentImg ,paymentBg,userEmail,idTransaction,typeVoucher, idCountry;
    /**
     * Previous and new odometer readings from the "hodosLast" and "hodosNew" keys, 0 when absent.
     * A value of 0 or below keeps the matching receipt row hidden.
     */
    private Double hodos,readerHodos;

    private LinearLayout receiptLayout;



    /**
     * Each print flag controls one receipt row in onCreateView. A missing key reads as false, so
     * that row is hidden.
     */
    private boolean printProduct ;
    private boolean printVolume ;
    private boolean printPrice ;
    private boolean printSubTotal ;
    private boolean printDiscount ;
    private boolean printBalance ;
    private boolean styleResponse;
    private boolean isNectarUser;
    private int fuelType1;

    private TextView tvPortador,tvtoken;
    private RelativeLayout llPortador,lyt_count,lyt_price,lyt_odom;
    private String xSite,xToken;

    private View view;
    String currencySymbol;
    private Context context;
    private ImageView ivVoucherLogoNectar, ivVoucherLogoMonipak;
    /**
     * Read from preferences in onCreate with defaults 2, 3, 1 and 2.
     */
    int numberDecimalDigits,amountDecimalDigits,priceDecimalDigits,volumeDecimalDigits;
    private Bundle bundle;
    String numberGroupSeparator;
    String numberDecimalSeparator;
    /**
     * Built in onCreateView from numberDecimalSeparator, always with US symbols, so inside the
     * pattern ',' groups digits and '.' marks the fraction.
     */
    DecimalFormat dfAmountDecimalDigits,dfVolumeDecimalDigits,dfNumberDecimalDigits,dfpriceDecimalDigits;
    private MenuItem action_send_email;
    private Toolbar toolbar;
    private Menu menu;
    private View receiptView;
    private SharedPreferences sharedPref;
    /**
     * Relative folder handed to FileManager. The email image is written here as receipt.jpg, and a
     * per-transaction image is looked up as <idTransaction>.jpg.
     */
    private final String pathToFolderReceipts = "mediafiles"+ File.separator + "receipts" ;








    /**
     * Puts only "title" into the arguments, and onCreate never reads that key. A caller that needs
     * real receipt values must add the voucher keys to the arguments, or every field shows its
     * placeholder default.
     */
    public static FragmentPaymentReceiptNectar newInstance(String title) {
        FragmentPaymentReceiptNectar frag = new FragmentPaymentReceiptNectar();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built, because onCreateDialog passes getTheme(), which
        // returns the theme set here.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
        context = getActivity();

        // Dereferenced right away, so the fragment must have arguments; newInstance guarantees
        // that.
        bundle = getArguments();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Every missing key yields a visible placeholder rather than null, so the receipt still
        // lays out.
        idTransaction = bundle.getString("idTransaction","0");
        titleVoucher = bundle.getString("titleVoucher","TITULO");
        subtitleVoucher = bundle.getString("subtitleVoucher","SUBTITULO");
        terminalVoucher = bundle.getString("terminalVoucher","00000000000000");
        dateVoucher = bundle.getString("dateVoucher","00/00/00 00:00:00");
        // Keys don't all match the field names: the card number comes from "cardNumber", and the
        // subtotal pair from "currencySubtotalVoucher" and "subtotalVoucher". Callers must use
        // these exact spellings.
        cardNumberVoucher = bundle.getString("cardNumber","0000000000000000");
        authorizationVoucher = bundle.getString("authorizationVoucher","000000");

        versionPosVoucher = bundle.getString("versionPosVoucher","0.00.00");
        kaeruVoucher = bundle.getString("kaeruVoucher","MONEDERO");
        productVoucher = bundle.getString("productVoucher","PRODUCTO");
        currencyCountVoucher = bundle.getString("currencyCountVoucher","Lts");
        countVoucher = bundle.getString("countVoucher","0.00");
        currencyPriceVoucher = bundle.getString("currencyPriceVoucher","   $");
        priceVoucher = bundle.getString("priceVoucher","0.0000");
        currencySubTotalVoucher = bundle.getString("currencySubtotalVoucher","   $");
        subTotalVoucher = bundle.getString("subtotalVoucher","0.00");
        currencyDiscountVoucher = bundle.getString("currencyDiscountVoucher","   $");
        discountVoucher = bundle.getString("discountVoucher","0.00");
        currencyTotalVoucher = bundle.getString("currencyTotalVoucher","   $");
        totalVoucher = bundle.getString("totalVoucher","0.00");
        currencyBalanceVoucher = bundle.getString("currencyBalanceVoucher","   $");
        balanceVoucher = bundle.getString("balanceVoucher","0.00");
        companyVoucher = bundle.getString("companyVoucher","EMPRESA");
        unitVoucher = bundle.getString("unitVoucher","NOMBRE UNIDAD");

        // Device-wide formatting preferences. Only the decimal separator affects the DecimalFormat
        // patterns built in onCreateView.
        numberGroupSeparator = sharedPref.getString("NumberGroupSeparator", ",");
        numberDecimalSeparator = sharedPref.getString("NumberDecimalSeparator", ".");
        currencySymbol = sharedPref.getString("CurrencySymbol", "C$");
        numberDecimalDigits = sharedPref.getInt("NumberDecimalDigits", 2);
        volumeDecimalDigits = sharedPref.getInt("VolumeDecimalDigits", 3);
        priceDecimalDigits = sharedPref.getInt("PriceDecimalDigits", 1);
        amountDecimalDigits = sharedPref.getInt("AmountDecimalDigits", 2);

        // getDouble returns 0 for an absent key, and the value is autoboxed into a Double.
        hodos = bundle.getDouble("hodosLast", 0);
        readerHodos = bundle.getDouble("hodosNew", 0);

        printProduct = bundle.getBoolean("printProduct", false);
        printVolume = bundle.getBoolean("printVolume", false);
        printPrice = bundle.getBoolean("printPrice", false);
        printSubTotal = bundle.getBoolean("printSubTotal", false);
        printDiscount = bundle.getBoolean("printDiscount", false);
        printBalance = bundle.getBoolean("printBalance", false);
        // Read with no default, so it is null when the caller omits it.
        token = bundle.getString("token");
        // Applied after the read, so a missing version displays as "ver: 0.00.00".
        versionPosVoucher = "ver: "+versionPosVoucher;

        // requireActivity throws if the fragment is detached. The application object must be
        // GlobalVars, or the cast fails.
        GlobalVars app = (GlobalVars) requireActivity().getApplication();
        // The payment flag is set before the connectivity check, so it is recorded even when
        // offline.
        app.setDidPayment(1);

        // When offline, the error dialog is shown and the options-menu call below is skipped; the
        // receipt itself is still built in onCreateView.
        if(!Utils.isOnline(context)) {
            GlobalVars.showErrorDialog(getString(R.string.validate_connection),context);
            return;
        }
        // Give your fragment an ActionBar
        setHasOptionsMenu(true);
    }


    /**
     * On a successful camera result, decodes <idTransaction>.jpg from the receipts folder.
     * decodeFile yields null if the file is missing or cannot be decoded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        Log.d(TAG, String.format("requestCode:%s resultCode:%s data:%s", requestCode, resultCode, data));

        if(requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            String dir = FileManager.getPathMultimedia(requireActivity(),pathToFolderReceipts) ;
            Bitmap bitmap = BitmapFactory.decodeFile(dir+"/"+idTransaction+".jpg");
        }

    }



    /**
     * Builds a plain Dialog with the theme chosen in onCreate and overrides back so it dismisses
     * the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {

                dismiss();
                // getInt returns 0 when "fromPayment" was never put in the arguments.
                int selection = bundle.getInt("fromPayment");
            }
        };
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_payment_receipt_nectar, container);
        // requireDialog throws if the fragment is not showing as a dialog. The keyboard starts
        // hidden, and the window resizes when it opens.
        requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );




        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The email menu item comes from this menu and is handled by the listener set below.
        toolbar.inflateMenu(R.menu.transactions_detail);
        menu = toolbar.getMenu();
        action_send_email = menu.findItem(R.id.action_send_email);

        receiptLayout = (LinearLayout) view.findViewById(R.id.receiptLayout);
        // The same LinearLayout is the area captured as the emailed image.
        receiptView = receiptLayout;

        // "1" (also the default) selects the first reference text and shows the product-type line;
        // any other value selects the second reference text and hides those two views.
        typeVoucher = bundle.getString("typeVoucher", "1");

        // With separator "." the pattern is "###,###,###,###.##", so 1234.5 formats as "1,234.5".
        // With separator "," it becomes "###,###,###,###,##", which has no fraction part and
        // groups the last digits by two.
        dfAmountDecimalDigits = new DecimalFormat("###,###,###,###" + numberDecimalSeparator + "##", new DecimalFormatSymbols(Locale.US));
        dfVolumeDecimalDigits = new DecimalFormat("###,###,###,###" + numberDecimalSeparator + "###", new DecimalFormatSymbols(Locale.US));
        dfNumberDecimalDigits = new DecimalFormat("###,###,###,###" + numberDecimalSeparator + "##", new DecimalFormatSymbols(Locale.US));
        dfpriceDecimalDigits = new DecimalFormat("###,###,###,###" + numberDecimalSeparator + "#", new DecimalFormatSymbols(Locale.US));

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_send_email:

                        // Captures the view at its current size. Bitmap.createBitmap throws if the
                        // view has not been laid out, because its width or height is then 0.
                        Bitmap bitmapFromView = getBitmapFromView(receiptView);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Compressed at quality 50 into memory first, so the file below gets a
                        // single write.
                        bitmapFromView.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        // If the folder cannot be created, nothing is saved or sent, yet the click
                        // still counts as handled.
                        if (FileManager.craeteFolder(pathToFolderReceipts, getActivity())) {
                            // The file name is fixed, so each send replaces the previous receipt
                            // image. FileOutputStream truncates any existing file, and
                            // createNewFile just returns false in that case.
                            File file = new File(FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts+ File.separator+"receipt.jpg"));
                            try {
                                file.createNewFile();
                                try (FileOutputStream fileOut = new FileOutputStream(file)) {
                                    fileOut.write(stream.toByteArray());
                                }
                            } catch (IOException e1) {
                                // On a write failure no email is started; the click is reported as
                                // handled so no other handler runs.
                                e1.printStackTrace();
                                receiptView.destroyDrawingCache();
                                return true;
                            }
                            receiptView.destroyDrawingCache();

                            // Called only after try-with-resources has closed the stream, so the
                            // attachment is complete on disk.
                            sendEmail();
                        }



                        return true;

                }
                // Items other than the email action are left unhandled.
                return false;
            }
        });


        RelativeLayout lyt_product = view.findViewById(R.id.Lyt_product);
        RelativeLayout lyt_count = view.findViewById(R.id.lyt_count);
        RelativeLayout lyt_subtotal = view.findViewById(R.id.lyt_subtotal);
        RelativeLayout lyt_price = view.findViewById(R.id.lyt_price);
        RelativeLayout lyt_discount = view.findViewById(R.id.lyt_discount);
        RelativeLayout lyt_balance = view.findViewById(R.id.lyt_balance);

        RelativeLayout rltOdometer = view.findViewById(R.id.rltOdometer);
        RelativeLayout rltOdometerLast = view.findViewById(R.id.rltOdometerLast);
        ImageView divider4 = view.findViewById(R.id.divider4);
        ImageView divider5 = view.findViewById(R.id.divider5);

        TextView tvTitlePos1 = view.findViewById(R.id.tvTitlePos1);
        TextView tvTitlePos2 = view.findViewById(R.id.tvTitlePos2);
        TextView tvIdTerminal = view.findViewById(R.id.tvIdTerminal);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvCardNumber = view.findViewById(R.id.tvCardNumber);
        TextView tvAuthorization = view.findViewById(R.id.tvAuthorization);
        TextView tvReferenceName = view.findViewById(R.id.tvReferenceName);
        TextView tvIdTransaction = view.findViewById(R.id.tvIdTransaction);

        TextView tvVersionPos = view.findViewById(R.id.tvVersionPos);
        TextView tvGasType = view.findViewById(R.id.tvGasType);
        TextView tvProductText = view.findViewById(R.id.tv_product_text);
        TextView tvProduct = view.findViewById(R.id.tvProduct);
        TextView tvMeasureCount = view.findViewById(R.id.tvMeasureCount);
        TextView tvCount = view.findViewById(R.id.tvCount);

        TextView tvCurrencyPrice = view.findViewById(R.id.tvCurrencyPrice);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        TextView tvCurrencySubtotal = view.findViewById(R.id.tvCurrencySubtotal);
        TextView tvSubtotal = view.findViewById(R.id.tvSubtotal);
        TextView tvCurrencyDiscount = view.findViewById(R.id.tvCurrencyDiscount);
        TextView tvDiscount = view.findViewById(R.id.tvDiscount);

        TextView tvCurrencyTotal = view.findViewById(R.id.tvCurrencyTotal);
        TextView tvTotal = view.findViewById(R.id.tvTotal);
        TextView tvBalanceText = view.findViewById(R.id.tvBalanceText);
        TextView tvCurrencyBalance = view.findViewById(R.id.tvCurrencyBalance);
        TextView tvBalance = view.findViewById(R.id.tvBalance);
        TextView tvCompany = view.findViewById(R.id.tvCompany);
        TextView tvUnit = view.findViewById(R.id.tvUnit);
        TextView tvToken = view.findViewById(R.id.tvToken);
        TextView tvHodosNew = view.findViewById(R.id.tvHodosNew);
        TextView tvHodosLast = view.findViewById(R.id.tvHodosLast);


        // Each print flag drives its own row, and the balance flag also drives divider4.
        lyt_product.setVisibility(printProduct ? View.VISIBLE : View.GONE);
        lyt_count.setVisibility(printVolume ? View.VISIBLE : View.GONE);
        lyt_price.setVisibility(printPrice ? View.VISIBLE : View.GONE);
        lyt_subtotal.setVisibility(printSubTotal ? View.VISIBLE : View.GONE);
        lyt_discount.setVisibility(printDiscount ? View.VISIBLE : View.GONE);
        lyt_balance.setVisibility(printBalance ? View.VISIBLE : View.GONE);
        divider4.setVisibility(printBalance ? View.VISIBLE : View.GONE);
        tvBalanceText.setText(getResources().getString(R.string.voucher_saldo_text));


        // Same "1" test as the product-type branch below.
        if (typeVoucher.equals("1")) {
            tvReferenceName.setText(getResources().getString(R.string.voucher_reference_nectar));
        } else {
            tvReferenceName.setText(getResources().getString(R.string.voucher_reference_edenred));
        }

        tvTitlePos1.setText(titleVoucher);
        tvTitlePos2.setText(subtitleVoucher);
        tvIdTerminal.setText(terminalVoucher);
        tvDate.setText(dateVoucher);
        tvCardNumber.setText(cardNumberVoucher);
        tvAuthorization.setText(authorizationVoucher);
        tvIdTransaction.setText(idTransaction);
        tvVersionPos.setText(versionPosVoucher);

        // In the non-"1" case the product-type value is never set, because both of its views are
        // hidden.
        if (typeVoucher.equals("1")) {
            tvGasType.setText(kaeruVoucher);
        } else {
            tvGasType.setVisibility(View.GONE);
            tvProductText.setVisibility(View.GONE);
        }

        tvProduct.setText(productVoucher);
        tvMeasureCount.setText(currencyCountVoucher);
        tvCurrencyPrice.setText(currencyPriceVoucher);
        tvCurrencySubtotal.setText(currencySubTotalVoucher);
        tvSubtotal.setText(subTotalVoucher);
        tvCurrencyDiscount.setText(currencyDiscountVoucher);
        tvDiscount.setText(discountVoucher);
        tvCurrencyTotal.setText(currencyTotalVoucher);
        tvCurrencyBalance.setText(currencyBalanceVoucher);
        tvCompany.setText(companyVoucher);
        tvUnit.setText(unitVoucher);
        tvToken.setText(token);
        tvCount.setText(countVoucher);
        tvBalance.setText(balanceVoucher);
        tvPrice.setText(priceVoucher);
        tvTotal.setText(totalVoucher);

        // The odometer rows appear only for a positive new reading; the previous reading is
        // checked only inside this branch. The "#" pattern drops decimals with half-even rounding,
        // so 1234.5 shows as "1234" and 1235.5 as "1236".
        if (readerHodos>0){
            rltOdometer.setVisibility(View.VISIBLE);
            divider5.setVisibility(View.VISIBLE);
            DecimalFormat formatter = new DecimalFormat("#");
            String formatted = formatter.format(readerHodos);
            tvHodosNew.setText(""+formatted);
            if (hodos>0){
                rltOdometerLast.setVisibility(View.VISIBLE);
                divider5.setVisibility(View.VISIBLE);
                DecimalFormat formatter2 = new DecimalFormat("#");
                String formatted2 = formatter2.format(hodos);
                tvHodosLast.setText(""+formatted2);
            }
        }


        // With no payment image URL, the logo falls back to a drawable looked up by the resource
        // name "logo_tc_receipt"; otherwise Picasso loads the URL into the same view.
        if(styleResponse) {
            if (paymentImg == null || paymentImg.isEmpty()) {
                ivVoucherLogoNectar.setImageDrawable(ContextCompat.getDrawable(context, getResources().getIdentifier("logo_tc_receipt", "drawable", requireActivity().getPackageName())));
            }else {
                // Damos la url de la imagen
                Picasso.with(context).load(paymentImg).into(ivVoucherLogoNectar);
            }
        }


        // Reads the per-transaction image from the same folder that sendEmail checks; decodeFile
        // gives null when the file is absent.
        String dir = FileManager.getPathMultimedia(requireActivity(),pathToFolderReceipts) ;
        Bitmap bitmap = BitmapFactory.decodeFile(dir+File.separator+idTransaction+".jpg");


      return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so GlobalVars is told each time the dialog comes back to the
        // foreground.
        GlobalVars.activityResumed();

        getUserVisibleHint ();
    }

    /**
     * The receipt image is always attached, but the per-transaction image only if its file exists.
     * The recipient and body are empty. Any exception from the helper is caught and only printed,
     * so a failed send leaves the dialog as it was.
     */
    private void sendEmail(){

        ArrayList<String> filePaths = new ArrayList<>();
        String receipt = FileManager.getPathMultimedia(requireActivity(), pathToFolderReceipts)+ File.separator+"receipt.jpg";
        String voucher = FileManager.getPathMultimedia(requireActivity(), pathToFolderReceipts)+ File.separator+idTransaction+".jpg";
        filePaths.add(receipt);
        if(new File(voucher).exists()) {
            filePaths.add(voucher);
        }
        try {
            sendEmailMulipleFiles(context, "", "Copia de recibo", "", filePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a multi-attachment send intent with an email MIME type, routes it to a matching
     * client when one is found, and opens a chooser. Any exception is printed and rethrown to the
     * caller.
     */
    public static void sendEmailMulipleFiles(Context context, String to, String subject, String body, ArrayList<String> attachmentPaths) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            intent.setType("message/rfc822");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resInfos = pm.queryIntentActivities(intent, 0);
            // No break in the loop, so best ends as the last matching activity whose package
            // contains ".gm." or whose class name contains "gmail". With no match, best stays null
            // and the intent stays implicit.
            ResolveInfo best = null;
            Iterator resInfoIterator = resInfos.iterator();

            // Prefer a Gmail client when one is installed
            while(resInfoIterator.hasNext()) {
                ResolveInfo info = (ResolveInfo)resInfoIterator.next();
                if(info.activityInfo.packageName.contains(".gm.") || info.activityInfo.name.toLowerCase().contains("gmail")) {
                    best = info;
                }
            }

            // Installs a VM policy with no checks enabled, replacing whatever process-wide VM
            // policy was set before, for the rest of the process.
            StrictMode.VmPolicy policy = (new StrictMode.VmPolicy.Builder()).build();
            StrictMode.setVmPolicy(policy);
            ArrayList<Uri> uris = new ArrayList();

            for(int i = 0; i < attachmentPaths.size(); ++i) {
                File file = new File(attachmentPaths.get(i));
                // The authority is the app's package name, so a FileProvider with that exact
                // authority must be declared. getUriForFile throws if the file lies outside the
                // provider's configured paths.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
                uris.add(uri);
            }

            intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
            if(best != null) {
                // Pins the intent to the chosen client's activity, so the chooser offers only that
                // target.
                intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            Intent chooser = Intent.createChooser(intent, context.getString(R.string.string_choose_the_application));
            // Lists the activities that can handle the chooser itself; each of them gets access to
            // every attachment below.
            List<ResolveInfo> resolvedIntentActivities = pm.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
            Iterator resolvedIterator = resolvedIntentActivities.iterator();

            // Let every app that can handle the chooser read the attachments
            while(resolvedIterator.hasNext()) {
                ResolveInfo ri = (ResolveInfo)resolvedIterator.next();
                String packageName = ri.activityInfo.packageName;

                for(int i = 0; i < uris.size(); ++i) {
                    context.grantUriPermission(packageName, uris.get(i), 3);
                }
            }

            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging; sendEmail catches it.
            throw e;
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. When the view has no
     * background, the canvas is first filled white, so areas the view leaves transparent come out
     * white in the JPEG.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);

        return returnedBitmap;
    }





    /**
     * An empty grantResults array, as when the request is interrupted, takes the denied branch and
     * shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FragmentManager fm = getFragmentManager();
                    // The bill dialog gets a bundle carrying only idTransaction and reports back
                    // to this fragment under DIALOG_FRAGMENT.
                    FragmentPaymentBill editNameDialogFragment = FragmentPaymentBill.newInstance("Type your name");
                    Bundle input = new Bundle();
                    input.putString("idTransaction", idTransaction);
                    editNameDialogFragment.setArguments(input);
                    editNameDialogFragment.setTargetFragment(this, DIALOG_FRAGMENT);
                    editNameDialogFragment.show(fm, "fragment_bill");
                } else {
                    Toast.makeText(context, "Es necesario el permiso de cámara para realizar esta operación", Toast.LENGTH_LONG).show();
                }
                return;
            default:
                break;
        }
    }

    /**
     * Scans text from the end for its last '.' or ','. If that is '.', every space becomes a
     * comma: "1 234.50" becomes "1,234.50", while "1 234,50" and "1234" come back unchanged. The
     * result depends only on text.
     */
    public String formatData (String text,String divisa,DecimalFormat pformat){
        try {
            String caracterDivisa= divisa;
            DecimalFormat format = new DecimalFormat("#,###,###.##");
            DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            symbols.setDecimalSeparator(',');
            format = new DecimalFormat("###,###,###,###.##", symbols);
            format.setParseBigDecimal(true);

            char[] caracteres= new char[text.length()];

            // Find the last separator: '.' (46), ',' (44) or none (32)
            int identifier=32;
            // Stops at index 1, so a separator at index 0 is never seen, and an empty or
            // one-character string skips the loop.
            for (int i=text.length()-1;i>0;i--){
                caracteres[i]=text.charAt(i);
                if (text.charAt(i)=='.'){
                    identifier=46;
                    break;
                }else if (text.charAt(i)==','){
                    identifier=44;
                    break;
                }

            }

            char caracterIdentificado =(char) identifier;

            // True exactly when the scan stopped on a '.'.
            if(String.valueOf(caracterIdentificado).equals(".")){
                text = text.replace(" ",",");
            }
            return text;
        } catch (Exception e) {
            e.printStackTrace();
            text = "";
        }


        return text;
    }





    /**
     * Downloads the image at paymentBg on a background thread and sets it as the receipt layout's
     * background. A null or malformed URL, or an I/O failure, is printed and leaves image null.
     */
    class asyncGetImage extends AsyncTask<Void, Void, Void>
    {
        URL url = null;
        Bitmap image;
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                url = new URL(paymentBg);
                // decodeStream returns null when the response is not a decodable image.
                image = BitmapFactory.decodeStream(url.openConnection().getInputStream());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Cargar en el view.
            BitmapDrawable ob = new BitmapDrawable(image);

            // onPostExecute runs on the main thread; receiptLayout is set in onCreateView, so the
            // task must start after that.
            receiptLayout.setBackgroundDrawable(ob);
            super.onPostExecute(aVoid);
        }
    }




    /**
     * Single-method callback that carries the text entered in a dialog back to its host.
     */
    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }
}
