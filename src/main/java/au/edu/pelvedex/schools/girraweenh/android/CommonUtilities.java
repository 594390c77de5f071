package au.edu.pelvedex.schools.girraweenh.android;

import android.content.Context;
import android.content.Intent;

/**
 * DISPLAY_MESSAGE_ACTION and EXTRA_MESSAGE form the broadcast contract between displayMessage and
 * its receivers.
 */
public final class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Base URL of the server.
     */
    static final String SERVER_URL = "http://school-server.example/";
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GHS_GCM";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "au.edu.pelvedex.schools.girraweenh.android.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for DISPLAY_MESSAGE_ACTION gets the broadcast and must read the
        // text under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
