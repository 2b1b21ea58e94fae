/*
 * Robolectric tests of the premium screen. Each test reaches BillingActivity the way a user does,
 * through the last item of the settings drawer, and lets the owned-purchases check run. It then
 * drives the dialogs with the OfflineMaps helpers and reads the "offline_map_access" int
 * preference to see what the check or the purchase saved. One test installs no billing
 * implementation and expects the flag at 0 and a billing error that closes the screen. The other
 * installs its own IInAppBillingService.Stub default and grows that store's owned list after a
 * purchase, so a second visit finds the item owned.
 */
package com.beldario.appid1402.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1402.R;
import com.beldario.appid1402.billing.BillingActivity;
import com.beldario.appid1402.helper.MyPreferencesManager;
import com.beldario.appid1402.preferences.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @Before
    public void setUp() throws Exception {
        // OfflineMaps.setUp starts the stub server, installs the download host and guide database,
        // and copies the config's string values into preferences, all before any activity is
        // built.
        OfflineMaps.setUp();
    }

    @After
    public void tearDown() {
        // The default implementation is static state on the Stub class, so without this reset a
        // store installed by one test would keep answering billing calls in every later test.
        IInAppBillingService.Stub.setDefaultImpl(null);
    }

    /** The drawer's last item, "Disable advertising", opens the premium screen. */
    private BillingActivity openPremium() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView drawer = (ListView) settings.findViewById(R.id.left_drawer);
        // The position is the count minus one; with six entries it is 5, so an item added after
        // "Disable advertising" would change which screen this opens.
        int last = drawer.getCount() - 1;
        // performItemClick needs a row view, so the adapter is asked to build one for that
        // position rather than taking a laid-out child of the list.
        drawer.performItemClick(drawer.getAdapter().getView(last, null, drawer), last, 0);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is the one used to build the billing activity, so any extras the
        // drawer set reach it as in a real launch.
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        // Advancing the main looper's clock by a second runs delayed work, so callers see the
        // preference already written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the owned-purchases check
        return activity;
    }

    @Test
    public void premiumStaysOffWithTheStandInStore() throws Exception {
        MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
        // Seeding 1 shows that the later 0 is written by the check and is not the preference's
        // default.
        prefs.saveIntPreferences("offline_map_access", 1); // an old value: the check sets what the store says
        BillingActivity activity = openPremium();
        assertEquals(0, prefs.loadIntPreferences("offline_map_access"));

        // The premium dialog's message is the you-will-get string with a full stop appended; its
        // positive button starts the purchase.
        OfflineMaps.pressDialogButton(activity.getString(R.string.but_premium_you_will_get) + ".", DialogInterface.BUTTON_POSITIVE);
        // The error arrives after billing work, so the loop idles until the newest alert dialog is
        // showing with exactly "Billing error!".
        OfflineMaps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Billing error!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        OfflineMaps.pressDialogButton("Billing error!", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, prefs.loadIntPreferences("offline_map_access"));
    }

    @Test
    public void premiumIsOnOnlyThroughTheTestsOwnStore() throws Exception {
        // The same list object is handed to getPurchases below, so adding to it later changes what
        // the next purchase check sees; it serves as both item and data list.
        final ArrayList<String> owned = new ArrayList<String>();
        IInAppBillingService.Stub.setDefaultImpl(new IInAppBillingService.Stub() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle buy = new Bundle();
                buy.putInt("RESPONSE_CODE", 0);
                // The buy intent wraps an action the test made up, with the sku as an extra; the
                // activity only launches it for a result, and the shadow records that request.
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent("store.purchase").putExtra("sku", sku), 0));
                return buy;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle bundle = new Bundle();
                // Code 0 marks success; with the list still empty the first check finds nothing
                // owned, hence the 0 asserted after opening.
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
                return bundle;
            }
        });
        MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
        final BillingActivity buying = openPremium();
        assertEquals(0, prefs.loadIntPreferences("offline_map_access"));

        // A null message skips the text check, so the premium dialog's positive button is pressed
        // whatever it says.
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_POSITIVE); // Buy
        OfflineMaps.waitFor(() -> shadowOf(buying).getLastIntentSenderRequest() != null);
        // 1001 is the request code the purchase launch used; the result delivered below carries
        // the same code so the activity matches it.
        assertEquals(1001, shadowOf(buying).getLastIntentSenderRequest().requestCode);
        // the store's purchase screen answers: bought
        owned.add("offline_map_access1402");
        // The sku is added to the owned list before the result arrives, and the result's productId
        // names that same sku, so the store and the purchase data agree.
        shadowOf(buying).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"offline_map_access1402\"}"));
        OfflineMaps.pressDialogButton(buying.getString(R.string.now_you_have_premium), DialogInterface.BUTTON_POSITIVE);
        // Only after the success dialog is confirmed is the flag read, and it must be 1.
        assertEquals(1, prefs.loadIntPreferences("offline_map_access"));

        // A new settings and billing activity are built; the check now finds the sku owned and
        // keeps 1, and Buy leads to the already-premium dialog, whose confirmation finishes the
        // screen.
        BillingActivity activity = openPremium(); // later: the store lists it as owned
        assertEquals(1, prefs.loadIntPreferences("offline_map_access"));
        OfflineMaps.pressDialogButton(null, DialogInterface.BUTTON_POSITIVE); // Buy
        OfflineMaps.pressDialogButton(activity.getString(R.string.you_already_premium), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
