// Stand-in for the OpenVPN core library's status hub, which no registry serves here: it keeps the
// last state and the listeners, and tells them of state changes and of traffic.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {
    private static final String TAG = "VpnStatus";
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    public interface StateListener {
        void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    public static void addStateListener(StateListener listener) {
        // Adding does not replay the last state here, and a listener added twice is told twice,
        // while the library skips duplicates and sends a new listener the current state at once.
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addByteCountListener(ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized void updateStateString(String state, String message, int resId, ConnectionStatus level) {
        if (level == ConnectionStatus.LEVEL_CONNECTING) {
            lastIn = 0;
            lastOut = 0;
        }
        lastState = state;
        lastLevel = level;
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, resId, level);
        }
    }

    public static void setConnectedVPN(String uuid) {
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    /** The totals the engine reports; the listeners also get the differences since the last report. */
    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in - lastIn;
        long diffOut = out - lastOut;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    /** True from the start of a connection attempt until it stops. */
    public static boolean isVPNActive() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTING || lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    /** The last state's name. */
    public static String b() {
        return lastState;
    }

    public static void logError(int resId) {
        // This only writes to logcat, while the library also keeps the entry in its in-app log for
        // its log listeners.
        Log.e(TAG, "error, string resource " + resId);
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
