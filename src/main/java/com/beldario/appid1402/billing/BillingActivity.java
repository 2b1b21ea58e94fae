/*
 * Hosts the purchase of the offline map item. onCreate logs an analytics event, creates a
 * BillingHelper that binds the billing service, schedules the owned-purchase check and shows the
 * purchase prompt. onActivityResult hands the buy flow's result back to that helper.
 */
package com.beldario.appid1402.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1402.helper.MyPreferencesManager;

public class BillingActivity extends Activity {

    /**
     * Created in onCreate; onActivityResult and onDestroy both dereference it, so they rely on
     * onCreate having run.
     */
    BillingHelper billingHelper;
    private final String TAG = "BillingActivity";
    private EasyTracker tracker;
    private MyPreferencesManager preferences;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used when starting the purchase flow
        if (requestCode == 1001) {
            billingHelper.handleActivityResult(resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = EasyTracker.getInstance(this);
        preferences = new MyPreferencesManager(this);
        tracker.send(MapBuilder.createEvent("billing activity", "loads", "loads", null).build());

        billingHelper = new BillingHelper(this, true);
        billingHelper.scheduleNetworkQuery();
        billingHelper.showPurchaseDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // service is non-null only after onServiceConnected has run, so the unbind is skipped when
        // no connection was delivered.
        if (billingHelper.service != null) {
            unbindService(billingHelper.serviceConnection);
        }
    }
}
