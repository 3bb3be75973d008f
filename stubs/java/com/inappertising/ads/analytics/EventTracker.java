// Stand-in for the ad SDK's event tracker, which is not rebuilt here: it logs each event.
package com.inappertising.ads.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EventTracker {
    private static final String TAG = "EventTracker";

    public enum Event { CONVERSION }

    public static EventTracker getInstance(Context context) {
        return new EventTracker();
    }

    public void sendEvent(Event event, Map<String, String> params) {
        Log.d(TAG, "sendEvent " + event + " " + params);
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getLocalClassName());
    }
}
