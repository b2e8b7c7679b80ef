/*
 * Shows one tracked vehicle's detail screen. It reads the unit from the fragment arguments, asks a
 * web service for the unit's OBD and fuel data, and fills the header and fuel views from the
 * reply; it also lets the user send remote commands or photograph the car. Preferences are read in
 * onCreate, and views, menu and arguments are set up in onCreateView; getOBDIIData then starts
 * asyncGetOBDII, which posts in the background and fills the views in onPostExecute. Each toolbar
 * command stores a JSON body in params and the endpoint in URL, then dialogBox(String) asks for
 * confirmation before asyncSendCommand posts them. Nearly all state lives in static fields shared
 * by these methods and the inner tasks, so each new instance overwrites the previous instance's
 * values.
 */
package torrotro.combustible.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.ImageUtility;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.tabs.BaseContainerFragment;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.LazyAdapter;
import torrotro.combustible.utils.Utils;

/**
 * Also handles clicks for the DTC, history and five fuel buttons through onClick. It must be
 * hosted inside a BaseContainerFragment, because navigation casts getParentFragment() to that
 * type.
 */
public class FragmentUnitDetailClip extends Fragment implements View.OnClickListener {

	/**
	 * Both paths are appended directly to xSite with no separator, so the stored site must already
	 * end where these paths begin.
	 */
	private static final String	URL_OBDII				= "TrackingTokens.aspx/GetOBD2KimiInfo";
	private static final String	URL_COMMANDS			= "TrackingTokens.aspx/SetCommandKimiMobile";

	private static final String	TAG			= FragmentUnitDetailClip.class.getName();

	/**
	 * TAG_FUEL_LAT, TAG_FUEL_LON, TAG_FUEL_STATION, TAG_FUEL_LAST_FILL, TAG_FUEL_LAST_STOP_FILL
	 * and TAG_FUEL_AFTER_FILL are looked up inside the nested FUEL_FILL object; the other keys
	 * that are read sit at the top level of the decoded reply.
	 */
	private static final String	TAG_DTC_CODES			= "DTC_CODES";
	private static final String	TAG_DTC_AMOUNT			= "DTC_AMOUNT";
	private static final String	TAG_FUEL_LEVEL			= "FUEL_LEVEL";
	private static final String	TAG_FUEL_LAT			= "FUEL_LATITUDE";
	private static final String	TAG_FUEL_LON			= "FUEL_LONGITUDE";
	private static final String	TAG_FUEL_STATION		= "STATION";
	private static final String	TAG_FUEL_LAST_FILL		= "LAST_FILL";
	private static final String	TAG_FUEL_LEVEL_LAST_STOP= "FUEL_LAST_STOP";
	private static final String	TAG_SPEED				= "SPEED";
	private static final String	TAG_FUELFILL			= "FUEL_FILL";
	private static final String	TAG_FUEL_LAST_STOP_FILL	= "FUEL_LAST_STOP_FILL";
	private static final String	TAG_FUEL_AFTER_FILL		= "FUEL_AFTER_FILL";
	private static final String	TAG_MIL_STATUS			= "MIL_STATUS";

	private static final String	TAG_MAKE				= "MAKE";
	private static final String	TAG_MODEL				= "MODEL";
	private static final String	TAG_MODELYEAR			= "MODELYEAR";

	private static final String	TAG_ENGINE_STATUS		= "STATUS_OBD";
	private static final String	TAG_THROTTLE_POSITION	= "THROTTLE_POSITION";

	/**
	 * Request code 2 tags the camera permission request, and code 0 tags the CameraActivity result
	 * that onActivityResult matches.
	 */
	private final int			MY_PERMISSIONS_REQUEST_CAMERA	= 2;
	private final int			REQUEST_CAMERA_TYPE				= 0;

	private static Context						context;
	private static Bundle						bundle;
	private static SharedPreferences			sharedPref;
	/**
	 * Values parsed from the arguments and service replies persist between requests, so a field
	 * not reached by a failing parse keeps its previous value.
	 */
	private static String						response, responseOBD, speed,  milStatus, engineStatus, lat, lon, station,
												lastFill,  gasLevelLast, unitGpsType, unitName, brandModelYear, DTCAmount, unitID,
												fuelLive, fuelEnter, accelTime, maxAccel, latExt, lonExt, dateExt,
												referenceExt, descExt;
	private static ListView						list;
	private static TextView						tvUnitName, tvEngineOffOn, tvBrandModelYear, tvDTCAmount, tvSpeed,
												tvFuelExtract, tvFuelEnter, tvFuelExit, tvFuelLive, tvGasLevelLast;
	private static LazyAdapter					adapter;
	private static RoundedImageView				ivCarImage;
	private static ImageButton					btnEngine, btnHistory, btnGasLevelLast, btnSpeed, btnFuelEnter, btnFuelExit, btnFuelLive;
	private static ArrayList<HashMap<String, String>>	listPoints;
	private static JSONObject					jsonOBD;

	private MenuItem						action_start, action_stop, action_reset, action_locate, action_open_doors, action_ibuton, action_ibutoff;

	/**
	 * URL and params are written by the command menu listeners and getOBDIIData, and read by
	 * asyncSendCommand when the user confirms. fuelExit starts at "0" until a reply arrives.
	 */
	private static String		xToken, xType, xSite, xUser, xKimi, URL = "", params, fuelExit="0";
	private static int			xOn, xOff, xLocation, xReset, xUnlock, xActivate;

	/**
	 * Held as a field so that the button listeners can dismiss the dialog they belong to.
	 */
	Dialog						customDialog					= null;

	/**
	 * Null until the first reply is parsed; in that case onClick passes "[]" to the engine errors
	 * screen.
	 */
	private static JSONArray arrayDTCcodes;

	private static Toolbar toolbar;

	private Menu menu;

	private static SweetAlertDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity serves as the context for dialogs, toasts and preferences.
		context = getActivity();
		pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

		// Arguments must be set before the fragment is added. onCreateView reads unitID, unitName,
		// unitLicensePlate, unitGpsType and SECONDARY_POINTS from them, and onPostExecute reads
		// unitStateDate.
		bundle = this.getArguments();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		xOn = sharedPref.getInt("ON", 0);
		xOff = sharedPref.getInt("OFF", 0);
		xReset = sharedPref.getInt("RESET", 0);
		xUnlock = sharedPref.getInt("DOOR", 0);
		xLocation = sharedPref.getInt("LOCATION", 0);
		xActivate = sharedPref.getInt("IBUTTON", 0);
		// xSite is the prefix for both endpoints, and xToken and xUser go into every request body.
		xToken = sharedPref.getString("token", null);
		xUser = sharedPref.getString("xNecUser", null);
		xSite = sharedPref.getString("site", null);
		// Settings are stored as strings, with "30" and "120" as defaults; getOBDIIData sends them
		// as xThrotlePosition and xThrotleMinutes.
		maxAccel = sharedPref.getString("setting_max_accel", "30");
		accelTime = sharedPref.getString("setting_accel_time", "120");
		// The offline notice is only informational: creation continues, and the views still
		// request data.
		if (!Utils.isOnline(context)) {
			GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_unit_detail_clip, container, false);

		list = (ListView) rootView.findViewById(R.id.list);
		btnEngine = (ImageButton) rootView.findViewById(R.id.btnEngine);
		btnHistory = (ImageButton) rootView.findViewById(R.id.ibHistory);
		tvUnitName = (TextView) rootView.findViewById(R.id.tvUnitName);
		tvEngineOffOn = (TextView) rootView.findViewById(R.id.tvEngineOffOn);
		tvBrandModelYear = (TextView) rootView.findViewById(R.id.tvBrandModelYear);
		tvDTCAmount = (TextView) rootView.findViewById(R.id.tvDTCAmount);
		ivCarImage = (RoundedImageView) rootView.findViewById(R.id.rivCarImage);

		tvSpeed = (TextView) rootView.findViewById(R.id.tvSpeed);
		tvFuelExtract = (TextView) rootView.findViewById(R.id.tvFuelExtract);
		tvFuelEnter = (TextView) rootView.findViewById(R.id.tvFuelEnter);
		tvFuelExit = (TextView) rootView.findViewById(R.id.tvFuelExit);
		tvFuelLive = (TextView) rootView.findViewById(R.id.tvFuelLive);
		tvGasLevelLast = (TextView) rootView.findViewById(R.id.tvFuelLevelLast);
		btnGasLevelLast = (ImageButton) rootView.findViewById(R.id.btnFuelLevelLast);
		btnSpeed = (ImageButton) rootView.findViewById(R.id.btnFuelExtract);
		btnFuelEnter = (ImageButton) rootView.findViewById(R.id.btnFuelEnter);
		btnFuelExit = (ImageButton) rootView.findViewById(R.id.btnFuelExit);
		btnFuelLive = (ImageButton) rootView.findViewById(R.id.btnFuelLive);



		// The five fuel buttons share onClick, which picks the dialog by view id.
		btnGasLevelLast.setOnClickListener(this);
		btnSpeed.setOnClickListener(this);
		btnFuelEnter.setOnClickListener(this);
		btnFuelExit.setOnClickListener(this);
		btnFuelLive.setOnClickListener(this);

		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.back_gris);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Back pops this fragment off the fragment manager's back stack.
				getFragmentManager().popBackStack();
			}
		});
		// The menu is inflated into the toolbar itself, so its items are wired here with click
		// listeners rather than through onOptionsItemSelected.
		toolbar.inflateMenu(R.menu.unit_detail);

		menu = toolbar.getMenu();

		action_open_doors = menu.findItem(R.id.action_open_doors);
		action_start = menu.findItem(R.id.action_start);
		action_stop = menu.findItem(R.id.action_stop);
		action_reset = menu.findItem(R.id.action_reset);
		action_locate = menu.findItem(R.id.action_locate);
		action_ibuton = menu.findItem(R.id.action_ibuton);
		action_ibutoff = menu.findItem(R.id.action_ibuttoff);




		action_locate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				loadEvent(item.getItemId());
				return false;
			}
		});

		action_start.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Each command listener follows the same steps: it records xType, builds the body
				// with token, unit and user, stores that body in params and the command endpoint
				// in URL, then asks for confirmation. Nothing is posted until the user accepts.
				// xKimi is assigned from unitID further down in this method, before any item can
				// be tapped.
				xType = "ON";
				JSONObject jo = new JSONObject();
				try {
					jo.put("xType", xType);
					// org.json drops a key whose value is null, so a token or user missing from
					// preferences is left out of the body.
					jo.put("xToken", xToken);
					jo.put("xKimi", xKimi);
					jo.put("xUser", xUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = jo.toString();
				URL = xSite + URL_COMMANDS;

				// The title only fills the confirmation sentence; the command actually sent is the
				// xType stored in params.
				dialogBox("ON");

				// Returning true marks the click as handled.
				return true;
			}
		});

		action_stop.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				xType = "OFF";
				JSONObject jo = new JSONObject();
				try {
					jo.put("xType", xType);
					jo.put("xToken", xToken);
					jo.put("xKimi", xKimi);
					jo.put("xUser", xUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = jo.toString();
				URL = xSite + URL_COMMANDS;
				// The confirmation text says APAGADO, while the body carries OFF.
				dialogBox("APAGADO");

				return true;
			}
		});

		action_reset.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {


				xType = "RESET";
				JSONObject jo = new JSONObject();
				try {
					jo.put("xType", xType);
					jo.put("xToken", xToken);
					jo.put("xKimi", xKimi);
					jo.put("xUser", xUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = jo.toString();
				URL = xSite + URL_COMMANDS;
				dialogBox("RESET");

				return true;
			}
		});

		action_locate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				xType = "LOC";
				JSONObject jo = new JSONObject();
				try {
					jo.put("xType", xType);
					jo.put("xToken", xToken);
					jo.put("xKimi", xKimi);
					jo.put("xUser", xUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = jo.toString();
				URL = xSite + URL_COMMANDS;


				dialogBox("UBICACIÓN");

				return true;
			}
		});

		action_open_doors.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				xType = "DOOR";
				JSONObject jo = new JSONObject();
				try {
					jo.put("xType", xType);
					jo.put("xToken", xToken);
					jo.put("xKimi", xKimi);
					jo.put("xUser", xUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = jo.toString();
				URL = xSite + URL_COMMANDS;
				dialogBox("APERTURA DE PUERTA");

				return true;
			}
		});

		action_ibuton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				xType = "IBUTON";
				JSONObject jo = new JSONObject();
				try {
					jo.put("xType", xType);
					jo.put("xToken", xToken);
					jo.put("xKimi", xKimi);
					jo.put("xUser", xUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = jo.toString();
				URL = xSite + URL_COMMANDS;

				dialogBox("ACTIVAR");

				return true;
			}
		});

		action_ibutoff.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				xType = "IBUTOFF";
				JSONObject jo = new JSONObject();
				try {
					jo.put("xType", xType);
					jo.put("xToken", xToken);
					jo.put("xKimi", xKimi);
					jo.put("xUser", xUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params = jo.toString();
				URL = xSite + URL_COMMANDS;
				dialogBox("DESACTIVAR IBUTTON");

				return true;
			}
		});

		btnEngine.setOnClickListener(this);
		btnHistory.setOnClickListener(this);

		// xKimi mirrors unitID, so command bodies name the same unit as the OBD request.
		unitID = bundle.getString("unitID");
		xKimi = unitID;
		unitGpsType = bundle.getString("unitGpsType");
        // The header reads "name : plate"; for example, name Van 3 and plate AB 123 show "Van 3 :
        // AB 123". The engine button later passes this text on as unitName.
        tvUnitName.setText(String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate")));
        unitName = bundle.getString("unitName", "");
		// The list is only bound when points exist. With null or empty points it gets no adapter,
		// and onPostExecute falls back to ENG ON.
		listPoints = (ArrayList<HashMap<String, String>>) bundle.getSerializable("SECONDARY_POINTS");

		if (listPoints != null && listPoints.size() > 0) {
			adapter = new LazyAdapter(getActivity(), listPoints, "points","");
			list.setAdapter(adapter);
		}

		// This is the first OBD request; onResume issues another when the fragment resumes.
		getOBDIIData();

		File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.squarecamera__app_name));

		String patente = bundle.getString("unitLicensePlate");
		// The photo name is unitID, an underscore, the header text and .jpg, with every space then
		// replaced by an underscore. With unitID 12, Van 3 and AB 123 this gives
		// 12_Van_3_:_AB_123.jpg; onActivityResult builds the same name.
		String fileName = unitID + "_" + String.format("%s : %s", bundle.getString("unitName"), patente) + ".jpg";
		fileName = fileName.replaceAll(" ", "_");

		File lastTakenCarPhoto = new File(appDir.getPath() + File.separator + fileName);

		Log.d(TAG, "Click file: " + lastTakenCarPhoto.getPath() + " exists: " + lastTakenCarPhoto.exists());

		// A saved photo replaces the add-photo icon. It is decoded down-sampled for a 200 by 200
		// target rather than at full size.
		if (lastTakenCarPhoto.exists()) {
			Bitmap myBitmap = ImageUtility.decodeSampledBitmapFromPath(lastTakenCarPhoto.getPath(), 200, 200);
			ivCarImage.setImageBitmap(myBitmap);
		} else {
			ivCarImage.setImageResource(R.drawable.ic_add_photo);
		}

		ivCarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			/*
             * Before starting the camera, check if the external storage is available.
             * If not, display an apologetic Toast.
             */
				String state = Environment.getExternalStorageState();
				// Unmounted storage only produces the toast; the code still goes on to the
				// permission check.
				if (!Environment.MEDIA_MOUNTED.equals(state)) {
					Toast.makeText(context, "No se pudo acceder al almacenamiento externo", Toast.LENGTH_LONG).show();
				}
				// Without camera permission, this tap requests it with code 2 instead of opening
				// the camera. With permission, CameraActivity starts and its result arrives in
				// onActivityResult with code 0.
				if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
				} else {
					Intent intent = new Intent(context, CameraActivity.class);
					startActivityForResult(intent, REQUEST_CAMERA_TYPE);
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalVars.activityResumed();

		// On first display this is a second request after the one from onCreateView; whichever
		// reply arrives last decides the values shown.
		getOBDIIData();
	}



	@Override
	public void onClick(View v) {
		// This local unitName, and the bundle declared in the first case, shadow the static fields
		// for the whole switch. That is why the history case reads the fragment arguments through
		// the class name.
		String unitName;
		switch (v.getId()) {
		case R.id.btnEngine:
			FragmentUnitsEngineErrors fragmentUnitsEngineError = new FragmentUnitsEngineErrors();
			Bundle bundle = new Bundle();

			bundle.putString("unitID", unitID);
			bundle.putString("unitName", tvUnitName.getText().toString());
			bundle.putString("brandModelYear", tvBrandModelYear.getText().toString());
			bundle.putString("engineStatus", tvEngineOffOn.getText().toString());
			// Codes travel as JSON text, which the engine errors screen receives under DTC_CODES.
			bundle.putString("DTC_CODES", arrayDTCcodes != null ? arrayDTCcodes.toString() : "[]");
			fragmentUnitsEngineError.setArguments(bundle);
			((BaseContainerFragment) getParentFragment()).replaceFragment(fragmentUnitsEngineError, true);
			break;

		case R.id.ibHistory:

			unitName = String.format("%s : %s", FragmentUnitDetailClip.bundle.getString("unitName"), FragmentUnitDetailClip.bundle.getString("unitLicensePlate"));

			// History receives the unit id, the GPS type and the same "name : plate" text as the
			// header.
			FragmentUnitsHistory fragmentUnitsHistory = new FragmentUnitsHistory();
			bundle = new Bundle();
			bundle.putString("unitID", unitID);
			bundle.putString("unitName", unitName);
			bundle.putString("unitGpsType", unitGpsType);
			fragmentUnitsHistory.setArguments(bundle);
			((BaseContainerFragment) getParentFragment()).replaceFragment(fragmentUnitsHistory, true);
			break;
		// The fuel buttons: 1 and 2 open the map dialog for the station fill, 0 the help text.
		case R.id.btnFuelExtract:
			dialogBox("Velocidad actual del vehículo", 0);
			break;
		case R.id.btnFuelLevelLast:
			dialogBox("Nivel de combustible en la última detención del vehículo", 0);
			break;
		case R.id.btnFuelLive:
			dialogBox("Nivel de combustible en tiempo real (Puede variar por el movimiento de la boya del tanque)", 0);
			break;
		case R.id.btnFuelEnter:
			dialogBox("Combustible con el que ingreso a la estación de servicio", 1);
			break;
		case R.id.btnFuelExit:
			dialogBox("Combustible con el que salió de la estación de servicio", 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a body such as
	 * {"xToken":…,"xKimi":"12","xThrotlePosition":"30","xThrotleMinutes":"120"} with default
	 * settings and starts asyncGetOBDII. The reply is handled on the main thread in onPostExecute.
	 */
	public void getOBDIIData(){

		JSONObject jo = new JSONObject();
		try {
			jo.put("xToken", xToken);
			jo.put("xKimi", unitID);
			jo.put("xThrotlePosition", maxAccel);
			jo.put("xThrotleMinutes", accelTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		URL = xSite + URL_OBDII;
		String requestBody = jo.toString();
		new asyncGetOBDII().execute(requestBody);

	}

	/**
	 * Esta clase es la encargada de ejecutar la llamada al WS.
	 */
	private class asyncGetOBDII extends AsyncTask<String, Void, String> {
		/**
		 * Runs off the main thread and stores the raw reply in responseOBD, which onPostExecute
		 * reads instead of its result argument.
		 */
		@Override
		protected String doInBackground(String... params) {
			// The OBD endpoint is built here instead of reading the shared URL field, which a
			// command may have changed by the time the task runs.
			responseOBD = Utils.postCall(xSite + URL_OBDII, params[0]);
			Log.d("DETAIL", responseOBD);
            return responseOBD;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// The service wraps its payload as a string under "d"; this step unwraps it, so
				// {"d":"{\"resultado\":\"true\",…}"} becomes the inner JSON text. If the outer
				// parse fails, responseOBD stays as received and the next parse tries it directly.
				JSONObject jsonObject = new JSONObject(responseOBD);
				responseOBD = jsonObject.getString("d");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String resultado;
				jsonOBD = new JSONObject(responseOBD);
				// Reset before parsing, so a negative or failed reply leaves an empty array
				// instead of the previous codes.
				arrayDTCcodes = new JSONArray();
				resultado = jsonOBD.getString("resultado");
				// Only the value "true" fills the views. Any other value shows the error toast and
				// leaves the views as they were, while a missing key throws into the catch below.
				if (resultado.equals("true")){
					DTCAmount = jsonOBD.getString(TAG_DTC_AMOUNT);
					milStatus = jsonOBD.getString(TAG_MIL_STATUS);
					arrayDTCcodes = jsonOBD.getJSONArray(TAG_DTC_CODES);

					// Make, model and year are joined by single spaces. Every view update comes
					// after all the lookups, so any missing key skips all of them.
					brandModelYear = jsonOBD.getString(TAG_MAKE) + " " + jsonOBD.getString(TAG_MODEL) + " " + jsonOBD.getString(TAG_MODELYEAR);
					speed = jsonOBD.getString(TAG_SPEED);
					gasLevelLast = jsonOBD.getString(TAG_FUEL_LEVEL_LAST_STOP);

					fuelLive = jsonOBD.getString(TAG_FUEL_LEVEL);

					// The fill data lives in a nested object; a missing FUEL_FILL throws before
					// any view is updated.
					JSONObject jo = jsonOBD.getJSONObject(TAG_FUELFILL);
					fuelEnter = jo.getString(TAG_FUEL_LAST_STOP_FILL);
					fuelExit = jo.getString(TAG_FUEL_AFTER_FILL);
					lat = jo.getString(TAG_FUEL_LAT);
					lon = jo.getString(TAG_FUEL_LON);
					station = jo.getString(TAG_FUEL_STATION);
					lastFill = jo.getString(TAG_FUEL_LAST_FILL);

					// Percent fields print the raw value with a literal percent sign, so "35"
					// becomes "35 %". A speed of "80" gives "80 Km/h" here and just "80" in
					// tvFuelExtract.
					tvSpeed.setText(String.format("%s Km/h", speed));
					tvFuelExtract.setText(String.format("%s", speed));
					tvFuelEnter.setText(String.format("%s %%", fuelEnter));
					tvFuelExit.setText(String.format("%s %%", fuelExit));
					tvFuelLive.setText(String.format("%s %%", fuelLive));
					tvGasLevelLast.setText(String.format("%s %%", gasLevelLast));

					// The engine state comes from the "TN" entry of the first secondary point, not
					// from the OBD response. Without such a point or entry, ENG ON is shown.
					engineStatus = null;
					if (listPoints != null && listPoints.size() > 0) {
						HashMap<String, String> map = listPoints.get(0);
						for (String key : map.keySet()) {
							String value = map.get(key);
							if (key.equals("TN"))
								engineStatus = value;
						}
					}

					// The text is unitStateDate from the arguments followed by ENG OFF or ENG ON;
					// only the exact value APAGADO counts as off.
					if("APAGADO".equals(engineStatus))
						tvEngineOffOn.setText(String.format("%s ENG OFF", bundle.getString("unitStateDate")));
					else
						tvEngineOffOn.setText(String.format("%s ENG ON", bundle.getString("unitStateDate")));

					tvBrandModelYear.setText(brandModelYear);
					tvDTCAmount.setText(DTCAmount);

					// Non-empty codes switch the engine button icon and the colour of the count;
					// an empty array leaves both as they were.
					if (arrayDTCcodes != null && arrayDTCcodes.length() > 0) {
						btnEngine.setImageResource(R.drawable.new_engine_error);
						tvDTCAmount.setTextColor(ContextCompat.getColor(context, R.color.engine_error));
					}

				}else{
					Toast.makeText(context, "Error en la respuesta del servicio", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("Error en la respuesta del servicio");
			}
        }
	}

	/**
	 * Uses the shared static context, so the inner tasks can call it too.
	 */
	public void showToast(String responseSend) {
		Toast.makeText(context, responseSend, Toast.LENGTH_LONG).show();
	}

	/**
	 * Type 0 shows msg in a plain dialog. Nonzero types show the dialog_fuel layout, with station
	 * text and a static map of lat and lon from the last reply.
	 */
	public void dialogBox(final String msg, int gasLevel){

		// Copied into a final local so the show listener can read it.
		final int type = gasLevel;

		if(gasLevel==0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(msg);
			AlertDialog dialogAtraso = dialog.create();
			dialogAtraso.setTitle("OBD INFO");
			dialogAtraso.show();
		}else {
			final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
			LayoutInflater inflater = getLayoutInflater(null);
			final View persetRateView = inflater.inflate(R.layout.dialog_fuel, null);



			dialog.setView(persetRateView);

			dialog.setTitle("OBD INFO");

			// Views inside the custom layout are looked up in onShow, because the dialog builds
			// its content when it is first shown; looking them up before show() would find none.
			dialog.setOnShowListener(new DialogInterface.OnShowListener(){
				@Override
				public void onShow(DialogInterface arg0) {

					ImageView ivLocation = (ImageView) dialog.findViewById(R.id.ivLocation);
					TextView tvTitle = (TextView) dialog.findViewById(R.id.tvAlertTitle);
					TextView tvText = (TextView) dialog.findViewById(R.id.tvAlertText);

					// With lat 10.5 and lon 20.25, the map is centred on 10.5,20.25 with a red
					// marker at the same point, at zoom 13 and 400 by 300 pixels.
					String urlImg = "https://maps.googleapis.com/maps/api/staticmap?" +
							    "center=" + lat + "," + lon + "&" +
								"zoom=13&" +
								"size=400x300" +
								"&markers=color:red|" + lat + "," + lon +
								"&key=YOUR_GOOGLE_MAPS_API_KEY";

					Log.d("MAP", urlImg);

					// Type 1 shows the level on entering and type 2 the level on leaving; both use
					// the station and date of the last fill. Any other nonzero type shows the
					// fields dateExt, referenceExt and descExt.
					if (type == 1) {
						tvTitle.setText("Nivel de combustible al Entrar");
						tvText.setText(String.format("Gasolinera: %s\nFecha: %s\nTanque al %s%%", station, lastFill, fuelEnter));
					} else if (type == 2) {
						tvTitle.setText("Nivel de combustible al Salir");
						tvText.setText(String.format("Gasolinera: %s\nFecha: %s\nTanque al %s%%", station, lastFill, fuelExit));
					} else {
						tvTitle.setText("Alerta de Extracción de Combustible");
						tvText.setText(String.format("Fecha: %s\nReferencia: %s\n%s", dateExt, referenceExt, descExt));
					}

					// Picasso shows the placeholder until the map image loads, then scales it to
					// fill the view and crops the overflow.
					Picasso.with(context).load(urlImg)
							.placeholder(R.drawable.placeholder_general)
							.fit()
							.centerCrop()
							.into(ivLocation);
				}

			});
			dialog.show();
		}
	}




	/**
	 * Confirmation step for commands: the message names the command title and unitName, so ON and
	 * Van 3 give "…comando de ON para el vehículo Van 3". params is read only when the positive
	 * button is pressed, so the body sent is the latest one stored.
	 */
	public void dialogBox(String commandTitle) {
		customDialog = new Dialog(getActivity());
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.dialog_unit_custom);
		customDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Back closes the dialog without sending a command and without the cancel toast.
		customDialog.setCancelable(true);

		Button btnPositive = (Button) customDialog.findViewById(R.id.btnPositive);
		Button btnNegative = (Button) customDialog.findViewById(R.id.btnNegative);

		TextView tvTitleMessage = (TextView) customDialog.findViewById(R.id.message);

		String message = "Esta seguro que desea enviar el comando de " + commandTitle + " para el vehículo " + unitName;

		tvTitleMessage.setText(message);

		btnPositive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses first, then posts in the background; the result toast comes from
				// asyncSendCommand.onPostExecute.
				customDialog.dismiss();
				new asyncSendCommand().execute(params);
			}
		});

		btnNegative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				customDialog.dismiss();
				showToast("El usuario canceló el comando.");
			}
		});

		customDialog.show();

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Only a successful result with the camera request code is handled; other request codes
		// just reach super.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA_TYPE) {
			// The path of the returned Uri names the captured file, which is renamed in its own
			// folder to the per-unit name. onCreateView looks for that name in the pictures folder
			// under the camera app name.
			Uri u = data.getData();
			File externalFile = new File(u.getPath());
			String externalFileName = externalFile.getParent();
			String patente = bundle.getString("unitLicensePlate");
			String fileName = unitID + "_" + String.format("%s : %s", bundle.getString("unitName"), patente) + ".jpg";
			fileName = fileName.replaceAll(" ", "_");
			File newFile = new File(externalFileName, fileName);
			// When the rename fails, the view keeps its previous image.
			boolean nameChanged = rename(externalFile, newFile);

			if (nameChanged) {
				// Decoded for a 60 by 60 target, smaller than the 200 by 200 used in onCreateView.
				Bitmap myBitmap = ImageUtility.decodeSampledBitmapFromPath(newFile.getPath(), 60, 60);
				ivCarImage.setImageBitmap(myBitmap);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean rename(File from, File to) {
		// Evaluation stops at the first false condition, so renameTo only runs when both the
		// source file and its folder exist.
		return from.getParentFile().exists() && from.exists() && from.renameTo(to);
	}

	/**
	 * Maps a menu id to xType, and unknown ids leave it empty. Only the ibHistory case does more:
	 * it opens the history fragment with the same arguments that onClick passes.
	 */
	public void loadEvent(int commandID){
		xType = "";
		switch (commandID) {
		case R.id.action_start:

			xType = "ON";
			break;

		case R.id.action_stop:

			xType = "OFF";
			break;

		case R.id.action_reset:

			xType = "RESET";
			break;

		case R.id.action_locate:

			xType = "LOC";
			break;

		case R.id.action_ibuton:
			xType = "IBUTON";
			break;

		case R.id.action_ibuttoff:
			xType = "IBUTOFF";
			break;


		case R.id.ibHistory:

			String unitName = String.format("%s : %s", bundle.getString("unitName"), bundle.getString("unitLicensePlate"));

			FragmentUnitsHistory fragmentUnitsHistory = new FragmentUnitsHistory();
			Bundle bundle2 = new Bundle();
			bundle2.putString("unitID", unitID);
			bundle2.putString("unitName", unitName);
			bundle2.putString("unitGpsType", unitGpsType);
			fragmentUnitsHistory.setArguments(bundle2);
			((BaseContainerFragment) getParentFragment()).replaceFragment(fragmentUnitsHistory, true);

			break;
		default:
			break;
		}
	}

	/**
	 * Esta clase es la encargada de ejecutar la llamada al WS enviar el comando seleccionado.
	 */
	private class asyncSendCommand extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {}

		@Override
		protected String doInBackground(String... params) {

			// Posts to the endpoint held in the shared URL field, which the command listeners set
			// to xSite plus URL_COMMANDS.
			response = Utils.postCall(URL, params[0]);

			Log.d("DETAIL", response);

            return response;
		}

		@Override
		protected void onPostExecute(String result) {

			// Only the exact reply OK counts as success; any other text is shown to the user as
			// received.
			if (response.equals("OK"))
				showToast("Comando enviado correctamente");
			else
				showToast(response);
        }
	}


}
