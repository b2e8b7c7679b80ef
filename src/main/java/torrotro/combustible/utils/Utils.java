package torrotro.combustible.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.models.LogEvents;
import torrotro.combustible.models.UserBiometric;

/**
 * Static helpers shared by the screens: the web-service requests and a few checks.
 *
 * Every request helper blocks until the answer arrives, so callers run them off the main thread
 * (AsyncTask.doInBackground or an executor). None of them throws except makeGETRequest: a failed
 * request gives an empty answer (an empty JSONObject / JSONArray, "" or null as noted), which the
 * callers' JSON reading then turns into their own failure path.
 *
 * The address setting: when the system property {@value #SERVER_PROPERTY} is set (for example
 * "http://127.0.0.1:12345"), the scheme, host and port of every address these helpers call are
 * replaced by it; the path and query stay. Unset, addresses are called as written.
 */
public class Utils {

    public static final String TAG = Utils.class.getName();
    /** System property that replaces scheme, host and port of every address called here. */
    public static final String SERVER_PROPERTY = "combustible.server";

    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 60000;
    private static final String CONTENT_FORM = "application/x-www-form-urlencoded";
    private static final String CONTENT_JSON = "application/json; charset=utf-8";
    /** Header that carries the country's api key (login field apiKeyConnect) to the REST api. */
    private static final String HEADER_API_KEY = "ApiKey";

    private Utils() {
    }

    //---------------------------------------------------------------- PHP web service (form POST)

    /**
     * Posts the fields (always with "tag") as a form to a PHP web service and returns the parsed
     * JSON answer; an empty object when the request or the parsing fails, never null.
     */
    public static JSONObject getJSON(Map<String, String> params, String url) {
        try {
            String answer = send("POST", url, CONTENT_FORM, formBody(params), formHeaders()).body;
            return new JSONObject(answer);
        } catch (Exception e) {
            Log.e(TAG, "getJSON " + url + ": " + e);
            return new JSONObject();
        }
    }

    /**
     * Posts the fields as a form to an ASMX web service and returns the answer's raw text (an XML
     * string element around JSON text, which the callers strip); null when the request fails.
     */
    public static String getStringFuckYouNectar(Map<String, String> params, String url) {
        try {
            return send("POST", url, CONTENT_FORM, formBody(params), formHeaders()).body;
        } catch (Exception e) {
            Log.e(TAG, "getStringFuckYouNectar " + url + ": " + e);
            return null;
        }
    }

    //---------------------------------------------------------------- site page methods (JSON POST)

    /**
     * Posts the JSON body to an ASP.NET page method (".../restAppMobile.aspx/Method") and returns
     * the parsed answer, whose payload is under "d"; an empty object when it fails, never null.
     */
    public static JSONObject getJSONNectar(JSONObject body, String url) {
        try {
            String answer = send("POST", url, CONTENT_JSON, body == null ? "{}" : body.toString(), jsonHeaders()).body;
            return new JSONObject(answer);
        } catch (Exception e) {
            Log.e(TAG, "getJSONNectar " + url + ": " + e);
            return new JSONObject();
        }
    }

    /**
     * Posts the JSON text to a page method and returns the answer's raw text; "" when the request
     * fails, never null.
     */
    public static String postCall(String url, String jsonBody) {
        try {
            return send("POST", url, CONTENT_JSON, jsonBody == null ? "{}" : jsonBody, jsonHeaders()).body;
        } catch (Exception e) {
            Log.e(TAG, "postCall " + url + ": " + e);
            return "";
        }
    }

    //---------------------------------------------------------------- REST api v1

    /** GET of a REST resource that answers an object; an empty object when it fails. */
    public static JSONObject getApiNectar(String url, String countryISO) {
        try {
            return new JSONObject(send("GET", url, null, null, apiHeaders(countryISO)).body);
        } catch (Exception e) {
            Log.e(TAG, "getApiNectar " + url + ": " + e);
            return new JSONObject();
        }
    }

    /** GET of a REST resource that answers an array; an empty array when it fails. */
    public static JSONArray getArrayApiNectar(String url, String countryISO) {
        try {
            return new JSONArray(send("GET", url, null, null, apiHeaders(countryISO)).body);
        } catch (Exception e) {
            Log.e(TAG, "getArrayApiNectar " + url + ": " + e);
            return new JSONArray();
        }
    }

    /**
     * POST of a JSON object to a REST resource; the answer object (also for an error status, whose
     * body carries responseCode and message), an empty object when it fails.
     */
    public static JSONObject postApiNectar(String url, String countryISO, JSONObject body) {
        try {
            String answer = send("POST", url, CONTENT_JSON, body == null ? "{}" : body.toString(), apiHeaders(countryISO)).body;
            return new JSONObject(answer);
        } catch (Exception e) {
            Log.e(TAG, "postApiNectar " + url + ": " + e);
            return new JSONObject();
        }
    }

    //---------------------------------------------------------------- other requests

    /** Plain GET; returns the HTTP status. */
    public static int makeGETRequest(String url) throws IOException {
        return send("GET", url, null, null, new HashMap<String, String>()).status;
    }

    /**
     * The site that receives the application log of a country (AlarmService appends
     * "/restAppMobile.aspx/registerApplicationLog"). Unknown ids get the general site.
     */
    public static String getUrlbyCountry(String idCountry) {
        if (idCountry == null) {
            return "https://www.service.example";
        }
        switch (idCountry.trim()) {
            case "1":
                return "https://gt.service.example";
            case "2":
                return "https://sv.service.example";
            case "3":
                return "https://hn.service.example";
            default:
                return "https://www.service.example";
        }
    }

    //---------------------------------------------------------------- checks

    /** Whether the device has a connected network. */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether fingerprint sign-in is on: the stored UserBiometric row has useBiometric set and the
     * device can authenticate with biometrics. Runs a Room query, as its callers do on the main
     * thread.
     */
    public static boolean getStatusBiometricAut(Context context) {
        List<UserBiometric> users = GlobalVars.appDatabase.userBiometricDao().getAll();
        if (users == null || users.isEmpty() || users.get(0).useBiometric <= 0) {
            return false;
        }
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    //---------------------------------------------------------------- transport

    /** Status and body of an answer. */
    private static class Result {
        final int status;
        final String body;

        Result(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * The address that is really called: with the address setting set, its value takes the place
     * of the scheme, host and port of the given address; without it, the address as given.
     */
    private static String serverAddress(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = url.indexOf(c, scheme + 3);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        String base = server.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(end);
    }

    /** One blocking request; the body is sent when it is not null. */
    private static Result send(String method, String url, String contentType, String body,
                               Map<String, String> headers) throws IOException {
        String address = serverAddress(url);
        Log.d(TAG, method + " " + address);
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            Log.d(TAG, "Response " + status + ": " + text);
            return new Result(status, text);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The fields as form text; a null value is sent empty. */
    private static String formBody(Map<String, String> params) throws IOException {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> field : params.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                text.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        }
        return text.toString();
    }

    /** Headers of the PHP web service, as the payment call in FragmentPayment sends them. */
    private static Map<String, String> formHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", "en-US;q=1");
        headers.put("wsToken", "123");
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    private static Map<String, String> jsonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    private static Map<String, String> apiHeaders(String countryISO) {
        Map<String, String> headers = jsonHeaders();
        if (countryISO != null) {
            headers.put(HEADER_API_KEY, countryISO);
        }
        return headers;
    }

    //---------------------------------------------------------------- usage log

    /**
     * Keeps one usage event in the local log (cupboard LogEvents); AlarmService uploads the log
     * while the app is in the background. appCode that is not a number is stored as 0.
     */
    public static void sendOneLog(int kusaiLog, String appVersion, String appCode, int country, String token,
                                  String username, String description, String idMobile) {
        int code;
        try {
            code = Integer.parseInt(appCode);
        } catch (NumberFormatException e) {
            code = 0;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        GlobalVars.persistence().put(new LogEvents(now, Integer.parseInt(DBAdapter.VAR_APPOS), Build.VERSION.RELEASE, kusaiLog,
                idMobile, Integer.parseInt(DBAdapter.VAR_APPID), appVersion, code, country, token, username, description));
    }

    //---------------------------------------------------------------- tab 1 (cards)

    /**
     * The date text re-written from one pattern to the other, e.g. ("yyyy-MM-dd hh:mm:ss",
     * "dd MMM, yyyy", "2024-03-07 10:15:00") gives "07 mar., 2024" in Spanish; text that does not
     * match the first pattern comes back unchanged.
     */
    public static String formattedDateFromString(String inputFormat, String outputFormat, String inputDate) {
        try {
            Date date = new SimpleDateFormat(inputFormat, Locale.getDefault()).parse(inputDate);
            return new SimpleDateFormat(outputFormat, Locale.getDefault()).format(date);
        } catch (ParseException | RuntimeException e) {
            Log.e(TAG, "formattedDateFromString " + inputDate + ": " + e);
            return inputDate;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    //---------------------------------------------------------------- tab 2 (promotions)

    /** Whether the list already holds the card number. */
    public static boolean existCardArray(List<String> cards, String number) {
        return cards.contains(number);
    }

    //---------------------------------------------------------------- tracking tab (tab 4)

    /** The bitmap scaled to exactly width x height (a map marker icon). */
    public static Bitmap resizeMapIcons(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    //---------------------------------------------------------------- tab 3 (QR payment)

    /** The number in a length of an extra payment field (CardParameter len / lenMin); 0 when it is blank or not a number. */
    public static int ExtraFieldsLength(String length) {
        try {
            return Integer.parseInt(length.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The JSON object in the text; an empty one when the text is not one. */
    public static JSONObject parseJSONStringToJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Not a JSON object: " + text);
            return new JSONObject();
        }
    }

    /** Logo of the card's holder (company necKanji) on the payment carousel; the app ships one for all holders. */
    public static Drawable GetCardHolderLogo(Context context, String necKanji) {
        return ContextCompat.getDrawable(context, R.drawable.logo_card_holder);
    }

    //---------------------------------------------------------------- tab 5 (settings)

    /** Whether every field holds text; each empty one shows the "required" error. */
    public static boolean validate(EditText[] fields) {
        boolean valid = true;
        for (EditText field : fields) {
            if (field.getText().toString().trim().isEmpty()) {
                field.setError(field.getContext().getString(R.string.required_field));
                valid = false;
            }
        }
        return valid;
    }

    /** A stored 0/1 flag as a boolean (anything but 0 is true). */
    public static boolean intToBool(int value) {
        return value != 0;
    }

    /** Whether the cursor is missing or has no rows. */
    public static boolean isCursorEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() == 0;
    }
}
