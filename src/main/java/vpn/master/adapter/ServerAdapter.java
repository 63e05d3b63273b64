/*
 * Builds ListView rows from a server list that also holds ad placeholders. Server rows show flag,
 * name and premium badge, and are highlighted when their ip matches the selected one; placeholder
 * rows take one of the native ads. Two view types stop a recycled ad view from reaching a server
 * row. Disabled placeholder rows make taps land only on servers. Both lists are held by reference,
 * so changes to them appear after notifyDataSetChanged.
 */
package vpn.master.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.haipq.android.flagkit.FlagImageView;

import java.util.List;

import pro.vpn_master.fast_free.hotspot_shield.R;
import vpn.master.model.Server;

/**
 * The server list's rows over MainActivity's own lists: a row a server, and for each ad
 * placeholder one of the loaded native ads (an empty row while none has loaded).
 */
public class ServerAdapter extends BaseAdapter {
    private final Context context;
    private final List<Server> servers;
    private final List<UnifiedNativeAd> nativeAds;
    /**
     * A null value highlights nothing, since a row whose ip is null is never selected.
     */
    private String selectedIp;

    public ServerAdapter(Context context, List<Server> servers, List<UnifiedNativeAd> nativeAds) {
        this.context = context;
        this.servers = servers;
        this.nativeAds = nativeAds;
    }

    /**
     * Redraws every row so the old highlight clears and the new one shows.
     */
    public void setSelectedIp(String ip) {
        selectedIp = ip;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Server getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getViewTypeCount: 0 for servers and 1 for placeholders, so the
        // convertView given for a server is always a server row.
        return getItem(position).isAd() ? 1 : 0;
    }

    /** Ad rows are not enabled, so a tap on the list always gives a server. */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isAd();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Server server = getItem(position);
        if (server.isAd()) {
            return getAdView(position, parent);
        }
        // A recycled row is refilled field by field, background and badge included, so nothing
        // carries over from the server it showed before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.server_item, parent, false);
        ((FlagImageView) row.findViewById(R.id.flag)).setCountryCode(server.getCountryCode());
        ((TextView) row.findViewById(R.id.country)).setText(server.getCountryName());
        row.findViewById(R.id.vip_server_state).setVisibility(server.isPremium() ? View.VISIBLE : View.GONE);
        row.setSelected(server.getIp() != null && server.getIp().equals(selectedIp));
        row.setBackgroundColor(row.isSelected() ? context.getResources().getColor(R.color.lighter_grey) : Color.TRANSPARENT);
        return row;
    }

    /** The n-th ad row shows the n-th loaded ad, going round when there are fewer ads. */
    private View getAdView(int position, ViewGroup parent) {
        // Until an ad loads, an empty frame holds the slot.
        if (nativeAds.isEmpty()) {
            return new FrameLayout(context);
        }
        // slot counts the placeholders above this position: with placeholders at 3 and 7, position
        // 7 gets slot 1, and with one loaded ad, 1 % 1 picks ad 0.
        int slot = 0;
        for (int i = 0; i < position; i++) {
            if (servers.get(i).isAd()) {
                slot++;
            }
        }
        UnifiedNativeAd nativeAd = nativeAds.get(slot % nativeAds.size());
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.ad_unified, parent, false);
        // The headline view is registered and filled before setNativeAd, so the ad is bound with
        // its asset already in place.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.setNativeAd(nativeAd);
        return adView;
    }
}
