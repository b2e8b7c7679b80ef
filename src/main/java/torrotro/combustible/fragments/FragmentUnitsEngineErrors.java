/*
 * Shows one vehicle unit's diagnostic trouble codes and details, all read from the fragment's
 * arguments, and lets the user attach a photo of the unit. onCreate stores the activity and the
 * arguments, and onCreateView and onActivityResult both read them later, so arguments must be set
 * before the fragment is created. onCreateView turns the DTC_CODES JSON string into a list of maps
 * for LazyAdapter and loads a stored photo whose file name is built from the unit ID, name and
 * plate. Tapping the photo asks for camera permission or starts the camera, and onActivityResult
 * renames the captured file to that same name so a later onCreateView finds it.
 */
package torrotro.combustible.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.ImageUtility;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.utils.LazyAdapter;

public class FragmentUnitsEngineErrors extends Fragment {


    private static final String TAG = FragmentUnitsEngineErrors.class.getName();
    private Context context;
    private Bundle bundle;

    /**
     * Keys used both for the fields of each DTC_CODES JSON object and for the map entries given to
     * LazyAdapter, so each entry has the same name as the JSON field it came from.
     */
    public static final String TAG_CATEGORY = "CATEGORY";
    public static final String TAG_CODE = "CODE";
    public static final String TAG_NAME = "NAME";
    public static final String TAG_DESCRIPTION = "DESCRIPTION";
    public static final String TAG_POSSIBLE_SOLUTION = "POSSIBLE_SOLUTION";

    /**
     * Scratch values for the code being parsed; as statics they are shared by every instance of
     * this fragment and keep the last element's values after the loop.
     */
    private static String errorID;
    private static String errorName;
    private static String errorDescription;
    private static String possibleSolution;
    private static String category;

    private static String sDriveName;
    private static Toolbar toolbar;

    /**
     * Views sit in static fields, so they point at the layout most recently inflated by any
     * instance of this fragment.
     */
    private static TextView tvAlerts;
    private static TextView tvUnitName;
    private static TextView tvLastDriverName;
    private static TextView tvUnitLastTransmission;
    private static TextView tvBrandModelYear;
    private static TextView tvErrorsInfo;
    private static RoundedImageView ivCarImage;

    /**
     * Request code for the camera permission prompt; REQUEST_CAMERA_TYPE is the code
     * onActivityResult compares against for the camera result.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private final int REQUEST_CAMERA_TYPE = 0;

    // DTC_CODES JSON array
    private static final String TAG_DTC_CODES = "DTC_CODES";

    /**
     * Set in onCreateView and reused in onActivityResult, so both build the same photo file name.
     */
    private static String unitID;

    // Hashmap for ListView
    private static ArrayList<HashMap<String, String>> listPoints;
    // Para el listview
    private static ListView list;
    private static LazyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These fields belong to this instance, so each fragment reads its own activity and
        // arguments.
        context = getActivity();
        bundle = getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_units_dtc_error, container, false);

        // The title is cleared, and the navigation arrow pops this fragment off the back stack.
        toolbar = v.findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText("");
        //regressa ao fragmento anterior clicando na seta do Toolbar
        toolbar.setNavigationIcon(R.drawable.back_gris);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFragmentManager().popBackStack();
            }
        });

        tvAlerts = v.findViewById(R.id.tvAlerts);
        tvUnitName = v.findViewById(R.id.tvUnitName);
        tvUnitLastTransmission = v.findViewById(R.id.tvEngineOffOn);
        tvBrandModelYear = v.findViewById(R.id.tvBrandModelYear);
        tvErrorsInfo = v.findViewById(R.id.tvErrorsInfo);
        ivCarImage = v.findViewById(R.id.rivCarImage);

        tvLastDriverName = v.findViewById(R.id.tvDriverName);

        // A missing driverName shows as an empty label.
        sDriveName = String.format("%s", bundle.getString("driverName", ""));

        unitID = bundle.getString("unitID");
        tvUnitName.setText(bundle.getString("unitName"));
        tvBrandModelYear.setText(bundle.getString("brandModelYear"));
        tvUnitLastTransmission.setText(bundle.getString("engineStatus"));
        tvLastDriverName.setText(sDriveName);

        // Expected to be a JSON array of objects carrying CODE, NAME, DESCRIPTION,
        // POSSIBLE_SOLUTION and CATEGORY fields.
        String dtcCodesJsonString = bundle.getString(TAG_DTC_CODES);

        list = (ListView) v.findViewById(R.id.list);

        listPoints = new ArrayList<>();

        try {
            JSONArray dtcCodes = new JSONArray(dtcCodesJsonString);
            for (int i = 0; i < dtcCodes.length(); i++) {
                // getJSONObject throws if an element is not an object, which ends the loop; maps
                // added before that element stay in the list.
                JSONObject object = dtcCodes.getJSONObject(i);
                //para cada objeto do array instanciamos um HashMap que é
                // adicionado no listPoints que é o que vai no listview
                errorID = object.optString(TAG_CODE);
                errorName = object.optString(TAG_NAME);
                errorDescription = object.optString(TAG_DESCRIPTION);
                possibleSolution = object.optString(TAG_POSSIBLE_SOLUTION);
                category = object.optString(TAG_CATEGORY);

                HashMap<String, String> map = new HashMap<>();

                // adding each child node to HashMap key => value
                map.put(TAG_CODE, errorID);
                map.put(TAG_NAME, errorName);
                map.put(TAG_DESCRIPTION, errorDescription);
                map.put(TAG_POSSIBLE_SOLUTION, possibleSolution);
                map.put(TAG_CATEGORY, category);
                // adding HashList to ArrayList
                listPoints.add(map);
            }

        } catch (JSONException e) {

            // A malformed string stops parsing; any codes parsed before the error are still shown.
            e.printStackTrace();
        }

        // Example: an array of three objects shows "3 alertas detectadas."; an empty or
        // unparseable array leaves the list without an adapter and shows the no-alert title.
        if (listPoints != null && listPoints.size() > 0) {
            // seteamos no list view
            adapter = new LazyAdapter(getActivity(), listPoints,
                    "dtc_errors", "");

            list.setAdapter(adapter);

            tvErrorsInfo.setText(listPoints.size() + " alertas detectadas.");
        } else {
            tvAlerts.setText(R.string.title_fraguee_noalert);
        }
        //Carrega a foto da unidade se existe uma armazenada no dispositivo
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), context.getString(R.string.squarecamera__app_name));

        // Example: unitID 12, name "Truck 7" and plate "ABC 123" give "12_Truck 7 : ABC 123.jpg",
        // and replacing spaces yields "12_Truck_7_:_ABC_123.jpg"; onActivityResult builds the same
        // name for the renamed capture.
        String sFoto = String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate"));
        String unitPhotoFile = unitID + "_" + sFoto + ".jpg";
        unitPhotoFile = unitPhotoFile.replaceAll(" ", "_");
        File carImage = new File(dir.getPath() + File.separator + unitPhotoFile);
        Log.d(TAG, "Click file: " + carImage.getPath() + " exists: " + carImage.exists());
        if (carImage.exists()) {
            // Requested at 200 by 200 here, while onActivityResult decodes the fresh capture at 60
            // by 60.
            Bitmap b = ImageUtility.decodeSampledBitmapFromPath(carImage.getPath(), 200, 200);
            ivCarImage.setImageBitmap(b);
        } else {
            ivCarImage.setImageResource(R.drawable.ic_add_photo);
        }

        ivCarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo lives on external storage, so the camera is not started when it is not
                // mounted.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    Toast.makeText(context, "No se pudo acceder al almacenamiento externo", Toast.LENGTH_LONG).show();
                    return;
                }
                // Pedir permiso para la camara.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // This tap only shows the permission prompt; the camera starts on a later tap
                    // once permission is granted.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    //Cargar la ventana para hacer la foto
                    Intent intent = new Intent(context, CameraActivity.class);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with request code 0.
                    startActivityForResult(intent, REQUEST_CAMERA_TYPE);
                }
            }
        });


        return v;
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {

        // Any result other than RESULT_OK returns without calling super; an OK result with another
        // request code skips the rename and reaches super.
        switch (response) {

            case Activity.RESULT_OK:
                if (request == REQUEST_CAMERA_TYPE) {
                    // The returned URI's path is taken as the saved picture, and the new name
                    // keeps that file's own directory.
                    Uri desktopOptionUri = data.getData();
                    File desktopOptionFile = new File(desktopOptionUri.getPath());
                    String dir = desktopOptionFile.getParent();
                    String file = unitID + "_" + String.format("%s : %s", bundle.getString("unitName"),
                            bundle.getString("unitLicensePlate")) + ".jpg";
                    file = file.replaceAll(" ", "_");
                    File newImageFile = new File(dir, file);

                    // If the rename fails, the image view keeps whatever it showed before.
                    boolean rename = rename(desktopOptionFile, newImageFile);
                    //Si se renombro correctamente la imagen la carga en el imageview
                    if (rename) {
                        Bitmap b = ImageUtility.decodeSampledBitmapFromPath(newImageFile.getPath(), 60, 60);
                        ivCarImage.setImageBitmap(b);
                    }
                }
                break;

            default:
                return;

        }

        super.onActivityResult(request, response, data);
    }

    /**
     * Returns false when the source's directory or the source file is missing, and otherwise the
     * result of File.renameTo.
     */
    private boolean rename(File from, File to) {
        if (!from.getParentFile().exists()) {
            return false;
        }

        // The short-circuit means renameTo is attempted only when the source file exists.
        return from.exists() && from.renameTo(to);
    }

}
