package com.beldario.appid1402.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.beldario.appid1402.database.MainMenu;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/** What the device holds besides the app: the guide database as the start screen installs it, and other apps. */
final class Device {

    private Device() {
    }

    /** Copies the bundled guide database into place, as StartActivity.prepareDatabase does. */
    static void installGuideDatabase() {
        MainMenu menu = new MainMenu(RuntimeEnvironment.getApplication(), "main.sqlite");
        menu.copyDatabaseFromAsset();
        menu.closeDatabase();
    }

    /** A browser/store, a dialler and a mail app, so that links, market, tel: and mailto: intents resolve. */
    static void installOtherApps() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Main");
        pm.addActivityIfNotPresent(other);
        pm.addIntentFilterForActivity(other, filter(Intent.ACTION_VIEW, "http", "https", "market"));
        pm.addIntentFilterForActivity(other, filter(Intent.ACTION_CALL, "tel"));
        pm.addIntentFilterForActivity(other, filter(Intent.ACTION_SENDTO, "mailto"));
    }

    private static IntentFilter filter(String action, String... schemes) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    /** Idles the main looper until done (real threads and HTTP run meanwhile), at most 10 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
