/*
 * Collects an e-mail address, checks that it is non-empty and that the device is online, then
 * posts it with the passwordRecovery tag to the user service on a background task. The reply's
 * boolean under that same tag chooses the dialog. On success, the dialog calls onBackPressed to
 * return to the login; otherwise an error dialog shows. The server's "message" replaces the local
 * default text when present.
 */
package torrotro.combustible.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Password recovery: sends the e-mail to the user service, which mails the account's password,
 * and goes back to the login.
 */
public class ActivityRecoverPass extends AppCompatActivity {

    /**
     * Both the request tag and the key of the success flag in the reply.
     */
    public static final String TAG_RECOVERY = "passwordRecovery";
    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_pass);
        etEmail = findViewById(R.id.etEmail);
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(view -> {
            // Trimmed so an address of only spaces counts as empty.
            String email = etEmail.getText().toString().trim();
            if (email.isEmpty()) {
                GlobalVars.showSuccessDialogStyle(getString(R.string.msg_recover_email), this, null, "");
            } else if (!Utils.isOnline(this)) {
                GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), this, null, "");
            } else {
                new asyncRecoverPass().execute(email);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new login screen and closes this one, instead of returning to
        // whatever came before.
        startActivity(new Intent(this, ActivityLogin.class));
        finish();
    }

    class asyncRecoverPass extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("tag", TAG_RECOVERY);
            parameters.put("email", params[0]);
            return Utils.getJSON(parameters, ActivityMain.userURL);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A missing flag counts as failure.
            if (json.optBoolean(TAG_RECOVERY, false)) {
                // "onBackPressed" names the method the dialog runs when closed, which takes the
                // user to the login.
                GlobalVars.showSuccessDialog(json.optString("message", getString(R.string.msg_recover_sent)),
                        ActivityRecoverPass.this, ActivityRecoverPass.this, "onBackPressed");
            } else {
                GlobalVars.showErrorDialog(json.optString("message", getString(R.string.msg_recover_failed)), ActivityRecoverPass.this);
            }
        }
    }
}
