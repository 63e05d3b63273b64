// Stand-in for the OpenVPN core library's service interface, which no registry serves here; the
// service and its clients run in one process, so the binder is the interface itself.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {
    /** Stops the connection. */
    void b(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            // Any other binder gives null here, while the AIDL-generated Stub wraps it in a proxy.
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }
    }
}
