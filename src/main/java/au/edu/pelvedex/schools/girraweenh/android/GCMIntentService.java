package au.edu.pelvedex.schools.girraweenh.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;

/**
 * Started by the push library's receiver: a new registration id goes to the school's server, and a
 * pushed message (a new TWIG is up) goes to displayMessage.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onRegistered(Context context, String registrationId) {
        register(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        CommonUtilities.displayMessage(context, intent.getStringExtra("message"));
    }

    /**
     * Posts the registration id to the school's server and records there that it has it, if the
     * answer is 200. Blocks, so it must not run on the main thread.
     */
    static void register(Context context, String regId) {
        try {
            int status = Jsoup.connect(CommonUtilities.SERVER_URL + "register").data("regId", regId)
                    .method(Connection.Method.POST).ignoreContentType(true).ignoreHttpErrors(true)
                    .execute().statusCode();
            if (status == 200) {
                GCMRegistrar.setRegisteredOnServer(context, true);
            } else {
                Log.e(CommonUtilities.TAG, "Server refused the registration: " + status);
            }
        } catch (IOException e) {
            Log.e(CommonUtilities.TAG, "Could not register with the server", e);
        }
    }
}
