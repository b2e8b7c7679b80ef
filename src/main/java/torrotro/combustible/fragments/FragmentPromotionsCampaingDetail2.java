/*
 * Shows one promotion campaign (a banner image and an HTML description) and lets the user share a
 * JPEG snapshot of the content layout. onCreate reads the shared preferences and the arguments
 * Bundle into fields, and onCreateView uses them to fill the image and the WebView. The share
 * button renders the layout to a bitmap, writes it as receipt.jpg under the receipts media folder,
 * then calls sendEmail. sendEmail collects file paths, and sendEmailMulipleFiles wraps them in
 * FileProvider URIs and opens an app chooser. onResume sends a usage log while the fragment is
 * visible.
 */
package torrotro.combustible.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import torrotro.combustible.R;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.utils.FileManager;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class FragmentPromotionsCampaingDetail2 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String image;
    private String campaign;
    private String description;
    private String merchantName;
    private String notification;
    private Toolbar toolbar;
    private ImageView imageView;
    private WebView web_description;
    private Context context;
    private LinearLayout lytContent;
    private SharedPreferences sharedPref;
    private String idCountry;
    private String TAG = FragmentPromotionsCampaingDetail2.class.getName();
    private String userEmail;
    private String xToken;
    private String xSite;
    private View receiptView;
    TextView mTitle;
    private String idTransaction;
    LinearLayout lytcontent;
    /**
     * Relative folder used both when writing the snapshot and when sendEmail rebuilds the
     * attachment paths, so the two paths always point to the same file.
     */
    private final String pathToFolderReceipts = "mediafiles" + File.separator + "receipts";

    public FragmentPromotionsCampaingDetail2() {
    }

    /**
     * Stores the two values under ARG_PARAM1 and ARG_PARAM2, while onCreate fills its fields from
     * other keys such as image, description and token.
     */
    public static FragmentPromotionsCampaingDetail2 newInstance(String param1, String param2) {
        FragmentPromotionsCampaingDetail2 fragment = new FragmentPromotionsCampaingDetail2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for Picasso and for the share intent, which are used after this callback.
        context = getActivity();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "0" so the Integer.parseInt in onResume still gets a number when no country
        // has been saved.
        idCountry = sharedPref.getString("idCountry", "0");
        // Without arguments, every campaign field stays null.
        if (getArguments() != null) {
            image = getArguments().getString("image");
            notification = getArguments().getString("notification");
            campaign = getArguments().getString("campaign");
            description = getArguments().getString("description");
            merchantName = getArguments().getString("merchantName");
            xSite = getArguments().getString("site", "https://site.example");
            // xToken stays null and userEmail empty when absent, and both are passed as they are
            // to the log call in onResume.
            xToken = getArguments().getString("token", null);
            userEmail = getArguments().getString("xUserCustom", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_fragment_promotions_campaing_detail2, container, false);

        ImageView items = myView.findViewById(R.id.btn_back);
        ImageView send = myView.findViewById(R.id.btn_share);
        lytcontent = myView.findViewById(R.id.lytcontent);
        // The snapshot is taken from the same layout that lytcontent holds, so whatever is drawn
        // inside it at click time is captured.
        receiptView = lytcontent;
        items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCards();

            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            public  void onClick(View v){
                // The bitmap size comes from the view's current width and height, so the view must
                // already be laid out when the button is pressed.
                Bitmap b = getBitmapFromView(receiptView);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // Compressed at quality 50 into memory first, then written to disk in one call.
                b.compress(Bitmap.CompressFormat.JPEG, 50, bs);
                // The file is written and sharing starts only when the folder helper returns true.
                boolean isDirectoryCreated = FileManager.craeteFolder(pathToFolderReceipts, getActivity());
                if(isDirectoryCreated) {
                    // Fixed name, so each share overwrites the previous snapshot. FileOutputStream
                    // truncates an existing file even when createNewFile returns false.
                    File photo = new File(FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts + File.separator + "receipt" + ".jpg"));
                    try {
                        photo.createNewFile();
                        FileOutputStream fo = new FileOutputStream(photo);
                        fo.write(bs.toByteArray());
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    receiptView.destroyDrawingCache();
                    sendEmail();
                }

            }
        });
        imageView = myView.findViewById(R.id.imagecampaign);
        lytContent = myView.findViewById(R.id.lytcontent);

        Picasso.with(context).load(image).placeholder(R.drawable.placeholder_general_item).fit().centerCrop().into(imageView);
        web_description = myView.findViewById(R.id.web_description);
        // Base64 keeps characters such as '#' or '%' in the HTML from being read as URL syntax by
        // loadData when the encoding argument is "base64".
        String advHtml = Base64.encodeToString(description.getBytes(), Base64.NO_PADDING);
        web_description.loadData(advHtml, "text/html; charset=UTF-8", "base64");
        return myView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    private void goToCards() {
        // Returns to the previous back-stack entry at once, so this fragment is removed.
        getFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalVars.activityResumed();
        // Logs event code 16 on each resume, but only while the fragment is marked visible to the
        // user.
        if (getUserVisibleHint()) {
            Utils.sendOneLog(16, ActivityMain.version, ActivityMain.codeVersion, Integer.parseInt(idCountry), xToken, userEmail, "", ActivityMain.idMobile);
        }

    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of the same size and returns it.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        // Painting the background, or a white fill when there is none, first keeps transparent
        // areas from coming out black once the image is saved as JPEG, which has no alpha channel.
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }   else{
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    private void sendEmail() {
        ArrayList filePath = new ArrayList();
        // Must match the path written by the share button: the media folder, then receipts, then
        // receipt.jpg.
        String mediaPath = FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts) + File.separator + "receipt" + ".jpg";
        // A second image named after idTransaction is attached only if that file exists.
        String mediaPathCamera = FileManager.getPathMultimedia(getActivity(), pathToFolderReceipts) + File.separator + idTransaction + ".jpg";
        filePath.add(mediaPath);

        File fCheckCamera = new File(mediaPathCamera);
        if(fCheckCamera.exists()){
            filePath.add(mediaPathCamera);
        }

        try {
            // Sent with an empty recipient and empty body, so the user fills these in the chosen
            // app. sendEmailMulipleFiles rethrows its exceptions, and they are caught and printed
            // here.
            sendEmailMulipleFiles(context, "", "Contenido",
                    "", filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEmailMulipleFiles(Context context, String emailTo, String emailSubject,
                                             String emailBody, ArrayList<String> pathToFile) {
        try {
            // ACTION_SEND_MULTIPLE takes its attachments as a list of URIs in EXTRA_STREAM.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            //** Set FLAG
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //** Set Email To
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});

            //** Set Email Subject
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);

            //** Set Email Body
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

            // The MIME type message/rfc822 limits the matching apps to those that handle email.
            emailIntent.setType("message/rfc822");

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            //** Add Attachment
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (int i = 0; i < pathToFile.size(); i++) {
                File file = new File(pathToFile.get(i));
                // The package name is used as the FileProvider authority, so it must match the
                // provider declared for the app. A file outside the provider's paths throws
                // IllegalArgumentException, which lands in the catch below.
                Uri u = FileProvider.getUriForFile(context, context.getPackageName(), file);
                uris.add(u);
            }

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            //** Select application to share
            Intent openInChooser = Intent.createChooser(emailIntent, context.getString(R.string.string_choose_the_application));

            //** Grant Permission
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                for (int i = 0; i < uris.size(); i++) {
                    context.grantUriPermission(packageName, uris.get(i), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            //** Start activity to share
            context.startActivity(openInChooser);

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing, so the caller decides how a failed share is handled.
            throw e;
        }
    }
}
