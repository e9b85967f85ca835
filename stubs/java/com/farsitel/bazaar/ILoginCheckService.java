// Stand-in for the store's login-check service interface (AIDL-style, not served by any registry).
// The store app provides the service; only the in-process binder path is given here.
package com.farsitel.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILoginCheckService extends IInterface {

    boolean isLoggedIn() throws RemoteException;

    abstract class Stub extends Binder implements ILoginCheckService {

        private static final String DESCRIPTOR = "com.farsitel.bazaar.ILoginCheckService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILoginCheckService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILoginCheckService ? (ILoginCheckService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
