/*
 * A started service that keeps one repeating tick alive and uses it to upload stored log events.
 * On Android O and later, onCreate promotes the service to the foreground. onStartCommand starts a
 * Runnable on the main-thread Handler that re-posts itself every millis ms and also sets an exact
 * AlarmManager wakeup that starts the service again, so the loop can resume if the Handler stops.
 * On each tick, when the app is not visible, an AsyncTask sends every LogEvents row in one JSON
 * request and then deletes the rows it sent.
 */
package torrotro.combustible.utils.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import torrotro.combustible.models.LogEvents;
import torrotro.combustible.utils.GlobalVars;
import torrotro.combustible.utils.Utils;

public class AlarmService extends Service {
    Handler handler = new Handler();
    /**
     * 100000 ms, or 100 s, used both as the Handler delay and as the alarm offset, so the two
     * schedules run on the same period.
     */
    static int millis = 100000;
    private Runnable periodicUpdate = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the alarm and sync work so the cycle stays scheduled
            // however that work turns out.
            handler.postDelayed(periodicUpdate, millis);
            Intent alarmInt = new Intent(AlarmService.this, AlarmService.class);
            PendingIntent alarmSender = PendingIntent.getService(AlarmService.this, 0, alarmInt, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // When the alarm fires, the PendingIntent starts this service, which reaches
            // onStartCommand again and restarts the Handler loop there.
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, alarmSender);
            if (GlobalVars.isActivityVisible()) {
                Log.e("sync<>", "APP is visible, don't execute process to sync log events");
            } else {
                Log.e("sync<>", "APP is in background, starting process to sync log events");
                // A new task object is made on every tick, because an AsyncTask instance can run
                // only once.
                asyncSendLog asyn = new asyncSendLog();
                asyn.execute();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a notification must have a channel, so the channel is created
            // before the notification that uses it is built.
            NotificationChannel channel = new NotificationChannel("01", "Servicio en segundo plano", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, "01")
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            // Makes the service a foreground service, using notification id 1 on channel "01".
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start our repeating task
        handler.removeCallbacks(periodicUpdate);
        handler.post(periodicUpdate);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static, so the task holds no reference to the service; it uses only the shared
     * GlobalVars.db.
     */
    public static class asyncSendLog extends AsyncTask<Void, Void, Void> {
        private List<LogEvents> sentList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                JSONArray jsonArrayPairs = new JSONArray();
                List<LogEvents> list = CupboardFactory.cupboard().withDatabase(GlobalVars.db).query(LogEvents.class).list();
                // With no rows, no request is made and sentList stays null, so nothing is deleted.
                if (list.size() > 0) {
                    // The server base URL comes from the country of the last row, and every row in
                    // the batch is sent to it.
                    String logEvent = String.valueOf(list.get(list.size() - 1).getCountry());
                    String urlbyCountry = Utils.getUrlbyCountry(logEvent);
                    for (LogEvents item : list) {
                        jsonArrayPairs.put(item.getObjectLog());
                    }
                    JSONObject jsonObjectPairs = new JSONObject().put("events", jsonArrayPairs);
                    Log.e("sync<>", jsonObjectPairs.toString());
                    String url = String.format("%s/restAppMobile.aspx/registerApplicationLog", urlbyCountry);
                    Log.e("sync<>", "URL: " + url);
                    Log.e("sync<>", Utils.getJSONNectar(jsonObjectPairs, url).toString());
                    // Set only after the request call returns; on JSONException or
                    // NullPointerException it stays null and the rows are kept for a later tick.
                    sentList = list;
                } else {
                    Log.e("sync<>", "Log events are empty");
                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread; only the rows sent in this run are deleted.
            if (sentList != null) {
                for (LogEvents item : sentList) {
                    CupboardFactory.cupboard().withDatabase(GlobalVars.db).delete(item);
                }
            }
        }
    }
}
