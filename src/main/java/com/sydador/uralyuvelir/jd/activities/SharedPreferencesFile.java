/*
 * Stores a start counter, an ad-type toggle flag and an install-offer package name in a private
 * preferences file named after this class. The constructor assigns a static SharedPreferences, so
 * the static accessors work only after some instance has been constructed, and all instances share
 * one file. Each setter writes synchronously with commit.
 */
package com.sydador.uralyuvelir.jd.activities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesFile {

    /**
     * Replaced by every construction; all instances read and write through the latest one.
     */
    static SharedPreferences sPref;
    private static final String APP_SHARED_PREFS = SharedPreferencesFile.class.getSimpleName();
    private static final String PACKAGE_NAME_INSTALL_OFFER = "package_name_install_offer";
    private static final String FLAG_ADVERTISING = "flag_advertising";
    private static final String COUNT_START = "count_start";

    public static String getPackageNameInstallOffer() {
        return sPref.getString(PACKAGE_NAME_INSTALL_OFFER, "");
    }

    public static void setPackageNameInstallOffer(String value) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(PACKAGE_NAME_INSTALL_OFFER, value);
        ed.commit();
    }

    public Boolean getFlagAdvertising() {
        return sPref.getBoolean(FLAG_ADVERTISING, false);
    }

    public void setFlagAdvertising(Boolean flag) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(FLAG_ADVERTISING, flag);
        ed.commit();
    }

    public int getCountStart() {
        // Returns 0 before the first write, which trackEvents treats as the first start.
        return sPref.getInt(COUNT_START, 0);
    }

    public void setCountStart(int count) {
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(COUNT_START, count);
        ed.commit();
    }

    public SharedPreferencesFile(Context context) {
        sPref = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
    }
}
