package torrotro.combustible.utils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

import torrotro.combustible.models.Mobile;

/**
 * Receives the device's push token. The token is kept in the Mobile row, from which ActivityMain
 * registers the device with the server.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    public void sendRegistrationToServer(String token) {
        List<Mobile> mobiles = GlobalVars.appDatabase.mobileDao().getAll();
        if (mobiles.isEmpty()) {
            Mobile mobile = new Mobile();
            mobile.registrationId = token;
            GlobalVars.appDatabase.mobileDao().insert(mobile);
        } else {
            Mobile mobile = mobiles.get(0);
            mobile.registrationId = token;
            GlobalVars.appDatabase.mobileDao().updateMobile(mobile);
        }
    }
}
