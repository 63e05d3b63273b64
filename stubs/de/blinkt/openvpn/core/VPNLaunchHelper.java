// Stand-in for the OpenVPN core library's launcher, which no registry serves here.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    /** Starts OpenVPNService for the profile, which ProfileManager keeps. */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        context.startService(new Intent(context, OpenVPNService.class)
                .putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUID().toString()));
    }
}
