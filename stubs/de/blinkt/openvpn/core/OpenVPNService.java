// Stand-in for the OpenVPN core library's VPN service, which no registry serves here. The OpenVPN
// engine and its tunnel are not rebuilt: started for a profile, it reports a connection to the
// profile's first remote through VpnStatus; stopped through its binder, it reports the end and
// sends MainActivity.ACTION_DISCONNECT.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.IBinder;

import java.util.Locale;

import de.blinkt.openvpn.VpnProfile;
import pro.vpn_master.fast_free.hotspot_shield.R;
import vpn.master.MainActivity;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public void b(boolean replaceConnection) {
            if (VpnStatus.isVPNActive()) {
                VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess, ConnectionStatus.LEVEL_NOTCONNECTED);
                sendBroadcast(new Intent(MainActivity.ACTION_DISCONNECT));
            }
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null || profile.remotes.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String remote = profile.remotes.get(0);
        VpnStatus.updateStateString("CONNECTING", remote, R.string.state_connecting, ConnectionStatus.LEVEL_CONNECTING);
        // This reports connected at once with no tunnel or handshake, while the library reports
        // CONNECTED only once the OpenVPN process has finished connecting.
        VpnStatus.updateStateString("CONNECTED", remote, R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
        VpnStatus.setConnectedVPN(profile.getUUID().toString());
        return START_NOT_STICKY;
    }

    /** The byte count with its unit (B, kB, MB, GB), per second when speed is true. */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        // res is ignored here, while the library builds this text from string resources.
        String perSecond = speed ? "/s" : "";
        if (bytes < 1024) {
            return bytes + " B" + perSecond;
        }
        int exp = Math.min(3, (int) (Math.log(bytes) / Math.log(1024)));
        return String.format(Locale.getDefault(), "%.1f %sB%s", bytes / Math.pow(1024, exp), "kMG".charAt(exp - 1), perSecond);
    }
}
