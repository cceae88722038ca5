package com.landeza.pda_plugin_4_flutter.sources.tc25;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Talks to the device's DataWedge service by broadcasts. */
public class DataWedgeInterface {

    public static void sendDataWedgeIntentWithExtra(Context context, String action, String extraKey, Bundle extras) {
        Intent dwIntent = new Intent(action);
        dwIntent.putExtra(extraKey, extras);
        context.sendBroadcast(dwIntent);
    }

    public static void sendDataWedgeIntentWithExtra(Context context, String action, String extraKey, String extraValue) {
        Intent dwIntent = new Intent(action);
        dwIntent.putExtra(extraKey, extraValue);
        context.sendBroadcast(dwIntent);
    }

    /** Posted on the event bus when DataWedge names the active profile. */
    public static class MessageEvent {
        public final String activeProfile;

        public MessageEvent(String activeProfile) {
            this.activeProfile = activeProfile;
        }
    }
}
