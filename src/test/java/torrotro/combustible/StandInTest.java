package torrotro.combustible;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import torrotro.combustible.activities.ActivityLogin;
import torrotro.combustible.activities.ActivityMain;
import torrotro.combustible.models.Mobile;
import torrotro.combustible.utils.GlobalVars;

/** Base of the tests that run the app from its start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    public static final String NECTAR_EMAIL = "ana.lopez@flota.example", NECTAR_PASS = "Nectar2024";
    public static final String QR_EMAIL = "carlos.mendez@transportes.example", QR_PASS = "Carlos#2024";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Android creates the manifest's providers before the app starts; Robolectric leaves it to the test
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "torrotro.combustible.firebaseinitprovider");
        // the Room database is a process-wide singleton, kept across tests of one sandbox
        GlobalVars.appDatabase.clearAllTables();
        // Robolectric gives each test new app folders, but FileProvider keeps the roots it resolved
        // first (on a device they never change): let it resolve them again
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Android's runtime sets the HTTP user agent (the payment request sends it); the JVM does not
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        server = new StandInServer();
        System.setProperty("combustible.server", server.start());
    }

    /** Lets the requests started so far end, their answers delivered to the screens. */
    public static void finishRequests() {
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        waitFor(() -> queued.getCount() == 0);
    }

    @After
    public void stopServer() {
        // requests still running end in this test, not in the next one's looper, and so do the
        // requests that their answers start (the driver cards' answer asks for the cards)
        for (int i = 0; i < 3; i++)
            finishRequests();
        System.clearProperty("combustible.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (background requests end on it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's push token as the messaging service stores it. */
    public static void storePushToken(String token) {
        Mobile mobile = new Mobile();
        mobile.registrationId = token;
        GlobalVars.appDatabase.mobileDao().insert(mobile);
    }

    /** Signs in through the login screen and returns the intent that opens the main screen. */
    public static Intent signIn(String email, String pass) {
        if (GlobalVars.appDatabase.mobileDao().getAll().isEmpty())
            storePushToken("push-" + email);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.etEmail)).setText(email);
        ((TextView) login.findViewById(R.id.etPass)).setText(pass);
        login.findViewById(R.id.btnSingIn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in and opens the main screen as the login does. */
    public static ActivityMain startMain(String email, String pass) {
        Intent intent = signIn(email, pass);
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    /** The message of the dialog shown last (SweetAlert's content text). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return text.getText().toString();
    }
}
