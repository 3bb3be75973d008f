/*
 * Resolves the app's launcher activity from the package manager, then drives it through create,
 * start, resume and visible. It then prints the toolbar title, the WebView's last loaded URL and
 * each menu title. There are no assertions, but a launcher layout without R.id.my_awesome_toolbar
 * or R.id.wv makes findViewById return null, and the prints then throw.
 */
package com.sydador.uralyuvelir.jd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity has a launcher entry, which
        // makes the next line throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the views are laid out as the launcher would show
        // them.
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();

        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        System.out.println(launcher.getName() + ": " + toolbar.getTitle());
        System.out.println("WebView: " + shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadedUrl());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu:    " + menu.getItem(i).getTitle());
        }
    }
}
