/*
 * Stand-in for Google Play's in-app billing v2 service interface (an AIDL interface of the Play
 * store app): only the call the SDK makes. The store side that answers it lives in
 * stubs/host/stubs/store.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {
    Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

    /** Base of an in-process service; asInterface gives the binder back when it is one. */
    abstract class Stub extends Binder implements IMarketBillingService {
        public static IMarketBillingService asInterface(IBinder obj) {
            return (obj instanceof IMarketBillingService) ? (IMarketBillingService) obj : null;
        }
    }
}
