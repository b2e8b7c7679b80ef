package torrotro.combustible.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    // This method is called when the BroadcastReceiver is receiving an Intent broadcast.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs at error level; it starts no service and schedules nothing.
        Log.e("AutoStart", "Alarm Service started");
    }
}
