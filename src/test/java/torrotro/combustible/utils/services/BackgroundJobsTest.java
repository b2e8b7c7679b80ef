/*
 * Checks two background jobs against the server store. The first confirms the app started
 * AlarmService, writes one usage event locally, and shows the service keeps it while an activity
 * is resumed, schedules a service alarm, and uploads it and empties the local table once activity
 * is paused. The second hands the push service a new token, checks it is stored in the mobile
 * table, and signs in to see the server record that token for user 2.
 */
package torrotro.combustible.utils.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import torrotro.combustible.StandInTest;
import torrotro.combustible.models.LogEvents;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.MyFirebaseInstanceIDService;
import torrotro.combustible.utils.Utils;

/** The background jobs: the usage log upload and the push token. */
public class BackgroundJobsTest extends StandInTest {

    private static int localEvents() {
        return GlobalVars.persistence().query(LogEvents.class).list().size();
    }

    @Test
    public void usageLogIsUploadedOnlyInTheBackground() {
        // The app's launch already started AlarmService, which is the next started service
        // Robolectric reports.
        assertEquals(AlarmService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Clearing earlier events makes the count reflect only the event written next.
        GlobalVars.persistence().delete(LogEvents.class, null);
        Utils.sendOneLog(5, "1.0", "1", 1, "TK3F8H2J6D1S", QR_EMAIL, "", "7");

        // With an activity marked resumed, the service keeps the event local, so the count stays
        // at 1.
        GlobalVars.activityResumed();
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        // its foreground notification has no small icon of its own: Android gives it the app's
        assertNotEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().icon);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, localEvents());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's PendingIntent targets a service, which runs the job again.
        assertTrue(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).isService());

        GlobalVars.activityPaused();
        // Advances the main looper's clock by 100 seconds so delayed work runs, then waits for the
        // upload to empty the table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100000));
        waitFor(() -> localEvents() == 0);
        assertEquals(1, server.store().logEvents.size());
        // The uploaded event carries the email passed to sendOneLog as its username.
        assertEquals(QR_EMAIL, server.store().logEvents.get(0).get("username").getAsString());
    }

    @Test
    public void newPushTokenIsSentWithTheNextRegistration() {
        // onNewToken is called directly on a service built by Robolectric.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("token-nuevo");
        assertEquals("token-nuevo", GlobalVars.appDatabase.mobileDao().getAll().get(0).registrationId);
        startMain(QR_EMAIL, QR_PASS);
        // The stored token reaches the server with the next sign-in, attached to user 2.
        waitFor(() -> server.store().devices.stream().anyMatch(d -> "token-nuevo".equals(d.token) && "2".equals(d.idUser)));
    }
}
