// Stand-in for the application class of the OpenVPN core library, which no registry serves here:
// it readies the preferences store and gives the API server's address, a setting of the app.
package de.blinkt.openvpn.core;

import android.app.Application;

import com.b.a.a_2;

import pro.vpn_master.fast_free.hotspot_shield.R;

public class ICSOpenVPNApplication extends Application {
    private static ICSOpenVPNApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        a_2.init(this);
    }

    /** The API base URL (R.string.api_base_url). */
    public static String a() {
        return instance.getString(R.string.api_base_url);
    }
}
