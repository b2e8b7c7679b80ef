package torrotro.combustible.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import cn.pedant.SweetAlert.SweetAlertDialog;
import torrotro.combustible.R;
import torrotro.combustible.StandInTest;
import torrotro.combustible.models.User;
import torrotro.combustible.utils.Crypto;
import torrotro.combustible.utils.GlobalVars;

/** The jobs of the login screen, from the launcher against the stand-in server. */
public class ActivityLoginTest extends StandInTest {

    /**
     * Unlike signIn, this stores no push token and does not wait, so the caller can look at the
     * dialog shown right after the click.
     */
    private static ActivityLogin typeAndSignIn(String email, String pass) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.etEmail)).setText(email);
        ((TextView) login.findViewById(R.id.etPass)).setText(pass);
        login.findViewById(R.id.btnSingIn).performClick();
        return login;
    }

    @Test
    public void signInStoresTheUserAndOpensTheMainScreen() throws Exception {
        Intent main = signIn(QR_EMAIL, QR_PASS);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        User user = GlobalVars.appDatabase.userDao().getAll().get(0);
        assertEquals(QR_EMAIL, user.getEmail());
        assertEquals(1, user.getPaymentQr());
        // the fingerprint choice of the login screen is kept for the next start (this phone has a sensor)
        assertEquals(1, GlobalVars.appDatabase.userBiometricDao().getAll().get(0).useBiometric);
        // the password is kept only encrypted
        String kept = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("xNecPin", "");
        // The kept value is decrypted back and must equal the typed password.
        assertEquals(QR_PASS, Crypto.decodeAndDecrypt(kept));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // An empty password is refused on the screen itself.
        ActivityLogin login = typeAndSignIn(QR_EMAIL, "");
        assertEquals(login.getString(R.string.msg_alog_ecinvalidate), dialogText());
        // The check is that the latest dialog is not a SweetAlert progress dialog, so no request
        // was started for the empty field.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.PROGRESS_TYPE);

        // A wrong password does reach the server: its progress dialog stays up until the answer
        // arrives, which is what the wait below looks for.
        ActivityLogin wrong = typeAndSignIn(QR_EMAIL, "nope");
        waitFor(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);
        assertEquals("Usuario o contrase\u00f1a incorrectos", dialogText());
        // Refused sign-in starts no screen and writes no user, the tables having been emptied
        // before the test.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertTrue(GlobalVars.appDatabase.userDao().getAll().isEmpty());
    }

    @Test
    public void storedUserSignsInAutomatically() {
        // The first sign-in stores the user; a fresh login screen then finds it and signs in
        // without typing, ending asynchronously, hence the wait.
        signIn(NECTAR_EMAIL, NECTAR_PASS);
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintSignsIn() throws Exception {
        signIn(NECTAR_EMAIL, NECTAR_PASS);
        GlobalVars.appDatabase.userDao().deleteAll();   // no automatic sign-in: the fingerprint is asked
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        View fingerprint = login.findViewById(R.id.btnSingInFingerprint);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();

        // The prompt keeps its callback in the BiometricViewModel scoped to this activity, so a
        // ViewModelProvider over the same login returns that instance.
        BiometricViewModel model = new ViewModelProvider(login).get(BiometricViewModel.class);
        // getClientCallback and the AuthenticationResult constructor are not public, hence the
        // reflection.
        Method callback = BiometricViewModel.class.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((BiometricPrompt.AuthenticationCallback) callback.invoke(model)).onAuthenticationSucceeded(
                result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The user table was emptied above, so this row is written again by the fingerprint
        // sign-in with the account signed in first.
        assertEquals(NECTAR_EMAIL, GlobalVars.appDatabase.userDao().getAll().get(0).getEmail());
    }

    @Test
    public void registerThenSignIn() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        // The register button starts ActivityRegister; its intent is used to build that screen.
        Intent open = shadowOf(login).getNextStartedActivity();
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class, open).setup().get();
        Spinner country = register.findViewById(R.id.spCountry);
        // The country spinner fills from a request; registering before it has rows would send no
        // country.
        waitFor(() -> country.getCount() > 0);
        ((TextView) register.findViewById(R.id.etFirstName)).setText("Luis");
        ((TextView) register.findViewById(R.id.etLastName)).setText("Paz");
        ((TextView) register.findViewById(R.id.etEmail)).setText("luis.paz@correo.example");
        ((TextView) register.findViewById(R.id.etPass)).setText("Luis2024");
        register.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        assertEquals(ActivityMain.class.getName(), signIn("luis.paz@correo.example", "Luis2024").getComponent().getClassName());

        // A second registration with the QR account's email, the other fields filled with "x",
        // must be refused with a message containing "registrado".
        ActivityRegister twice = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        waitFor(() -> ((Spinner) twice.findViewById(R.id.spCountry)).getCount() > 0);
        for (int id : new int[]{R.id.etFirstName, R.id.etLastName, R.id.etPass})
            ((TextView) twice.findViewById(id)).setText("x");
        ((TextView) twice.findViewById(R.id.etEmail)).setText(QR_EMAIL);
        twice.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> dialogText().contains("registrado"));
    }

    @Test
    public void recoverPassword() {
        ActivityRecoverPass recover = Robolectric.buildActivity(ActivityRecoverPass.class).setup().get();
        ((TextView) recover.findViewById(R.id.etEmail)).setText("nadie@correo.example");
        recover.findViewById(R.id.btnSend).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // An unknown email gets this message and no mail is stored.
        assertEquals("El correo no est\u00e1 registrado", dialogText());

        ((TextView) recover.findViewById(R.id.etEmail)).setText(QR_EMAIL);
        recover.findViewById(R.id.btnSend).performClick();
        // Only the known email adds a mail, so the store holds exactly one.
        waitFor(() -> server.store().mails.size() == 1);
        assertEquals(QR_EMAIL, server.store().mails.get(0).to);
    }

    @Test
    public void browseGasStationsWithoutSigningIn() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.btn_gas_stations).performClick();
        ActivityGasStations stations = Robolectric.buildActivity(ActivityGasStations.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ListView list = stations.findViewById(R.id.list);
        // The list is complete once its rows match the stations in the server's store.
        waitFor(() -> list.getCount() == server.store().stations.size());
        // a station with banks shows their names
        shadowOf(list).performItemClick(1);
        ActivityGasStationDetail banks = Robolectric.buildActivity(ActivityGasStationDetail.class,
                shadowOf(stations).getNextStartedActivity()).setup().get();
        // A station's banks are shown joined with ", ".
        assertEquals("Banrural, BAM", ((TextView) banks.findViewById(R.id.text_bank)).getText().toString());
        // a station without banks, then its route
        shadowOf(list).performItemClick(3);
        Intent detail = shadowOf(stations).getNextStartedActivity();
        ActivityGasStationDetail screen = Robolectric.buildActivity(ActivityGasStationDetail.class, detail).setup().get();
        assertEquals("Estaci\u00f3n Mixco", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        // With no banks, the bank layout is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.lytBank).getVisibility());
        assertTrue(((ListView) screen.findViewById(R.id.list)).getCount() > 0);
        screen.findViewById(R.id.btnGetRoute).performClick();
        // The route button sets the detail's result; receiveResult hands it to the stations screen
        // as if the detail had finished, and that screen starts the map intent.
        shadowOf(stations).receiveResult(detail, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("geo:0,0?q=Estaci%C3%B3n%20Mixco%4014.633300%2C-90.606400", shadowOf(stations).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Back shows an AlertDialog instead of closing at once.
        login.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(login::isFinishing);
        // Confirming finishes the login and starts an activity carrying the Exit_me extra set to
        // true.
        assertTrue(shadowOf(login).getNextStartedActivity().getBooleanExtra("Exit_me", false));
    }
}
