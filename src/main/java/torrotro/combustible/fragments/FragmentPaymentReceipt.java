/*
 * Shows a payment receipt as a full-screen dialog. onCreate loads the receipt values from the
 * fragment's argument bundle and some settings from the default shared preferences, and
 * onCreateView then writes them into the layout and shows or hides rows by transaction type and by
 * where the dialog was opened from. The toolbar's send-email action turns the receipt layout into
 * a JPEG through getBitmapFromView and saves it in the receipts media folder. sendEmail then
 * attaches it, plus any stored photo for the transaction, through sendEmailMulipleFiles. When the
 * style setting is on, a logo is loaded with Picasso and a background image is downloaded by
 * asyncGetImage. onCreate must run before onCreateView, which reads the fields it sets.
 */
package torrotro.combustible.fragments;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.FileManager;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Callers must supply the receipt keys in the arguments, because onCreate reads getArguments() and
 * calls methods on it without a null check.
 */
public class FragmentPaymentReceipt extends DialogFragment {
    private String TAG = FragmentPaymentReceipt.class.getName();

    private View view;
    private Context context;
    private LinearLayout receiptLayout;

    private TextView tvPortador;
    private RelativeLayout lyt_price, lyt_count, lyt_odom, llPortador;

    /**
     * Filled from the argument bundle in onCreate and kept as preformatted strings; the money
     * values are printed right after currencySymbol.
     */
    private String amount, date, merchantName, idTerminal, cardVirtual, fuelVolume, idTransaction, POSReference, fuelType,
            currencySymbol, userRFID, transactionTypeName, price, fuelGLS, fuelLTS, hodos, lastHodos, name,
            combustibleLabel, xtraData1, token, discount, subTotal, performance, idGiftCard, odom;
    /**
     * Starts at 0.0 in the constructor and is then overwritten from the bundle; the efficiency row
     * is shown only when it is above zero.
     */
    private Double performanceVal;
    private View receiptView;

    public static final int DIALOG_FRAGMENT = 1;
    /**
     * Used as the permission request code, as the request code on FragmentPaymentBill's target
     * link, and as the code onActivityResult matches.
     */
    private static final int REQUEST_CAMERA = 1;
    private static String[] PERMISSIONS_CAMERA = {
            android.Manifest.permission.CAMERA
    };
    private Menu menu;
    private MenuItem action_send_email;
    private Toolbar toolbar;
    private boolean isNectarUser;
    private Bundle bundle;
    /**
     * Taken from the "measureUnit" preference: 0 gives a volume in liters, and any other value
     * gives gallons.
     */
    private int fuelType1;

    private SharedPreferences sharedPref;
    private String nectarID;
    private String paymentImg;
    private String paymentBg;
    /**
     * When true, onCreateView applies the stored logo URL and background URL, provided they are
     * non-empty.
     */
    private boolean styleResponse;
    private String xSite;
    private String xToken;
    private String userEmail;
    private String idCountry;
    private String idTransactionType;


    /**
     * Puts only the title into the arguments; the receipt keys that onCreate reads have to be
     * added to the same bundle before the dialog is shown.
     */
    public static FragmentPaymentReceipt newInstance(String title) {
        FragmentPaymentReceipt fragmentPaymentReceipt = new FragmentPaymentReceipt();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragmentPaymentReceipt.setArguments(args);
        return fragmentPaymentReceipt;
    }

    private ImageView ivVoucherLogoNectar,ivVoucherLogoMonipak;
    /**
     * A relative folder that FileManager.getPathMultimedia resolves. It holds receipt.jpg, which
     * is overwritten on every send, and <idTransaction>.jpg, an optional photo of the transaction.
     */
    private final String pathToFolderReceipts = "mediafiles" + File.separator + "receipts";

    public FragmentPaymentReceipt() {
        performanceVal = 0.0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no frame, the inflated layout supplies its own toolbar and back navigation.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
        context = getActivity();
        bundle = getArguments();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        paymentImg =  sharedPref.getString("paymentImg", null);
        paymentBg =  sharedPref.getString("paymentBg", null);styleResponse = sharedPref.getBoolean("styleResponse", false);
        isNectarUser = sharedPref.getBoolean("isNectarUser", false);
        fuelType1 = sharedPref.getInt("measureUnit", 0);
        xSite = sharedPref.getString("site", "https://portal.example");
        xToken = sharedPref.getString("token", null);
        userEmail = sharedPref.getString("xUserCustom", "");
        idCountry = sharedPref.getString("idCountry", "0");

        // The bundle keys differ from the field names in places: amount comes from "amountF", the
        // volumes from "fuelLtsF" and "fuelGlsF", and the terminal from "idterminal".
        nectarID = bundle.getString("nectarID", "");
        cardVirtual = bundle.getString("cardVirtual", "");
        amount = bundle.getString("amountF", "");
        Log.d("PAY","amount: "+amount);
        merchantName = bundle.getString("merchantName", "");
        date = bundle.getString("date", "");
        transactionTypeName = bundle.getString("transactionTypeName", "");
        // Until a real value arrives, the terminal and transaction IDs default to a placeholder
        // text rather than an empty string.
        idTerminal = bundle.getString("idterminal", "Procesando...");
        idTransaction = bundle.getString("idTransaction", "Procesando...");
        POSReference = bundle.getString("refTransaction", "");
        fuelType = bundle.getString("fuelType", "N/A");
        currencySymbol = bundle.getString("currencySymbol", "");
        userRFID = bundle.getString("userRFID", "");
        price = bundle.getString("price", "");
        fuelGLS = bundle.getString("fuelGlsF", "");
        fuelLTS = bundle.getString("fuelLtsF", "");
        hodos = bundle.getString("hodos", "");
        lastHodos = bundle.getString("lastHodo", "");
        name = bundle.getString("name", "");
        idTransactionType = bundle.getString("idtransactionType", "");
        combustibleLabel = bundle.getString("combustibleLabel", "");
        xtraData1 = bundle.getString("xtraData1", "");
        performance = bundle.getString("performance", "");
        performanceVal = bundle.getDouble("performanceVal", 0.0);
        idGiftCard = bundle.getString("idGiftCard", null);
        token = bundle.getString("token", "");
        discount = bundle.getString("discount", "0.0");
        subTotal = bundle.getString("subTotal", "0.0");

       // The measure unit picks which volume string is shown; for example, fuelLTS "40.00" with
       // measureUnit 0 gives "40.00 Lts".
       if(fuelType1 == 0){
           fuelVolume = String.format("%s Lts", fuelLTS);
       }else{
           fuelVolume = String.format("%s Gls", fuelGLS);
       }

        ((GlobalVars) getActivity().getApplication()).setDidPayment(1);

        // When offline, a notice dialog is shown and onCreate returns before setHasOptionsMenu,
        // but the fields above are already filled, so the receipt still renders.
        if (!Utils.isOnline(context)) {
            GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
            return;
        }

        setHasOptionsMenu(true);
    }

    /**
     * REQUEST_CAMERA matches the target request code that onRequestPermissionsResult sets on
     * FragmentPaymentBill.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, String.format("requestCode:%s resultCode:%s data:%s", requestCode, resultCode, data));
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            Bitmap myBitmap = BitmapFactory.decodeFile(FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts) + File.separator + idTransaction + ".jpg");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A Dialog subclass whose back press closes the dialog directly.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
                bundle.getInt("fromPayment");
            }
        };

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Lets the dialog window draw the status bar background and tints it with primary_dark.
        if (getDialog() != null) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        view = inflater.inflate(R.layout.fragment_payment_receipt, container);

        // This call replaces the earlier soft-input mode, so the final mode resizes for the
        // keyboard and keeps it hidden at start.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_gris);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Of this menu's items, only action_send_email is handled by the listener below.
        toolbar.inflateMenu(R.menu.transactions_detail);

        menu = toolbar.getMenu();
        action_send_email = menu.findItem(R.id.action_send_email);
        // Both fields point to the same view, which is the image source for email and the target
        // of the downloaded background.
        receiptView = receiptLayout = view.findViewById(R.id.receiptLayout);

        // A value of 1 switches the receipt to the gift-card layout further down; a missing key
        // gives 0.
        final int fromPayment = bundle.getInt("fromPayment", 0);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_send_email) {
                    // The view must already be laid out, because a width or height of 0 makes
                    // Bitmap.createBitmap throw; by the time a menu item is tapped, the layout has
                    // normally been done.
                    Bitmap bitmap = FragmentPaymentReceipt.getBitmapFromView(receiptView);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // JPEG quality 50 keeps the attachment small; the bytes are held in memory
                    // until saveMultimedia writes them.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

                    boolean savedMultimedia = false;
                    // The save runs only if the folder step reports success, so savedMultimedia
                    // stays false when the folder cannot be created.
                    if (FileManager.craeteFolder(pathToFolderReceipts, requireActivity())) {
                        savedMultimedia = FileManager.saveMultimedia(requireActivity(), pathToFolderReceipts, "receipt.jpg", bytes);
                    }
                    receiptView.destroyDrawingCache();
                    // Email is offered only after the snapshot file exists; otherwise the user
                    // gets a generic error toast.
                    if (savedMultimedia) {
                        sendEmail();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.anErrorOcurred), Toast.LENGTH_SHORT).show();
                    }

                    return true;

                }
                return false;
            }
        });

        // These locals share names with the fields lyt_odom, lyt_price, lyt_count and tvPortador,
        // so those fields remain null and every change below goes through the locals.
        LinearLayout lyt_NectarFuel = view.findViewById(R.id.lyt_nectar_fuel);
        RelativeLayout lyt_odom = view.findViewById(R.id.lyt_odom);
        RelativeLayout lyt_price = view.findViewById(R.id.lyt_price);
        RelativeLayout lyt_count = view.findViewById(R.id.lyt_count);
        RelativeLayout lyt_odomOld = view.findViewById(R.id.lyt_odomOld);

        TextView tvAmountReceipt = view.findViewById(R.id.tvAmountReceipt);
        TextView tvMerchantAddress = view.findViewById(R.id.tvMerchantAddress);
        TextView tvLiters = view.findViewById(R.id.tvLiters);
        TextView tvType = view.findViewById(R.id.tvType);
        TextView tvIdTerminal = view.findViewById(R.id.tvIdTerminal);
        TextView tvRef = view.findViewById(R.id.tvRef);
        TextView tvGasType = view.findViewById(R.id.tvGasType);
        TextView tvGasType2 = view.findViewById(R.id.tvGasType2);
        TextView tvGasVolume = view.findViewById(R.id.tvGasVolume);
        TextView tvGasPrice = view.findViewById(R.id.tvGasPrice);
        TextView tvOdos = view.findViewById(R.id.tvOdos);
        TextView tvOdosOld = view.findViewById(R.id.tvOdosOld);
        TextView tvPortador = view.findViewById(R.id.tvPortador);
        TextView tvCombustibleLabel = view.findViewById(R.id.tvCombustibleLabel);
        TextView tvExtraData = view.findViewById(R.id.tvExtraData);
        RelativeLayout Lyt_product = view.findViewById(R.id.Lyt_product);
        RelativeLayout lytfieldxtra = view.findViewById(R.id.lytfieldxtra);
        RelativeLayout lyt_efficie = view.findViewById(R.id.lyt_efficie);
        TextView tv_EfficVal = view.findViewById(R.id.tv_EfficVal);
        TextView tvToken = view.findViewById(R.id.tvToken);

        RelativeLayout lyt_subtotal = view.findViewById(R.id.lyt_subtotal);
        RelativeLayout lyt_discount = view.findViewById(R.id.lyt_discount);
        TextView tvSubAmountReceipt = view.findViewById(R.id.tvSubAmountReceipt);
        TextView tvDiscountReceipt = view.findViewById(R.id.tvDiscountReceipt);
        ivVoucherLogoMonipak = view.findViewById(R.id.ivVoucherLogoMonipak);
        ivVoucherLogoNectar = view.findViewById(R.id.ivVoucherLogoNectar);
        llPortador = view.findViewById(R.id.llPortador);

        // Re-reads the ID without a default, which replaces the onCreate value. This ID names the
        // optional photo <idTransaction>.jpg and is passed on to FragmentPaymentBill.
        idTransaction = bundle.getString("idTransaction");
        Log.d("PAYMENT RECEIPT", "idTransaction:" + idTransaction);

        // Reformats the stored timestamp from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm:ss" for
        // display in the tvLiters view.
        tvLiters.setText(Utils.formattedDateFromString("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss", date));
        // Symbol and amount are joined without a space; for example, "$" and "25.00" show as
        // "$25.00".
        tvAmountReceipt.setText(String.format("%s%s", currencySymbol, amount));

        tvType.setText(String.format("*** %s ***", transactionTypeName));
        // Falls back to name only when the ID is an empty string; the onCreate default placeholder
        // is not empty, so it is still shown.
        tvIdTerminal.setText(!idTerminal.equals("") ? idTerminal : name);
        tvRef.setText(POSReference);
        tvGasPrice.setText(String.format("%s%s", currencySymbol, price));
        tvPortador.setText(cardVirtual);
        tvMerchantAddress.setText(merchantName);
        tvGasVolume.setText(fuelVolume);
        tvGasType.setText(fuelType);
        tvToken.setText(token);
        tvSubAmountReceipt.setText(String.format("%s%s", currencySymbol, subTotal));
        tvDiscountReceipt.setText(String.format("%s%s", currencySymbol, discount));

        // Integer odometer readings get grouping separators from the default locale, so "123456"
        // becomes "123,456" in an English locale. Decimals or values beyond int range throw
        // NumberFormatException, which is caught, and the raw string is shown instead.
        if (!hodos.isEmpty()) {
            try {
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                hodos = formatter.format(Integer.parseInt(hodos));
            } catch (NumberFormatException e) {
            }
            tvOdos.setText(hodos);
        }

        // The previous odometer reading uses the same formatting and the same fallback as the
        // current one.
        if (!lastHodos.isEmpty()) {
            try {
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                lastHodos = formatter.format(Integer.parseInt(lastHodos));
            } catch (NumberFormatException e) {
            }
            tvOdosOld.setText(lastHodos);
        }

        if (!combustibleLabel.isEmpty()) {
            tvCombustibleLabel.setText(combustibleLabel);
            Lyt_product.setVisibility(View.VISIBLE);
        } else {
            Lyt_product.setVisibility(View.GONE);
        }

        // The efficiency row needs both a display string and a positive numeric value; for
        // example, "12.5 km/l" with 0.0 stays hidden.
        if (!performance.isEmpty() && performanceVal > 0) {
            tv_EfficVal.setText(performance);
            lyt_efficie.setVisibility(View.VISIBLE);
        } else {
            lyt_efficie.setVisibility(View.GONE);
        }

        // The discount and subtotal rows are hidden together, and only when the discount string
        // equals exactly "0.00".
        if (discount.equals("0.00")) {
            lyt_discount.setVisibility(View.GONE);
            lyt_subtotal.setVisibility(View.GONE);
        } else {
            lyt_discount.setVisibility(View.VISIBLE);
            lyt_subtotal.setVisibility(View.VISIBLE);
        }
        // Type "1" shows both odometer rows. Types "3" and "6" hide the odometer, extra,
        // efficiency, subtotal and discount rows, overriding the choices made above. Any other
        // type leaves the odometer rows as the layout defines them.
        if (idTransactionType.equals("1")) {
            lyt_odom.setVisibility(View.VISIBLE);
            lyt_odomOld.setVisibility(View.VISIBLE);
        } else if (idTransactionType.equals("3") || idTransactionType.equals("6")) {
            lyt_odom.setVisibility(View.GONE);
            lyt_odomOld.setVisibility(View.GONE);
            lytfieldxtra.setVisibility(View.GONE);
            lyt_efficie.setVisibility(View.GONE);
            lyt_subtotal.setVisibility(View.GONE);
            lyt_discount.setVisibility(View.GONE);
        }
        // This check runs last, so a gift-card receipt overrides every earlier visibility choice:
        // the fuel type label shows the card ID, and the carrier, odometer, efficiency, count and
        // price rows are hidden.
        if (fromPayment == 1) {
            tvGasType.setText("TARJETA:");
            tvGasType2.setVisibility(View.VISIBLE);
            tvGasType2.setText(idGiftCard);
            llPortador.setVisibility(View.GONE);
            lyt_odom.setVisibility(View.GONE);
            lyt_odomOld.setVisibility(View.GONE);
            lyt_efficie.setVisibility(View.GONE);
            lyt_count.setVisibility(View.GONE);
            lyt_price.setVisibility(View.GONE);
            tvExtraData.setText("");
        }
        // These two views are made visible for every receipt, whatever the value of isNectarUser.
        ivVoucherLogoNectar.setVisibility(View.VISIBLE);
        lyt_NectarFuel.setVisibility(View.VISIBLE);

        if(styleResponse){

            if(paymentImg != null && !paymentImg.isEmpty()) {
                // Picasso loads the logo asynchronously into the image view; a failed load leaves
                // the layout's own image in place.
                Picasso.with(context).load(paymentImg).into(ivVoucherLogoNectar);
            }
            if(paymentBg != null && !paymentBg.isEmpty()) {
                // The background is fetched off the main thread; a new task instance is needed
                // each time, because an AsyncTask can run only once.
                new asyncGetImage().execute();
            }

        }

        Bitmap myBitmap = BitmapFactory.decodeFile(FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts) + File.separator + idTransaction + ".jpg");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates the shared activity state in GlobalVars every time this dialog comes to the
        // foreground.
        GlobalVars.activityResumed();

        if (getUserVisibleHint()) {
            // Sends log event 8 only while the fragment is marked visible to the user. idCountry
            // is parsed as an int, with a default of "0", so a non-numeric preference would throw
            // NumberFormatException here.
            Utils.sendOneLog(8, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        }
    }

    /**
     * Attaches receipt.jpg first, and adds the transaction photo only if that file exists. Any
     * exception from sendEmailMulipleFiles is printed and swallowed, so the user sees no message.
     */
    private void sendEmail() {

        ArrayList<String> pathFiles = new ArrayList<>();
        final String pathFile1 = FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts) + File.separator + "receipt.jpg";
        final String pathFile2 = FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts) + File.separator + idTransaction + ".jpg";

        pathFiles.add(pathFile1);
        final File file = new File(pathFile2);
        if (file.exists()) {
            pathFiles.add(pathFile2);
        }

        try {
            sendEmailMulipleFiles(context, "", "Copia de recibo", "", pathFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a multi-attachment send intent for email apps. Each path becomes a content Uri from
     * FileProvider whose authority equals the package name, so a provider with that authority must
     * be declared, and every file must sit under one of its configured paths; otherwise
     * getUriForFile throws IllegalArgumentException.
     */
    public static void sendEmailMulipleFiles(Context mContext, String address, String subject, String text, ArrayList<String> files) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // EXTRA_EMAIL takes an array, so an empty address still produces a single empty
            // recipient entry.
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The message/rfc822 type narrows the chooser toward apps that handle email.
            sendIntent.setType("message/rfc822");
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            ArrayList<Uri> list = new ArrayList<>();
            for (int c = 0; c < files.size(); c++) {
                File file = new File(files.get(c));
                list.add(FileProvider.getUriForFile(mContext, mContext.getPackageName(), file));
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);


            Intent chooser = Intent.createChooser(sendIntent, mContext.getString(R.string.string_choose_the_application));
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
            // Grant every app that can handle the chooser access to the attachments
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (int i = 0; i < list.size(); i++) {
                    mContext.grantUriPermission(packageName, list.get(i), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // The chooser is started from the given context; the URI grants above must be in place
            // before this call so the chosen app can read the attachments.
            mContext.startActivity(chooser);
        } catch (Exception ex) {
            ex.printStackTrace();
            // After logging, the exception is rethrown so the caller decides what happens;
            // sendEmail catches it.
            throw ex;
        }
    }

    /**
     * Draws a view into a new ARGB_8888 bitmap at its current size, which costs 4 bytes per pixel;
     * for example, a 1080x1920 view needs 8,294,400 bytes. The view must have been laid out first,
     * because zero dimensions make createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_CAMERA is handled here; other request codes fall through with no effect.
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // An empty grantResults array, which the system delivers when the request is
                // cancelled, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentPaymentBill fragmentCategory = FragmentPaymentBill.newInstance("Type your name");
                    Bundle bundle = new Bundle();
                    bundle.putString("idTransaction", idTransaction);
                    fragmentCategory.setArguments(bundle);
                    // Setting this fragment as the target with REQUEST_CAMERA lets
                    // FragmentPaymentBill report back through onActivityResult with that code.
                    fragmentCategory.setTargetFragment(this, REQUEST_CAMERA);
                    fragmentCategory.show(fragmentManager, "fragment_bill");
                } else {
                    Toast.makeText(context, "Es necesario el permiso de c\u00e1mara para realizar esta operaci\u00f3n", Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    /**
     * An inner AsyncTask that downloads paymentBg on a background thread and sets the decoded
     * bitmap as the receipt layout's background on the main thread. It holds a reference to the
     * enclosing fragment while it runs.
     */
    class asyncGetImage extends AsyncTask<Void, Void , Void> {
        URL url = null;
        Bitmap image;
        @Override
        protected Void doInBackground(Void... params) {
            // A malformed URL or an I/O error is logged and leaves image null.
            // BitmapFactory.decodeStream also returns null for data it cannot decode, so any of
            // these failures leaves the background unchanged.
            try {
                url = new URL(paymentBg);
                InputStream in = url.openConnection().getInputStream();
                try {
                    image = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the connection stream even when decoding throws.
                    in.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the main thread, which is why the view change happens here and not in
            // doInBackground.
            if (image != null) {
                Drawable dr = new BitmapDrawable(image);
                receiptLayout.setBackgroundDrawable(dr);
            }
            super.onPostExecute(result);
        }
    }
    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }

}
