/*
 * Base for the app's screens, giving subclasses three ways to move on: open the cleaner offer
 * screen, open the full-screen video player, or save a package name and open its store page.
 */
package com.sydador.uralyuvelir.jd.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public void showInterstitial() {
        startActivity(new Intent(this, FullScreenCleanerActivity.class));
    }

    public void launchVideo() {
        startActivity(new Intent(this, FullScreenPlayerActivity.class));
    }

    public void openMarket(String packageName) {
        SharedPreferencesFile.setPackageNameInstallOffer(packageName);
        // The market: scheme is handled by a store app; if none is installed, startActivity throws
        // ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
