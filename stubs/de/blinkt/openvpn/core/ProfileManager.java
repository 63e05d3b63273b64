// Stand-in for the OpenVPN core library's profile store, which no registry serves here: it keeps
// the profile to use, and the one being connected, in memory.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static VpnProfile profile;
    private static VpnProfile connectedProfile;

    /** Keeps the profile as the one to use. */
    public static void b(Context context, VpnProfile vpnProfile) {
        // This replaces any earlier profile, so get finds only the latest one, while the library
        // keeps many profiles and saves them.
        profile = vpnProfile;
    }

    /** Records the profile as the one being connected. */
    public static void e(Context context, VpnProfile vpnProfile) {
        connectedProfile = vpnProfile;
    }

    /** Records that no profile is connected any more. */
    public static void b(Context context) {
        connectedProfile = null;
    }

    /** The kept profile with that UUID, or null. */
    static VpnProfile get(String uuid) {
        return profile != null && profile.getUUID().toString().equals(uuid) ? profile : null;
    }
}
