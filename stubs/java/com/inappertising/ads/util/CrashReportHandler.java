// Stand-in for the ad SDK's crash reporter, which is not rebuilt here: it logs the call.
package com.inappertising.ads.util;

import android.content.Context;
import android.util.Log;

public class CrashReportHandler {

    public static void attach(Context context) {
        Log.d("CrashReportHandler", "attach");
    }
}
