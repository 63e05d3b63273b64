// Stand-in for the OpenVPN core library's profile, which no registry serves here: the fields the
// app sets, the remote servers a config names, and the check that a profile can be used.
package de.blinkt.openvpn;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import pro.vpn_master.fast_free.hotspot_shield.R;

public class VpnProfile {
    /** The profile's name. */
    public String e;
    /** The package that made the profile. */
    public String ae;
    /** The user name. */
    public String C;
    /** The password. */
    public String B;
    /** The package names of the profile's app list. */
    public HashSet<String> ab = new HashSet<>();
    /** The remote servers, each "host port protocol". */
    public final List<String> remotes = new ArrayList<>();
    private final UUID uuid = UUID.randomUUID();

    public UUID getUUID() {
        return uuid;
    }

    /** R.string.no_error_found when the profile can be used, else the string that says why not. */
    public int checkProfile(Context context) {
        // Only an empty remote list fails here, while the library's check also covers keys,
        // certificates and other settings.
        return remotes.isEmpty() ? R.string.no_remote_defined : R.string.no_error_found;
    }
}
