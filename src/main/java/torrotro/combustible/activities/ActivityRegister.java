/*
 * Loads the country list into the spinner on creation, keeping countryIds in the same order as the
 * displayed names. Pressing register checks that the four text fields are filled and that a
 * country is selected. It then posts the fields, with the selected country's id, under the
 * registerUser tag. A reply whose registerUser object has response 1 shows the server message and
 * returns to the login through onBackPressed; anything else shows an error dialog.
 */
package torrotro.combustible.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import torrotro.combustible.R;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

/**
 * Sign-up form: names, e-mail, password and country, posted to the user service. A new account
 * goes back to the login, where it can sign in.
 */
public class ActivityRegister extends AppCompatActivity {

    /**
     * Both the request tag and the key of the reply object.
     */
    public static final String TAG_REGISTER = "registerUser";
    private EditText etFirstName, etLastName, etEmail, etPass;
    private Spinner spCountry;
    /**
     * Country ids in spinner order, so a spinner position indexes this list.
     */
    private final ArrayList<String> countryIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmail = findViewById(R.id.etEmail);
        etPass = findViewById(R.id.etPass);
        spCountry = findViewById(R.id.spCountry);
        Button btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(view -> {
            // Fields holding only spaces count as empty, and the first empty one stops the check.
            EditText[] fields = {etFirstName, etLastName, etEmail, etPass};
            for (EditText field : fields) {
                if (field.getText().toString().trim().isEmpty()) {
                    GlobalVars.showSuccessDialogStyle(getString(R.string.msg_register_fields), this, null, "");
                    return;
                }
            }
            // The position is negative while the spinner has no items, for example before the
            // country list has arrived or when it came back empty.
            if (spCountry.getSelectedItemPosition() < 0) {
                GlobalVars.showSuccessDialogStyle(getString(R.string.validate_connection), this, null, "");
                return;
            }
            // Only the id is a task argument; doInBackground reads the other fields from the
            // views.
            new asyncRegister().execute(countryIds.get(spCountry.getSelectedItemPosition()));
        });
        new asyncGetCountries().execute();
    }

    @Override
    public void onBackPressed() {
        // Back always opens a new login screen and closes this one.
        startActivity(new Intent(this, ActivityLogin.class));
        finish();
    }

    class asyncGetCountries extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("tag", ActivityMain.TAG_GETCOUNTRY);
            return Utils.getJSON(parameters, ActivityMain.userURL);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // When the reply has no country array, the loop does not run and the spinner stays
            // empty, which blocks registering at the check above.
            JSONArray countries = json.optJSONArray(ActivityMain.TAG_GETCOUNTRY);
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; countries != null && i < countries.length(); i++) {
                JSONObject country = countries.optJSONObject(i);
                // Added in the same step as the name, so both lists keep the same positions.
                countryIds.add(country.optString("idCountry"));
                names.add(country.optString("name"));
            }
            spCountry.setAdapter(new ArrayAdapter<>(ActivityRegister.this, android.R.layout.simple_spinner_dropdown_item, names));
        }
    }

    class asyncRegister extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("tag", TAG_REGISTER);
            parameters.put("firstName", etFirstName.getText().toString().trim());
            parameters.put("lastName", etLastName.getText().toString().trim());
            parameters.put("email", etEmail.getText().toString().trim());
            // Only the password is not trimmed, so leading or trailing spaces are sent as typed.
            parameters.put("pass", etPass.getText().toString());
            parameters.put("idCountry", params[0]);
            return Utils.getJSON(parameters, ActivityMain.userURL);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            JSONObject result = json.optJSONObject(TAG_REGISTER);
            // Only a response of exactly 1 counts as success.
            if (result != null && result.optInt("response") == 1) {
                GlobalVars.showSuccessDialog(result.optString("message"), ActivityRegister.this, ActivityRegister.this, "onBackPressed");
            } else {
                // When the reply object is missing, the local connection message shows instead of
                // a server message.
                GlobalVars.showErrorDialog(result != null ? result.optString("message") : getString(R.string.validate_connection), ActivityRegister.this);
            }
        }
    }
}
