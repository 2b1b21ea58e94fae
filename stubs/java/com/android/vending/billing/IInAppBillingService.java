// Stand-in for the Google Play In-app Billing v3 interface (IInAppBillingService.aidl, which ships
// with no jar on Maven Central). With no store behind it, it answers as a store where nothing was
// bought and buying never completes: getPurchases lists no items and getBuyIntent answers
// BILLING_UNAVAILABLE (3). A test changes the answers with Stub.setDefaultImpl or by binding its
// own Stub.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        private static IInAppBillingService defaultImpl;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder the platform handed over: a local Stub as it is, anything
         * else (no store on this host) as the store that answers unpaid.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            // A null binder gives a Proxy here; the generated AIDL code returns null for it.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static boolean setDefaultImpl(IInAppBillingService impl) {
            defaultImpl = impl;
            return true;
        }

        public static IInAppBillingService getDefaultImpl() {
            return defaultImpl;
        }

        /**
         * The binder is never called; a generated Proxy sends every call through it.
         */
        private static class Proxy implements IInAppBillingService {

            private static final int BILLING_RESPONSE_RESULT_OK = 0;
            private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) throws RemoteException {
                if (defaultImpl != null) {
                    return defaultImpl.getBuyIntent(apiVersion, packageName, sku, type,
                            developerPayload);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
                return bundle;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                    String continuationToken) throws RemoteException {
                if (defaultImpl != null) {
                    return defaultImpl.getPurchases(apiVersion, packageName, type,
                            continuationToken);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return bundle;
            }
        }
    }
}
