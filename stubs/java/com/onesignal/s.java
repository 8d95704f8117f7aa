/*
 * Stand-in for the push SDK's entry class as the app calls it (the push SDK is not served). It keeps
 * the settings and the notification-opened handler that AppController registers; the push service's
 * part hands an opened notification to that handler through notificationOpened().
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class s {

    /** Receives an opened notification: message, additional data, and whether the app was active. */
    public interface e {
        void a(String message, JSONObject additionalData, boolean isActive);
    }

    /** The set-up chain that s.a(context) begins. */
    public static class Builder {
        private final Context context;
        private e openedHandler;
        private boolean autoPromptLocation;

        Builder(Context context) {
            this.context = context;
        }

        /** Sets the handler for opened notifications. */
        public Builder a(e handler) {
            openedHandler = handler;
            return this;
        }

        /** Sets whether the SDK may prompt for the location. */
        public Builder a(boolean promptLocation) {
            autoPromptLocation = promptLocation;
            return this;
        }

        /** Ends the set-up: the handler and settings take effect. */
        public void a() {
            handler = openedHandler;
            Log.i("PushStandIn", "Initialized for " + context.getPackageName()
                    + ", location prompt " + autoPromptLocation);
        }
    }

    private static e handler;

    public static Builder a(Context context) {
        return new Builder(context);
    }

    /*
     * b, c and d are settings the app turns on or off at start. The stand-in has no push channel
     * that they would change, so it records them in the log.
     */
    public static void b(boolean enable) {
        Log.i("PushStandIn", "setting b = " + enable);
    }

    public static void c(boolean enable) {
        Log.i("PushStandIn", "setting c = " + enable);
    }

    public static void d(boolean enable) {
        Log.i("PushStandIn", "setting d = " + enable);
    }

    /**
     * The push service's part: a notification that the user opened is handed to the registered
     * handler. Returns false when no handler is registered yet.
     */
    public static boolean notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (handler == null) {
            return false;
        }
        handler.a(message, additionalData, isActive);
        return true;
    }
}
