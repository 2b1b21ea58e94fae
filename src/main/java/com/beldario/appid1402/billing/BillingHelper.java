/*
 * Wraps the in-app billing service for a single item. The constructor binds the service
 * asynchronously, checkOwnedPurchases asks it which items the user owns, startPurchase requests a
 * buy intent and launches it, and handleActivityResult reads the returned purchase data. The
 * premium flag and the "offline_map_access" preference (1 or 0) are the shared state: the
 * ownership check and a confirmed purchase write both, and the Buy buttons read the flag to choose
 * between the already-premium dialog and a new purchase. service stays null until the connection
 * arrives, and the ownership check is posted a second later.
 */
package com.beldario.appid1402.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1402.R;
import com.beldario.appid1402.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    final String TAG = "BillingHelper";
    Context context;
    /**
     * Null until onServiceConnected runs after the asynchronous bind, and null again after a
     * disconnect; startPurchase calls it directly, so a purchase needs the connection to exist.
     */
    public IInAppBillingService service;
    MyPreferencesManager preferences;
    /**
     * When true, the OK buttons of the error, already-premium and success dialogs and the prompt's
     * Cancel button finish the hosting activity, so context must then be an Activity.
     */
    boolean finishOnFailure = false;
    /**
     * Starts false and changes only in checkOwnedPurchases and after a matching purchase in
     * handleActivityResult; the saved preference is never read back into it.
     */
    boolean premium = false;
    String sku = "offline_map_access1402";

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BillingHelper.this.service = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public BillingHelper(Context context, boolean finishOnFailure) {
        this.context = context;
        this.finishOnFailure = finishOnFailure;

        preferences = new MyPreferencesManager(context);

        // setPackage makes the bind intent explicit; BIND_AUTO_CREATE starts the service if
        // needed, and the binder arrives later through serviceConnection.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    final void showAlreadyPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.you_already_premium));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnFailure) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Billing error!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnFailure) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    /**
     * The buy-intent request runs in the background and its outcome is reduced to failure, success
     * or already owned, which onPostExecute turns into a dialog on the main thread.
     */
    public final void startPurchase() {
        AsyncTask<Void, Void, Integer> billingTask = new AsyncTask<Void, Void, Integer>() {

            private int RESULT_FAILURE = 0;
            private int RESULT_SUCCESS = 1;
            private int RESULT_ALREADY_OWNED = 2;

            @Override
            protected Integer doInBackground(Void... voids) {
                Integer result;

                try {
                    // Arguments are billing API version 3, this package, the product id, the
                    // one-time item type and a developer payload.
                    Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(),
                            sku,
                            "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

                    // Response 0 carries a buy intent and 7 is treated as already owned; any other
                    // code, a RemoteException or a SendIntentException becomes RESULT_FAILURE.
                    int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (responseCode == 0) {
                        // The intent is launched with request code 1001, which
                        // BillingActivity.onActivityResult forwards to handleActivityResult;
                        // RESULT_SUCCESS only means the flow started, and the purchase itself is
                        // confirmed there.
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        result = RESULT_SUCCESS;
                    } else if (responseCode == 7){
                        result = RESULT_ALREADY_OWNED;
                    } else {
                        result = RESULT_FAILURE;
                    }
                } catch (RemoteException e) {
                    Log.d(TAG, "RemoteException");
                    result = RESULT_FAILURE;
                } catch (IntentSender.SendIntentException e) {
                    Log.d(TAG, "SendIntentException");
                    result = RESULT_FAILURE;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == RESULT_SUCCESS) {
                    Log.d(TAG, "Billing is success");
                } else if (result == RESULT_FAILURE) {
                    showErrorDialog();
                } else {
                    showAlreadyPremiumDialog();
                }
            }
        };

        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
        // so the thread pool is named explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            billingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            billingTask.execute();
        }
    }

    public void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getString(R.string.but_premium_you_will_get);

        // With the note, the message is the base text, ", ", the lowercased offline map text and
        // "."; without it, the base text and ".".
        if (needsLanguageNote()) {
            message += ", " + context.getString(R.string.map_offline_map).toLowerCase();
        }
        message += '.';
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (premium) {
                    showAlreadyPremiumDialog();
                } else {
                    startPurchase();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnFailure) {
                    ((Activity) context).finish();
                }
            }
        });
        // Back presses and outside touches do not dismiss the prompt, so the user leaves only
        // through Buy or Cancel.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Records the item only when resultCode is RESULT_OK, purchase data is present, parses as JSON
     * and its productId equals sku; a missing productId throws JSONException, and every failing
     * path shows the error dialog.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.d(TAG, "resultCode= " + resultCode);
        Log.d(TAG, "purchaseData= " + purchaseData);
        if (resultCode == Activity.RESULT_OK && purchaseData != null) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                Log.d(TAG, "jo= " + jo);
                String sku = jo.getString("productId");

                Log.d(TAG, "sku= " + sku);
                if (sku != null && sku.equals(this.sku)) {
                    preferences.saveIntPreferences("offline_map_access", 1);
                    premium = true;

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.now_you_have_premium));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishOnFailure) {
                                ((Activity) context).finish();
                            }
                        }
                    });
                    builder.show();
                } else {
                    showErrorDialog();
                }
            } catch (JSONException e) {
                showErrorDialog();
            }
        } else {
            showErrorDialog();
        }
    }

    /**
     * Sets 1 and true on the first owned entry matching sku, and 0 and false when the response is
     * OK without a match. A null service, a non-zero response or a RemoteException writes nothing
     * and returns the previous premium value.
     */
    public boolean checkOwnedPurchases(AlertDialog dialogAlreadyExist) {
        try {
            if (service != null) {
                Bundle ownedItems = service.getPurchases(3, context.getPackageName(),
                        "inapp", null);
                Log.d(TAG, "ownedItems= " + ownedItems);

                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String sku = ownedSkus.get(i);
                        Log.d(TAG, "sku= " + sku);
                        if (sku != null && sku.equals(this.sku)) {
                            preferences.saveIntPreferences("offline_map_access", 1);
                            premium = true;
                            Log.d(TAG, "User is premium");

                            // The scheduled check passes null, so only direct callers get their
                            // dialog dismissed on a match.
                            if (dialogAlreadyExist != null && dialogAlreadyExist.isShowing()) {
                                dialogAlreadyExist.dismiss();
                            }
                            return premium;
                        }
                    }

                    Log.d(TAG, "User isn't premium");
                    preferences.saveIntPreferences("offline_map_access", 0);
                    premium = false;
                }
            }
        } catch (RemoteException e) {
        }

        return premium;
    }

    public void onBuyClicked() {
        if (premium) {
            showAlreadyPremiumDialog();
        } else {
            startPurchase();
        }
    }

    /**
     * True when is_offline_map_paid is anything but "0" and the language stored under
     * start_default_language differs from the current locale's language; for example, paid "1",
     * stored "en" and device "de" gives true.
     */
    public boolean needsLanguageNote() {
        String isOfflineMapPaid = preferences.loadStringPreferences("is_offline_map_paid");
        String startLanguage =preferences.loadStringPreferences("start_default_language");
        String nowLanguage = Locale.getDefault().getLanguage();

        return !isOfflineMapPaid.equals("0") && !startLanguage.equals(nowLanguage);
    }

    public void scheduleNetworkQuery() {
        Log.d(TAG, "makeNetworkQuery");
        // new Handler() posts to the calling thread's looper; the one-second delay gives the
        // asynchronous bind time to set service, since checkOwnedPurchases skips the query while
        // it is null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkOwnedPurchases(null);
            }
        }, 1000);
    }
}
