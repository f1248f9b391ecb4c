/*
 * Stand-in for Google Play's in-app billing v3 service interface (an AIDL interface of the Play
 * store app): only the calls the SDK makes. The store side that answers it lives in
 * stubs/host/stubs/store.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** Base of an in-process service; asInterface gives the binder back when it is one. */
    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder obj) {
            return (obj instanceof IInAppBillingService) ? (IInAppBillingService) obj : null;
        }
    }
}
