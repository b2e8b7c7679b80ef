/*
 * Handles sign-in: it sends an email and password to ActivityMain.userURL, taking them from the
 * form, from the stored fingerprint login, or from the saved user row when the screen opens.
 * onCreate first gets a Firebase messaging token if no Mobile row holds one, and then getDBdata
 * may start an automatic login. It also wires the buttons and the biometric prompt, whose
 * visibility depends on the stored biometric row and on what the device supports. Every path sets
 * the static email and pass fields and then runs asyncLogin. That task parses the reply into
 * static fields in the background, then on the UI thread rewrites shared preferences, the
 * GlobalVars values and the local user tables before opening ActivityMain.
 */
package torrotro.combustible.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.FacebookSdk;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.R;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.models.User;
import torrotro.combustible.models.UserBiometric;
import torrotro.combustible.utils.Crypto;
import torrotro.combustible.utils.DBAdapter;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.MyFirebaseInstanceIDService;
import torrotro.combustible.utils.Utils;

/**
 * 登录页面
 */
public class ActivityLogin extends FragmentActivity {
    /**
     * Tag for this class's log lines.
     */
    public static String TAG = ActivityLogin.class.getName();                  // 标记
    /**
     * Used twice: it is sent as the request's "tag" parameter, and it is the key of the array
     * expected in the reply.
     */
    public static final String TAG_LOGIN = "getLogin";                         // 登录请求函数tag
    /**
     * Request code passed with the location permission request in verifyStoragePermissions.
     */
    private static final int REQUEST_LOCATION = 1;                             // 位置权限标志
    private static String[] PERMISSIONS_LOCATION = {                           // 位置权限代码
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * These static fields hold the last login reply; asyncLogin fills them in the background and
     * reads them again in onPostExecute.
     */
    public static String xSite;                                     // 第三方服务商地址
    public static String xToken;                                    // 第三方服务商令牌
    public static String xNecUser;                                  // 第三方服务商用户
    public static String idUser = "";                               // 用户id号
    public static int idCompany;
    public static String firstName = "";                            // 姓名
    public static String lastName = "";                             // 姓
    public static String email = "";                               // 邮箱
    /**
     * Plain-text password of the current attempt, set by the form, the fingerprint callback or
     * getDBdata just before asyncLogin runs.
     */
    public static String pass = "";                                // 密码
    public static String idCountry = "";                            //  country
    public static String countryISO;                                // country ISO
    public static String type = "2";
    public static String pictureUrl = "";                           // 头像链接
    /**
     * Reset to 0 when the reply cannot be read; onPostExecute treats only the value 1 as a
     * successful login.
     */
    public static int response;                                          // 登录请求响应码
    public static String token;
    public static Boolean selfManagement;                                 // 自服务
    public static Boolean paymentQr;                                      // QR 支付
    public static Boolean syncNectar;                                     // nectar 同步
    public static String idMobileDevice;
    public static String model;

    private Button btnRegister;     // 注册按钮
    private Button btnSingIn;       // sign 按钮
    private Button btnSingInFingerprint;
    private Button btnRecoverPass;  // 找回密码按钮
    private ImageButton btnGasStations;     // 加油站按钮
    private CheckBox cbFingerprint;

    private EditText etEmail, etPass;           // 邮箱、密码输入框
    /**
     * Shared by every navigation handler; each one overwrites it before calling startActivity.
     */
    Intent intent = null;
    /**
     * Created anew in each asyncLogin.onPreExecute and dismissed in its onPostExecute.
     */
    SweetAlertDialog pDialog = null;
    private Context context;
    private Activity activity;
    /**
     * A single editor on the default shared preferences; asyncLogin clears it and then refills it
     * on each login.
     */
    private SharedPreferences.Editor editor;    // 编辑 share
    private TextView tvMonipakVersion;          // 版本

    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    /**
     * True when the screen was opened with the "Exit_me" extra; onPostExecute opens the main
     * screen only while it is false.
     */
    boolean exit;                               // 退出 flag

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and the rest of onCreate is skipped, which leaves
        // the screen partly wired.
        try {
            super.onCreate(savedInstanceState);
            FacebookSdk.sdkInitialize(getApplicationContext());
            setContentView(R.layout.activity_login);

            context = this;


            activity = this;
            editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

            tvMonipakVersion = (TextView) findViewById(R.id.tvMonipakVersion);
            cbFingerprint = (CheckBox) findViewById(R.id.cbFingerprint);
            btnSingInFingerprint = (Button) findViewById(R.id.btnSingInFingerprint);

            exit = getIntent().getBooleanExtra("Exit_me", false);
            if (exit) {
                Toast.makeText(this, this.getString(R.string.msg_alogin_expsesion), Toast.LENGTH_LONG).show();
                // Resetting the flag after the toast lets a later login in this instance go on to
                // ActivityMain.
                exit = false;
            }
            // This may start an automatic login before the rest of the form is wired, either
            // directly or once the Firebase token arrives.
            checkUIDDevice();

            List<UserBiometric> users = GlobalVars.appDatabase.userBiometricDao().getAll();
            // The fingerprint button shows only when a stored biometric row has a non-empty
            // username and Utils.getStatusBiometricAut is true; otherwise the button is hidden and
            // the checkbox is hidden as well.
            if (users.isEmpty() || !Utils.getStatusBiometricAut(this)) {
                this.btnSingInFingerprint.setVisibility(View.GONE);
                checkAndAuthenticate(false);
            } else {
                if (!users.get(0).username.equals("") && Utils.getStatusBiometricAut(this)) {
                    this.btnSingInFingerprint.setVisibility(View.VISIBLE);
                    checkAndAuthenticate(true);
                } else {
                    this.btnSingInFingerprint.setVisibility(View.GONE);
                    checkAndAuthenticate(false);
                }
            }
            // Callbacks run on the main executor, so the Toast, the dialog and AsyncTask.execute,
            // which must start on the UI thread, are all called there.
            executor = ContextCompat.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(ActivityLogin.this,
                    executor, new BiometricPrompt.AuthenticationCallback() {
                // Errors, which include the user pressing the negative button, only reach super,
                // so the user stays on the form.
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // The table is read again at callback time and only its first row is used; its
                    // stored password is decrypted before the login starts.
                    List<UserBiometric> users = GlobalVars.appDatabase.userBiometricDao().getAll();
                    if (!users.isEmpty()) {
                        email = users.get(0).username;
                        try {
                            pass = Crypto.decodeAndDecrypt(users.get(0).password);
                        } catch (Exception e) {
                            // If decryption fails, pass keeps its earlier value and the login
                            // still runs with it.
                            e.printStackTrace();
                        }
                        new asyncLogin().execute();
                    } else {
                        GlobalVars.showErrorDialog("El usuario digitado no tiene registro de huella", ActivityLogin.this, null, "");
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.biometric_failed), Toast.LENGTH_LONG)
                            .show();
                }
            });
            btnSingInFingerprint.setOnClickListener(view -> {
                // A new PromptInfo is built on each click, so the description always shows the
                // username stored at that moment.
                List<UserBiometric> biometricUsers = GlobalVars.appDatabase.userBiometricDao().getAll();

                promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.biometric_title))
                        .setDescription(biometricUsers.get(0).username)
                        .setSubtitle(getString(R.string.biometric_subtitle))
                        .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                        .build();

                biometricPrompt.authenticate(promptInfo);
            });
            etEmail = (EditText) findViewById(R.id.etEmail);        // 邮箱输入框
            etPass = (EditText) findViewById(R.id.etPass);          // 密码输入框

            btnSingIn = (Button) findViewById(R.id.btnSingIn);      // 登录按钮

            btnSingIn.setOnClickListener(view -> {                  //  登录点击触发器
                try {
                    email = etEmail.getText().toString();           // 获取邮箱、密码
                    pass = etPass.getText().toString();
                    if (0 == email.length() || 0 == pass.length()) {
                        GlobalVars.showSuccessDialogStyle(getString(R.string.msg_alog_ecinvalidate), context, null, "");
                        return;     // 信息不全，不执行登录
                    }
                    email = etEmail.getText().toString();
                    pass = etPass.getText().toString();
                    // Without a connection only a dialog is shown and the task is never started.
                    if (!Utils.isOnline(context)) {
                        GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), context, null, "");
                    } else {
                        new asyncLogin().execute();             // 请求登录

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            btnRegister = (Button) findViewById(R.id.btnRegister);  // 注册跳转按钮
            btnRegister.setOnClickListener(view -> {            // 注册点击事件
                intent = new Intent(getBaseContext(), ActivityRegister.class);
                startActivity(intent);
                // Register and recover-password close this screen, so the back button does not
                // return to the login form.
                finish();
            });

            btnRecoverPass = (Button) findViewById(R.id.btnRecoverPass);    // 忘记密码按钮
            btnRecoverPass.setOnClickListener(view -> {     // 找回密码点击事件
                intent = new Intent(getBaseContext(), ActivityRecoverPass.class);
                startActivity(intent);
                finish();
            });

            btnGasStations = (ImageButton) findViewById(R.id.btn_gas_stations);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.expand_in);
            btnGasStations.setAnimation(anim);
            btnGasStations.setOnClickListener(view -> {
                intent = new Intent(getBaseContext(), ActivityGasStations.class);
                // Unlike the other buttons, this handler does not finish(), so the back button
                // returns to the login form.
                startActivity(intent);
            });
            // The same expand_in Animation instance is attached to the button and started on the
            // window's root view.
            getWindow().getDecorView().getRootView().startAnimation(anim);
            // 校验定位权限
            verifyStoragePermissions(this);

            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = packageInfo.versionName;
                // The versionName from the package manager is formatted into the version label.
                tvMonipakVersion.setText(String.format("Versi\u00f3n: %s", version));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a Firebase messaging token only when the first Mobile row is missing or has no
     * registrationId, then continues to getDBdata.
     */
    public void checkUIDDevice() {
        List<Mobile> mobiles = GlobalVars.appDatabase.mobileDao().getAll();
        if (mobiles.isEmpty() || mobiles.get(0).registrationId == null) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // When the token fetch fails, the method returns before getDBdata, so no
                        // automatic login happens on this start.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        new MyFirebaseInstanceIDService().sendRegistrationToServer(token);
                        getDBdata();
                    });
        } else {
            getDBdata();
        }
    }

    /**
     * Automatic login: it runs only when a User row exists, using that row's email and the
     * password decrypted from the first UserBiometric row.
     */
    public void getDBdata() {
        List<User> users = GlobalVars.appDatabase.userDao().getAll();
        // With no saved user nothing happens and the form waits for input.
        if (!users.isEmpty()) {
            List<UserBiometric> userBiometrics = GlobalVars.appDatabase.userBiometricDao().getAll();
            email = users.get(0).getEmail();
            try {
                pass = Crypto.decodeAndDecrypt(userBiometrics.get(0).password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new asyncLogin().execute();
        }
    }

    /**
     * Only forwards to the superclass; it adds no result handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // 退出确认
    @Override
    public void onBackPressed() {
        // Replaces the default back action with a confirmation; "No" only closes the dialog and
        // the screen stays open.
        new android.app.AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Salir")
                .setMessage("Seguro que desea salir de la aplicaci\u00f3n?")
                .setPositiveButton("Si", (dialog, which) -> {
                    Intent intent = new Intent(activity, ActivityMain.class);
                    // CLEAR_TOP plus the "Exit_me" extra is handed to ActivityMain, and this
                    // screen then finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Exit_me", true);
                    startActivity(intent);
                    finish();
                })
                .setNegativeButton("No", null)
                .show();
    }

    // 校验权限
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have location permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only fine location is added to the list of missing permissions; when it is already
        // granted, no request is made.
        int permissionPhoneState = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.addAll(Arrays.asList(PERMISSIONS_LOCATION));
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    activity,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_LOCATION);
        }
    }

    /**
     * Runs one login round trip. The request and parsing run in doInBackground, and all
     * preference, database and navigation work runs in onPostExecute on the UI thread.
     */
    class asyncLogin extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only when the reply reports success; onPostExecute inserts it into the Room user
         * table.
         */
        User user = new User();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            // getColor returns an ARGB int, which is turned into a "#AARRGGBB" string. For
            // example, 0xFF3F51B5 becomes "#ff3f51b5", and parseColor reads it back.
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.colorButton))));
            pDialog.setTitleText(getString(R.string.msg_dialog_datauser));
            // Cancelling the dialog only closes it; the running task is not cancelled.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        String jsonLog;
        String messageLogin;
        /**
         * Reads the shared email and pass fields and writes the results back into the static
         * fields for onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... params) {

            HashMap<String, String> parameters = new HashMap<String, String>();

            // The map carries three parameters, tag "getLogin", email and pass, which are sent to
            // ActivityMain.userURL through Utils.getJSON.
            parameters.put("tag", TAG_LOGIN);
            parameters.put("email", email);
            parameters.put("pass", pass);
            // 请求登录接口
            JSONObject json = Utils.getJSON(parameters, ActivityMain.userURL);
            jsonLog = parameters.toString();
            try {
                JSONArray emailLogin;
                // The reply is expected to look like {"getLogin":[{"response":1,...}]}. A null
                // reply, a missing array or a missing "response" falls back to an empty array with
                // response 0.
                try {
                    emailLogin = json.getJSONArray(TAG_LOGIN);
                    response = emailLogin.getJSONObject(0).getInt("response");
                } catch (Exception e) {
                    emailLogin = new JSONArray();
                    response = 0;
                }
                Log.d("JSON", "emailLogin: " + emailLogin);

                // Fields are copied for any positive response. A reply with response 2 would fill
                // them, but onPostExecute still takes its failure branch.
                if (response > 0 && emailLogin.length() > 0) {
                    JSONObject c  = emailLogin.getJSONObject(0);

                    idUser = c.getString("idUser");
                    idCompany = c.getInt("idCompany");
                    response = c.getInt("response");
                    firstName = c.getString("firstName");
                    lastName = c.getString("lastName");
                    pictureUrl = c.getString("pictureUrl");
                    // A slash is always appended; for example, nectarUrl "abc" becomes "abc/".
                    xSite = c.getString("nectarUrl") + "/";
                    xToken = c.getString("nectarToken");
                    xNecUser = c.getString("nectarUserName");
                    idCountry = c.getString("idCountry");
                    // countryISO is taken from the "apiKeyConnect" key of the reply.
                    countryISO = c.getString("apiKeyConnect");
                    // The two flags are true only when the server sends "1" and nectarUserName is
                    // empty. For example, "1" with user "u1" gives false. syncNectar does not
                    // depend on the user name.
                    selfManagement = c.getString("selfManagement").equals("1") && xNecUser.isEmpty();
                    paymentQr = c.getString("paymentQr").equals("1") && xNecUser.isEmpty();
                    syncNectar = c.getString("syncNectar").equals("1");

                    // The User row keeps the company id as a string and leaves fbId, telephone,
                    // birthday and gender empty.
                    user.setIdUser(idUser);
                    user.setFbId("");
                    user.setIdCompany(String.valueOf(idCompany));
                    user.setFirstName(firstName);
                    user.setLastName(lastName);
                    user.setEmail(email);
                    user.setCountry(idCountry);
                    user.setTelephone("");
                    user.setPictureUrl(pictureUrl);
                    user.setBDay("");
                    user.setGender("");
                    user.setSite(xSite);
                    user.setToken(xToken);
                    user.setNecUser(xNecUser);
                    user.setSelfManagement(selfManagement ? 1 : 0);
                    user.setPaymentQr(paymentQr ? 1 : 0);
                    user.setSyncNectar(syncNectar ? 1 : 0);

                    Log.d(TAG, "response" + response);
                    Log.d(TAG, "xToken:" + idUser);
                    Log.d(TAG, "idCompany:" + idCompany);
                    Log.d(TAG, "firstName:" + firstName);
                    Log.d(TAG, "lastName:" + lastName);
                    Log.d(TAG, "pictureUrl:" + pictureUrl);
                    Log.d(TAG, "xNecUser:" + xNecUser);
                    Log.d(TAG, "idCountry:" + idCountry);
                    Log.d(TAG, "countryISO:" + countryISO);
                    Log.d(TAG, "selfManagement:" + selfManagement);
                    Log.d(TAG, "paymentQr:" + paymentQr);
                    Log.d(TAG, "syncNectar:" + syncNectar);
                    Log.d(TAG, "Token: *** " + xNecUser);
                } else {
                    // The failure text comes from the first element's "message"; when that is
                    // missing, a fixed fallback text is used.
                    try {
                        messageLogin = ((JSONObject) json.getJSONArray(TAG_LOGIN).get(0)).getString("message");
                    } catch (Exception e) {
                        messageLogin = "Error en login, intente de nuevo";
                    }
                    Log.d(TAG, json.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Preferences are cleared and committed synchronously before the branch, so a failed login
         * also leaves them empty.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, String.valueOf(aVoid));
            editor.clear();         // 清除share
            editor.commit();
            if (response == 1) {        // 登录响应码为1时

                editor.putString("site", xSite);            // 设置share参数
                editor.putString("token", xToken);
                editor.putString("xNecUser", xNecUser);
                editor.putString("xUserCustom", email);
                // The password is stored only in encrypted form, under the "xNecPin" key.
                editor.putString("xNecPin", Crypto.encryptAndEncode(pass));
                editor.putBoolean("myLocationOnMap", false);
                editor.putBoolean("scanPayment", true);
                editor.putBoolean("showShortName", false);
                editor.putString("monipakUser", String.format("%s %s", firstName, lastName));
                editor.putString("arrayUnitCustom", "");
                editor.putString("idCountry", idCountry);
                editor.putString("countryISO", countryISO);
                editor.putBoolean("selfManagement", selfManagement);
                editor.putBoolean("paymentQr", paymentQr);
                editor.putBoolean("syncNectar", syncNectar);
                // When the user name is empty the key is left absent, because the clear above
                // removed any earlier value.
                if (!xNecUser.isEmpty())
                    editor.putBoolean("isNectarUser", true);
                editor.putString("email", email);
                // apply() writes the values asynchronously; the GlobalVars setters that follow
                // also keep the same values in memory.
                editor.apply();

                ((GlobalVars) GlobalVars.getAppContext()).setMyLocation(true);                  // 设置需要定位
                ((GlobalVars) GlobalVars.getAppContext()).setxSite(xSite);
                ((GlobalVars) GlobalVars.getAppContext()).setxToken(xToken);
                ((GlobalVars) GlobalVars.getAppContext()).setxNecUser(xNecUser);
                ((GlobalVars) GlobalVars.getAppContext()).setIdCountry(idCountry);

                // The Room user table is emptied and refilled with one row, and getDBdata reads
                // that row for the next automatic login.
                GlobalVars.appDatabase.userDao().deleteAll();
                GlobalVars.appDatabase.userDao().insert(user);
                // The legacy database's user row, which the settings screens read: the first
                // sign-in on the device writes it, later ones update it (its updates touch row 1).
                DBAdapter legacyDb = new DBAdapter(context).open();
                // Utils.isCursorEmpty on this cursor decides whether saveUser or updateUser runs;
                // the cursor and the database are closed afterwards.
                Cursor legacyUser = legacyDb.fetchUserData();
                if (Utils.isCursorEmpty(legacyUser))
                    DBAdapter.saveUser(idUser, "", String.valueOf(idCompany), firstName, lastName, email, pictureUrl, "", idCountry, "");
                else
                    DBAdapter.updateUser(idUser, "", String.valueOf(idCompany), firstName, lastName, email, pictureUrl, "", idCountry, "");
                legacyUser.close();
                legacyDb.close();
                // A biometric row is written only when none exists for this email. A returning
                // user keeps the existing row, so a new checkbox choice does not change it.
                if (!exit) {
                    List<UserBiometric> userBiometrics = GlobalVars.appDatabase.userBiometricDao().getUserByUsername(email);
                    if (userBiometrics.isEmpty()) {
                        // Deleting all rows first keeps at most one biometric login; it is the row
                        // the fingerprint button and getDBdata read.
                        GlobalVars.appDatabase.userBiometricDao().deleteAll();
                        UserBiometric userBiometric = new UserBiometric();
                        userBiometric.username = email;
                        userBiometric.password = Crypto.encryptAndEncode(pass);
                        // the fingerprint only where this device can use one
                        userBiometric.useBiometric = cbFingerprint.isChecked()
                                && BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS ? 1 : 0;
                        GlobalVars.appDatabase.userBiometricDao().insert(userBiometric);
                    }

                    // Stored card and card-driver rows are cleared before the main screen opens.
                    GlobalVars.appDatabase.cardDriverDao().deleteAll();
                    GlobalVars.appDatabase.cardDao().deleteAll();
                    intent = new Intent(getBaseContext(), ActivityMain.class);  // 跳转至主页面
                    // The main screen receives the credentials, the checkbox state and a flag that
                    // asks it to send the registration.
                    intent.putExtra("user", email);
                    intent.putExtra("pass", pass);
                    intent.putExtra("hasFingerprint", cbFingerprint.isChecked());
                    intent.putExtra("sendRegistration", true);
                    startActivity(intent);
                    finish();                   // 关闭自己
                }
            } else {
                // messageLogin is set only in the failure branch of doInBackground.
                GlobalVars.showSuccessDialogStyle(messageLogin, context, null, "");
            }
            // The progress dialog is dismissed on both outcomes, after any navigation has been
            // started.
            if (pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume of this screen to GlobalVars.
        GlobalVars.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports each pause of this screen to GlobalVars.
        GlobalVars.activityPaused();
    }

    // 根据生物识别的可用性决定是否显示指纹复选框
    private void checkAndAuthenticate(boolean withCheckBox) {
        // Any error status hides the checkbox. On BIOMETRIC_SUCCESS it stays as laid out only when
        // withCheckBox is true, and unknown codes leave it unchanged.
        switch (BiometricManager.from(this).canAuthenticate()) {
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                cbFingerprint.setVisibility(View.GONE);
                break;
            case BiometricManager.BIOMETRIC_SUCCESS:
                if (!withCheckBox) {
                    cbFingerprint.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
