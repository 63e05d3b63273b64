/*
 * Runs the main VPN screen. It fetches a server list through Retrofit, lets the user pick a server
 * in a dialog, fetches that server's OpenVPN config, turns it into a VpnProfile, asks for VPN
 * permission and starts OpenVPN through VPNLaunchHelper. VpnStatus listeners and a disconnect
 * broadcast feed back into updateButtons, which switches between three button layouts, while a
 * one-second Timer redraws the elapsed connection time. Native, interstitial and rewarded ads are
 * loaded at start and requested again after failures or closes; premium servers need a watched
 * rewarded ad before connecting. The service binding made in onResume is released in onPause, and
 * the receiver and listeners registered in onCreate are removed in onDestroy.
 */
package vpn.master;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.haipq.android.flagkit.FlagImageView;

import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ICSOpenVPNApplication;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.VpnProfile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pro.vpn_master.fast_free.hotspot_shield.R;
import vpn.master.Native.App;
import vpn.master.adapter.ServerAdapter;
import vpn.master.api.ApiService;
import vpn.master.model.Server;
import vpn.master.model.ServerListResponse;
import vpn.master.network.ApiClient;
import vpn.master.utils.AppUtils;
import com.b.a.a_2;

public class MainActivity extends AppCompatActivity {
    /**
     * Intent action that disconnectReceiver is registered for in onCreate; any broadcast with this
     * action switches the screen to the disconnected layout and stops the elapsed-time timer.
     */
    public static String ACTION_DISCONNECT = "vpn.master.disconnect";
    Dialog shareDialog;
    ListView serversList;
    /**
     * Handed to ServerAdapter by reference in createServersDialog, so loadServers clears and
     * refills this same list rather than replacing it. It holds real servers mixed with ad
     * placeholder entries marked with setAd(true), so its indices differ from those of the raw
     * response list.
     */
    List<Server> servers;
    ServerAdapter serverAdapter;
    ProgressBar serverProgressBar;
    FlagImageView flag;
    FlagImageView flagState;
    /**
     * Set by selectServer, then replaced in onConnectClicked by the server object from the
     * getServer response; null until a server is chosen, which onConnectClicked checks before
     * connecting.
     */
    Server selectedServer;
    /**
     * Profile built in onConnectClicked and read by onActivityResult after the permission step, so
     * it must be assigned before prepareVpnPermission runs.
     */
    VpnProfile vpnProfile;
    RewardedAdLoadCallback rewardedLoadCallback;
    RelativeLayout smallAdContainer;
    AdLoader smallAdLoader;
    AdLoader serverListAdLoader;
    AdLoader dialogAdLoader;
    /**
     * Native ads from the small and server-list loaders; the same list is given to ServerAdapter,
     * which is notified after each add.
     */
    List<UnifiedNativeAd> nativeAds;
    Dialog disconnectDialog;
    private RewardedAd rewardedAd;
    private Timer timer;
    /**
     * Binder interface to OpenVPNService, set when the binding made in onResume connects and set
     * back to null on disconnect, so every use checks it for null first.
     */
    private IOpenVPNServiceInternal vpnService;
    private InterstitialAd interstitialAd;
    /**
     * Refreshed from getIntent() in onCreate and onResume; loadServers reads and resets its
     * auto_connect extra.
     */
    private Intent launchIntent;
    private SwipeRefreshLayout swipeRefresh;
    TextView uploadBandwidth;
    TextView downloadBandwidth;
    TextView countryText;
    TextView privacyPolicyText;
    TextView connectedIp;
    TextView connectTimerText;
    LinearLayout serversButton;
    LinearLayout connectedContent;
    LinearLayout disconnectedContent;
    ImageButton speedTestButton;
    ImageButton connectButton;
    ImageButton disconnectButton;
    ImageButton disabledButton;
    ImageView vipIcon;
    Dialog serversDialog;
    Dialog rateDialog;
    /**
     * Epoch milliseconds at which the VPN reported connected, or 0 when it is not connected;
     * updateConnectTimer draws nothing while it is 0.
     */
    long connectTime = 0;
    /**
     * Stays true only during the first server load: any later load finds servers already filled
     * and clears it, so a refresh no longer selects the first sorted server.
     */
    boolean autoSelectFirst = true;
    boolean pendingConnect = false;
    /**
     * Set by onUserEarnedReward so the second pass through onConnectClicked, started by
     * performClick, skips the rewarded ad; that pass sets it back to false, so each premium
     * connect needs a new reward.
     */
    boolean rewardGranted = false;



    /**
     * Receives byte counts from VpnStatus and hands them to the activity on the UI thread,
     * reordering the arguments to (diffOut, out, diffIn, in) as updateTraffic expects.
     */
    VpnStatus.ByteCountListener statusListener = new VpnStatus.ByteCountListener() {
        @Override
        public void updateByteCount(long inBytes, long outBytes, long diffInBytes, long diffOutBytes) {
            runOnUiThread(() -> updateTraffic(diffOutBytes, outBytes, diffInBytes, inBytes));
        }

        // The qualified MainActivity.this call is needed because an unqualified updateTraffic
        // inside this anonymous class would resolve to this helper itself and recurse.
        private void updateTraffic(long diffOutBytes, long outBytes, long diffInBytes, long inBytes) {
            MainActivity.this.updateTraffic(diffOutBytes, outBytes, diffInBytes, inBytes);
        }
    };


    /**
     * Keeps the button layout in step with VPN state changes reported by VpnStatus and records
     * when a connection is made.
     */
    VpnStatus.StateListener stateListener = new VpnStatus.StateListener() {
        @Override
        public void setConnectedVPN(String fileName) {
            // The connect time is set through the UI thread while the timer starts at once on the
            // calling thread; if the first tick runs before the posted update, it sees connectTime
            // still 0 and draws nothing.
            runOnUiThread(() -> recordConnectTime());
            startTimer();
        }

        @Override
        public void updateState(String status, String laststatemsg, int resid, ConnectionStatus level) {

            // A status of "CONNECTED" posts the connected layout; refreshButtons is then posted
            // for every update, including this one, and since posts run in order its isVPNActive
            // check decides the final layout.
            if (status.equals("CONNECTED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateButtons(ButtonState.show_start_button);
                    }
                });
            }
            runOnUiThread(() -> refreshButtons());
        }

        private void recordConnectTime() {
            MainActivity.this.connectTime = System.currentTimeMillis();
            // The same key is read back with a_2.b in onCreate, which restores connectTime when
            // the activity starts while the VPN is already active.
            a_2.a("connect_time", connectTime);
        }

        // When the VPN is not active, connectTime is zeroed so the timer stops redrawing the
        // elapsed time even if the Timer is still running.
        private void refreshButtons() {
            if (VpnStatus.isVPNActive()) {
                updateButtons(ButtonState.show_start_button);
            } else {
                connectTime = 0;
                updateButtons(ButtonState.show_stop_button);
            }
        }
    };
    /**
     * Tracks the binding to OpenVPNService made in onResume; vpnService is only usable between
     * these two callbacks.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            vpnService = null;
        }
    };
    /**
     * Creates a fresh RewardedAd and loads it. It runs from onCreate and again from
     * onRewardedAdClosed, so every close of a shown ad leads to a new RewardedAd object and a new
     * load.
     */
    public void loadRewardedAd(){

        Log.i("731my:reward", "createAndLoadRewardedAd");

        rewardedAd = new RewardedAd(this,
                App.getRewardedAdUnit());
        rewardedLoadCallback = new RewardedAdLoadCallback() {



            @Override
            public void onRewardedAdLoaded() {
                Log.i("731my:reward", "onRewardedAdLoaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError errorCode) {
                Log.i("731my:reward","onRewardedAdFailedToLoad");
                // A failed load is retried on the same RewardedAd every 3000 ms with the same
                // callback, with no limit on attempts.
                new Handler().postDelayed(() -> reload(), 3000);
            }

            private void reload() {
                rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedLoadCallback);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), rewardedLoadCallback);
    }




    /**
     * Returns false when there is no active network; the failure path of loadServers uses it to
     * choose between an offline toast and a delayed retry.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /**
     * Handles ACTION_DISCONNECT broadcasts; the UI changes are posted to the UI thread because
     * views may only be touched there.
     */
    BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(() -> onDisconnected());
        }

        private void onDisconnected() {
            showStopState();
            stopTimer();
        }
    };

    /**
     * Called once per second by the timer; skips drawing while connectTime is 0, so the last shown
     * value stays on screen after a disconnect.
     */
    private void updateConnectTimer() {
        if (connectTime > 0) {
            connectTimerText.setText(formatElapsed(connectTime));
        }
    }

    /**
     * Pull-to-refresh goes through the 500 ms delayed load rather than loading at once.
     */
    private void onSwipeRefresh() {
        loadServersDelayed();
    }

    /**
     * Starts all four ad requests; serverListAdLoader asks for up to 5 native ads in one request,
     * the others for one ad each. It runs from a Handler post in onCreate, after every loader and
     * the interstitial have been built.
     */
    private void loadAds() {
        serverListAdLoader.loadAds(new AdRequest.Builder().build(), 5);
        smallAdLoader.loadAd(new AdRequest.Builder().build());
        interstitialAd.loadAd(new AdRequest.Builder().build());
        dialogAdLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Only stops the refresh spinner; a load still in flight keeps running and will update the
     * list when it returns.
     */
    private void onServersDialogDismissed(DialogInterface dialog) {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Passes true to a_2.a under "has_shared" as soon as the chooser starts, whether or not a
     * share is finished; onConnectClicked and onDisconnectConfirmed check that key before offering
     * the share dialog again.
     */
    private void shareApp(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_app_text), getString(R.string.app)));
        startActivity(Intent.createChooser(shareIntent, "Share VPN Master"));
        a_2.a("has_shared", true);
        hideShareDialog();
    }

    /**
     * Each ad from dialogAdLoader replaces whatever the placeholder holds; an ad that arrives
     * while the loader still reports loading is dropped.
     */
    private void showDisconnectAd(RelativeLayout adPlaceHolder, UnifiedNativeAd nativeAd) {
        if (!dialogAdLoader.isLoading()) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            bindAdView(nativeAd, adView);
            adPlaceHolder.removeAllViews();
            adPlaceHolder.addView(adView);
        }
    }

    /**
     * An ad from smallAdLoader goes both into the server list's ad pool and into smallAdContainer;
     * the container is not cleared, so each accepted ad adds another view.
     */
    private void onSmallAdLoaded(UnifiedNativeAd nativeAd) {

        if (!smallAdLoader.isLoading()) {
            Log.i("731my:mainAdLoad","ads loaded");
            nativeAds.add(nativeAd);
            serverAdapter.notifyDataSetChanged();
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_small, null);
            bindAdView(nativeAd, adView);
            smallAdContainer.addView(adView);
        }
    }

    /**
     * Links the asset views of an inflated layout to the UnifiedNativeAdView, fills the headline,
     * and shows or hides each optional asset according to whether the ad supplies it. Any layout
     * passed here must contain every id looked up below, because each asset view is dereferenced
     * without a null check.
     */
    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The price is also hidden when it is an empty string, while the other text assets are
        // hidden only when null.
        if (nativeAd.getPrice() == null || nativeAd.getPrice().isEmpty()) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The ad is attached only after all asset views have been set and filled above.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getVideoController();

        // Video callbacks are attached only to ads with video content; onVideoEnd adds nothing
        // beyond the default behaviour.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();

                }
            });

        }
    }

    private boolean onDisconnectHover(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            disconnectButton.performClick();
        }
        return false;
    }

    /**
     * Opening the dialog with an empty list starts a new fetch; a filled list is shown as it is.
     */
    private void onServersDialogShown(DialogInterface dialogInterface) {
        if (servers.size() == 0) {
            loadServers();
        }
    }

    /**
     * Passes true to a_2.a under "is_rating" once the store page is opened, so the rate dialog is
     * no longer offered after connects or disconnects.
     */
    private void onRateAppClicked(View view) {
        AppUtils.openStorePage(this);
        a_2.a("is_rating", true);
        hideRateDialog();
    }

    /**
     * Ads that arrive while the loader still reports loading are dropped; accepted ones are added
     * to the adapter's ad pool and the list is redrawn.
     */
    private void onServerListAdLoaded(UnifiedNativeAd nativeAd) {
        if (!serverListAdLoader.isLoading()) {
            Log.i("731my:ServerAdapter","ads loaded");
            nativeAds.add(nativeAd);
            serverAdapter.notifyDataSetChanged();
        }
    }

    private boolean onConnectHover(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            connectButton.performClick();
        }
        return false;
    }

    /**
     * Tapping the stars has the same effect as the rate button: opens the store page, sets
     * "is_rating" and closes the dialog.
     */
    private void onRatingBarClicked(View view) {
        AppUtils.openStorePage(this);
        a_2.a("is_rating", true);
        hideRateDialog();
    }

    /**
     * Closes the dialog, calls ProfileManager.b and, only while bound, vpnService.b(false),
     * logging a RemoteException through VpnStatus. The connect layout is shown at once instead of
     * waiting for a state update. Afterwards at most one prompt appears, in this order of
     * preference: a loaded interstitial, the rate dialog while a_2.b gives false for "is_rating",
     * else the share dialog while it gives false for "has_shared".
     */
    private void onDisconnectConfirmed(View view) {
        hideDisconnectDialog();
        ProfileManager.b(this);
        if (vpnService != null) {
            try {
                vpnService.b(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
            }
        }
        updateButtons(ButtonState.show_stop_button);
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (!a_2.b("is_rating", false)) {
            showRateDialog();
        } else if (!a_2.b("has_shared", false)) {
            showShareDialog();
        }
    }

    /**
     * Cancelling requests a new dialog ad, so the next opening of the dialog can show a freshly
     * loaded one.
     */
    private void onDisconnectCancelled(View view) {
        dialogAdLoader.loadAd(new AdRequest.Builder().build());
        hideDisconnectDialog();
    }

    private void openPrivacyPolicy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(App.PrivacyPolicyLink())));
    }

    private void openSpeedTest(View view) {
        startActivity(new Intent(this, SpeedTestActivity.class));
    }

    private void onDisconnectRequested(View view) {
        showDisconnectDialog();
    }

    /**
     * Premium servers take two passes: the first shows a rewarded ad and returns, and
     * onUserEarnedReward calls connectButton.performClick() to come back here with rewardGranted
     * set. A pass that gets past the ad checks fetches the server by id, builds a VpnProfile from
     * its config and hands it to prepareVpnPermission; any failure along the way ends in
     * onConnectFailed.
     */
    private void onConnectClicked(View view) {
        // When a_2.b gives null for "last_connected", no server has been picked from the list yet,
        // so the list opens instead; picking a server there clicks connect again.
        if (a_2.b("last_connected", null) == null) {
            showServersDialog();
            return;
        }else if(selectedServer == null){
            Toast.makeText(this, "Please select server first.", Toast.LENGTH_SHORT).show();
            return;
        }
        connectedIp.setText(selectedServer.getIp());
        // Free servers keep connecting whether or not a prompt appears; at most one of
        // interstitial, rate dialog or share dialog is shown, in that order of preference, and the
        // dialogs only while the activity is not finishing.
        if (!selectedServer.isPremium()) {
            Log.i("731my:prem","not premium");
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (!a_2.b("is_rating", false) && !isFinishing()) {
                showRateDialog();
            } else if (!a_2.b("has_shared", false) && !isFinishing()) {
                showShareDialog();
            }
        }else {//server is of premium
            Log.i("731my:prem","is premium");
           if(rewardGranted == false){
               // With no loaded rewarded ad the connect stops with a toast, and the user has to
               // press connect again later.
               if(rewardedAd.isLoaded()) {
                   RewardedAdCallback adCallback = new RewardedAdCallback() {

                       @Override
                       public void onRewardedAdOpened() {

                       }

                       @Override
                       public void onRewardedAdClosed() {

                           Log.i("731my:reward","onRewardedAdClosed");
                           loadRewardedAd();
                           // Ad closed.
                       }

                       // Earning the reward re-enters onConnectClicked through the connect button
                       // with rewardGranted true, which skips this ad branch and goes on to the
                       // server fetch.
                       @Override
                       public void onUserEarnedReward(RewardItem reward) {
                            rewardGranted = true;
                           connectButton.performClick();
                       }

                       @Override
                       public void onRewardedAdFailedToShow(AdError adError) {
                           // Ad failed to display
                       }
                   };
                   rewardedAd.show(this, adCallback);
               } else {

                   Toast.makeText(this, "There is no ads for you to watch now, please try again latter", Toast.LENGTH_SHORT).show();
               }
               // The first premium pass returns here in every case; the connection itself only
               // starts from the re-entry after a reward.
               return;
           }
            // Cleared as soon as the reward is used, so the next premium connect shows an ad
            // again.
            rewardGranted = false;
        }

        // Captured before the request because the server object from the response replaces
        // selectedServer, and this premium flag is applied to it again below.
        String isPremium = selectedServer.isPremium() ? "1" : "0";
        // The server id is sent as a string; the response arrives later in the callback, while the
        // disabled layout is set right away at the end of this method.
        ApiClient.getClient(this, ICSOpenVPNApplication.a())
                .create(ApiService.class)
                .getServer(selectedServer.getId() + "")
                .enqueue(new Callback<ServerListResponse>() {
                    @Override
                    public void onResponse(Call<ServerListResponse> call, Response<ServerListResponse> response) {
                        /* fetch the selected server */
                        if (response.isSuccessful()) {
                            // A successful response with a null server falls through to the same
                            // error toast as an HTTP failure.
                            Server server = response.body().getData().getServer();
                            if (server != null) {
                                selectedServer = server;
                                selectedServer.setPremium(isPremium);
                                ConfigParser configParser = new ConfigParser();
                                try {
                                    configParser.parseConfig(new StringReader(selectedServer.getConfig()));

                                    VpnProfile vpnProfile = configParser.convertProfile();
                                    vpnProfile.e = Build.MODEL;

                                    // Only R.string.no_error_found lets the connect go on. Any
                                    // other result is thrown as a RemoteException carrying the
                                    // message text and is caught below, where it is shown.
                                    if (vpnProfile.checkProfile(MainActivity.this) == R.string.no_error_found) {
                                    } else {
                                        throw new RemoteException(getString(vpnProfile.checkProfile(MainActivity.this)));
                                    }
                                    vpnProfile.ae = getPackageName();

                                    vpnProfile.C = selectedServer.getUsername();
                                    vpnProfile.B = selectedServer.getPassword();

                                    // ab is emptied, then given this app's package and
                                    // "com.google.android.gms"; entries from
                                    // AppUtils.getAllowedApps() are added only when the fetched
                                    // server reports apps mode 0.
                                    vpnProfile.ab.clear();
                                    vpnProfile.ab.add(getPackageName());
                                    vpnProfile.ab.add("com.google.android.gms");
                                    if (server.getAppsMode() == 0) {
                                        vpnProfile.ab.addAll(AppUtils.getAllowedApps());
                                    }

                                    // The profile is passed to ProfileManager.b before
                                    // checkProfile runs a second time; the result of that second
                                    // check is not used.
                                    ProfileManager.b(MainActivity.this, vpnProfile);
                                    vpnProfile.checkProfile(MainActivity.this);
                                    // Stored in the field so onActivityResult can launch it once
                                    // VPN permission is granted, whether that happens now or after
                                    // the system dialog.
                                    MainActivity.this.vpnProfile = vpnProfile;
                                    prepareVpnPermission();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    onConnectFailed(e.getMessage());
                                } catch (ConfigParser.ConfigParseException e) {
                                    e.printStackTrace();
                                    onConnectFailed(e.getMessage());
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    onConnectFailed(e.getMessage());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onConnectFailed(e.getMessage());
                                }
                            } else {
                                onConnectFailed(getString(R.string.we_face_an_issue_in_the_main_server));
                            }
                        } else {
                            onConnectFailed(getString(R.string.we_face_an_issue_in_the_main_server));
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerListResponse> call, Throwable th) {
                        onConnectFailed(getString(R.string.we_face_an_issue_in_the_main_server));
                    }
                });
        // Runs as soon as the request is queued, so the disabled layout covers the whole fetch;
        // onConnectFailed or a later VPN state update replaces it.
        updateButtons(ButtonState.disable_button);
    }

    /**
     * A connect that ends before the VPN starts shows why and brings the connect button back.
     */
    private void onConnectFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        updateButtons(ButtonState.show_stop_button);
    }

    private void onServersClicked(View view) {
        showServersDialog();
    }

    /**
     * Shows the dialog only if it exists, the activity is not finishing and it is not already
     * open, so repeated calls never stack it.
     */
    void showRateDialog() {
        if (rateDialog != null && !isFinishing() && !rateDialog.isShowing()) {
            rateDialog.show();
        }
    }


    /**
     * Dismissal is skipped while the activity is finishing; the dialog is left as it is in that
     * case.
     */
    void hideRateDialog() {
        if (rateDialog != null && rateDialog.isShowing()) {
            if (!isFinishing()) {
                rateDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the full list, sorts it by rank and then position, rebuilds servers with ad
     * placeholders and restores the selection. The progress bar and refresh spinner are shown here
     * and hidden on every response and failure path.
     */
    public void loadServers() {
        swipeRefresh.setRefreshing(true);
        serverProgressBar.setVisibility(View.VISIBLE);
        ApiClient.getClient(this, ICSOpenVPNApplication.a())
                .create(ApiService.class)
                .getServers()
                .enqueue(new Callback<ServerListResponse>() {
                    // Orders by rank difference cast to int, breaking ties by position; for
                    // example two servers of rank 2 with positions 5 and 3 compare as 5 - 3 = 2,
                    // so the one at position 3 sorts first.
                    private int compareServers(Server server1, Server server2) {
                        int r = (int) (server1.getRank() - server2.getRank());
                        r = r == 0 ? server1.getPosition() - server2.getPosition() : r;
                        return r;
                    }

                    @Override
                    public void onResponse(Call<ServerListResponse> call, Response<ServerListResponse> response) {
                        ServerListResponse serverListResponse = response.body();
                        // An HTTP error shows a toast and resets the flag and country text. A
                        // successful status with a null body or isSuccess false leaves servers
                        // unchanged but still notifies the adapter.
                        if (response.isSuccessful()) {
                            if (serverListResponse != null && serverListResponse.isSuccess()) {
                                String lastConnected = a_2.b("last_connected", null);

                                // A list that is already filled means this is a refresh, so the
                                // first-server auto selection below is turned off for this and
                                // every later load.
                                if (servers.size() > 0) {
                                    autoSelectFirst = false;
                                }

                                servers.clear();
                                int i = 1;

                                List<Server> serversList = serverListResponse.getData().getServers();

                                Collections.sort(serversList, (o1, o2) -> compareServers(o1, o2));

                                // The first sorted server is selected only on the first load and
                                // only when "last_connected" is not null; the lookup below can
                                // override it.
                                if (serversList.size() > 0 && autoSelectFirst && lastConnected != null) {
                                    selectServer(serversList.get(0));
                                }

                                // Every seventh entry is followed by an ad placeholder.
                                for (Server server : serversList) {
                                    servers.add(server);
                                    // With 15 servers, placeholders follow the 7th and 14th,
                                    // giving 17 entries; every server after a placeholder sits one
                                    // index later in servers than in serversList.
                                    if (i % 7 == 0) {
                                        Server s = new Server();
                                        s.setAd(true);
                                        servers.add(s);
                                    }
                                    i++;
                                }

                                // A match on the "last_connected" IP selects that entry from
                                // servers, overriding the first-server choice; no match keeps any
                                // earlier selection.
                                if (lastConnected != null) {
                                    int index = indexOfServer(lastConnected);
                                    if (index != -1) {
                                        selectServer(servers.get(index));
                                    }
                                }
                            }
                            serverAdapter.notifyDataSetChanged();
                            // The auto_connect extra is set back to false after the first
                            // successful load; this method does not connect on it.
                            if (launchIntent != null && launchIntent.getBooleanExtra("auto_connect", false)) {
                                launchIntent.putExtra("auto_connect", false);
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.we_face_an_issue_in_the_main_server), Toast.LENGTH_SHORT).show();
                            resetServerSelection();

                        }
                        serverProgressBar.setVisibility(View.GONE);
                        flag.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<ServerListResponse> call, Throwable th) {
                        serverProgressBar.setVisibility(View.GONE);
                        flag.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                        // Offline failures stop with a toast and a reset flag; failures while a
                        // network is present retry after 500 ms with no limit on attempts.
                        if(!isNetworkConnected()) {
                            Toast.makeText(MainActivity.this, getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                            resetServerSelection();
                        }else {

                            loadServersDelayed();
                        }

                    }
                });
    }

    /**
     * The Handler posts to the thread it is created on, so this must be called from a thread with
     * a Looper, such as the UI thread.
     */
    public void loadServersDelayed() {
        new Handler().postDelayed(this::loadServers, 500);
    }


    /**
     * Guarded against a finishing activity and against showing the dialog twice.
     */
    void showServersDialog() {
        if (!isFinishing() && !serversDialog.isShowing()) {
            serversDialog.show();
        }
    }

    void hideServersDialog() {
        if (serversDialog.isShowing()) {
            serversDialog.dismiss();
        }
    }

    /**
     * Called from the Timer's own background thread once per second, so the view update is posted
     * to the UI thread.
     */
    void updateTimerOnUi() {
        runOnUiThread(() -> updateConnectTimer());
    }

    /**
     * Sets both flags to the code "ww" and clears the country name; selectedServer itself is left
     * unchanged.
     */
    void resetServerSelection(){
        flag.setCountryCode("ww");
        flagState.setCountryCode("ww");
        countryText.setText("");
    }
    /**
     * VpnService.prepare returns an intent only while the user has not granted VPN permission; the
     * system dialog then starts with request code 70 and onActivityResult continues. When
     * permission is already held, onActivityResult is called directly with RESULT_OK, so both
     * paths launch the VPN the same way.
     */
    void prepareVpnPermission() {
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                // With no activity to handle the permission intent, an error is logged and the VPN
                // is not started.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(70, RESULT_OK, null);
        }
    }

    /**
     * Named for the stopped state, so it shows the connect button and the disconnected content.
     */
    void showStopState() {
        updateButtons(ButtonState.show_stop_button);
    }

    /**
     * The ip argument is compared with getIp(), which is the value stored under "last_connected".
     * An entry whose IP is null throws NullPointerException, which is caught so the search moves
     * on. Returns -1 when nothing matches.
     */
    int indexOfServer(String ip) {
        for (int i = 0; i < servers.size(); i++) {
            try {
                if (servers.get(i).getIp().equals(ip)) {
                    return i;
                }
            } catch (NullPointerException ignore) {

            }
        }
        return -1;
    }

    /**
     * Both times are truncated to whole seconds before subtracting. For example a start 3,725,000
     * ms before now gives delta 3725 s, which is 1 hour, 125 / 60 = 2 minutes and 5 seconds, shown
     * as "01:02:05".
     */
    String formatElapsed(long startTime) {
        int now = (int) (System.currentTimeMillis() / 1000);
        int past = (int) (startTime / 1000);
        int delta = now - past;

        int hours = delta / 3600;
        int minutes = delta % 3600 / 60;
        int seconds = delta % 60;

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * out and in are cumulative byte counts shown as text. The sum of the two diffs is added to
     * what a_2.b returns for "total_transmitted" and the result is passed to a_2.a under the same
     * key; for example diffs of 1,000 out and 3,000 in add 4,000.
     */
    void updateTraffic(long outDiff, long out, long inDiff, long in) {
        uploadBandwidth.setText(OpenVPNService.humanReadableByteCount(out, false, getResources()));
        downloadBandwidth.setText(OpenVPNService.humanReadableByteCount(in, false, getResources()));
        long totalTransmitted = outDiff + inDiff;
        long total = a_2.b("total_transmitted", 0L) + totalTransmitted;
        a_2.a("total_transmitted", total);
        Log.i("731my:statistics",OpenVPNService.humanReadableByteCount(inDiff / 2, true, getResources()));
    }

    /**
     * The only place that sets the visibility of the three buttons and the two content blocks;
     * show_stop_button shows the connect button with the disconnected content, show_start_button
     * the disconnect button with the connected content, and disable_button only the disabled
     * button over the disconnected content.
     */
    void updateButtons(ButtonState uiState) {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        Log.i("731my:button:state","method : "+ste[ste.length - 1].getMethodName());
        Log.i("731my:button:state","line : "+ste[ste.length - 1].getLineNumber());

        switch (uiState) {
            case show_stop_button:
                Log.i("731my:button:state", "connected");
                connectButton.setVisibility(View.VISIBLE);
                disconnectButton.setVisibility(View.GONE);
                disabledButton.setVisibility(View.GONE);
                disconnectedContent.setVisibility(View.VISIBLE);
                connectedContent.setVisibility(View.GONE);
                break;

            case show_start_button:
                Log.i("731my:button:state", "disconnected");
                connectButton.setVisibility(View.GONE);
                disconnectButton.setVisibility(View.VISIBLE);
                disabledButton.setVisibility(View.GONE);
                disconnectedContent.setVisibility(View.GONE);
                connectedContent.setVisibility(View.VISIBLE);
                break;
            case disable_button:
                Log.i("731my:button:state","disabled");
                connectButton.setVisibility(View.GONE);
                disconnectButton.setVisibility(View.GONE);
                disabledButton.setVisibility(View.VISIBLE);
                disconnectedContent.setVisibility(View.VISIBLE);
                connectedContent.setVisibility(View.GONE);
                break;

        }
    }


    /**
     * Updates both flags, the VIP icon and the country text without touching a_2 or the adapter's
     * highlighted IP; the list item click does those.
     */
    void selectServer(Server server) {
        selectedServer = server;
        flag.setCountryCode(server.getCountryCode());
        flagState.setCountryCode(server.getCountryCode());
        String countryName = server.getCountryName();
        if (countryName != null) {
            // Removes "#" and any digits after it, so "Germany #3" becomes "Germany " with its
            // trailing space kept.
            countryName = countryName.replaceAll("#[0-9]{0,}", "");
        }
        if(server.isPremium())
            vipIcon.setVisibility(View.VISIBLE);
        else
            vipIcon.setVisibility(View.GONE);
        countryText.setText(countryName);
        flag.setVisibility(View.VISIBLE);
        countryText.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels any earlier Timer first so repeated calls keep only one running; the task runs at
     * once and then every 1000 ms.
     */
    void startTimer() {
        stopTimer();
        timer = new Timer();
        TimerTask updateTask = new TimerTask() {
            public void run() {
                updateTimerOnUi();
            }
        };
        timer.scheduleAtFixedRate(updateTask, 0, 1000L);
    }

    /**
     * The cancelled Timer stays in the field; cancelling it again in a later call has no effect.
     */
    void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Request code 70 is the VPN permission request from prepareVpnPermission. On RESULT_OK the
     * profile built in onConnectClicked is passed to ProfileManager.e, with errors only printed,
     * and then launched; on cancel the state string is updated and, from Android N on, an error is
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                try {
                    ProfileManager.e(this, vpnProfile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
            } else if (resultCode == RESULT_CANCELED) {
                VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled,
                        ConnectionStatus.LEVEL_NOTCONNECTED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    VpnStatus.logError(R.string.nought_alwayson_warning);
                }
            }
        }
    }

    /**
     * Order matters here: views and listeners are bound before VpnStatus can call back, servers
     * exists before createServersDialog hands it to the adapter, and that dialog supplies
     * swipeRefresh before loadServers uses it. The ad loaders are all built before the posted
     * loadAds runs.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // finish() only schedules the activity to close, so the rest of onCreate still runs after
        // a failed library load.
        try {
            System.loadLibrary("app");
        } catch (UnsatisfiedLinkError e) {
            AppUtils.openStorePage(this);
            finish();
        }

        launchIntent = getIntent();

        bindViews();
        setClickListeners();

        VpnStatus.addByteCountListener(statusListener);
        VpnStatus.addStateListener(stateListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blue));
        }

        // Must be created before createServersDialog, which passes this list to ServerAdapter.
        servers = new ArrayList<>();
        createServersDialog();
        createDisconnectDialog();
        loadServers();

        // Restores the connected layout and the elapsed timer from the value stored under
        // "connect_time" when the VPN is already running at start.
        if (VpnStatus.isVPNActive()) {
            updateButtons(ButtonState.show_start_button);
            connectTime = a_2.b("connect_time", 0L);
            startTimer();
        } else {
            updateButtons(ButtonState.show_stop_button);
        }

        // Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
        // life of the activity.
        IntentFilter intentFilter = new IntentFilter(MainActivity.ACTION_DISCONNECT);
        registerReceiver(disconnectReceiver, intentFilter);
        createRateDialog();
        createShareDialog();


        smallAdContainer = findViewById(R.id.adView);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(App.getInterstitialUnit());
        // The interstitial is reloaded after each close and retried every 5000 ms after a failed
        // load, with no limit on attempts.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                super.onAdFailedToLoad(i);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                    // if error repeat the ad loading again and again ....
                }, 5000);
            }
        });

        // Server-list ads that fail are retried every 5000 ms; each retry requests a single ad,
        // unlike the request for 5 in loadAds.
        serverListAdLoader = new AdLoader.Builder(this, App.getServerListBannerUnit())
                .forUnifiedNativeAd(this::onServerListAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        new Handler().postDelayed(() -> reload(), 5000);
                    }

                    private void reload() {
                        serverListAdLoader.loadAd(new AdRequest.Builder().build());
                    }


                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        // Feeds both the small ad container and the server list's ad pool; failed loads are
        // retried every 5000 ms.
        smallAdLoader = new AdLoader.Builder(this, App.getBannerUnit())
                .forUnifiedNativeAd(this::onSmallAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        new Handler().postDelayed(() -> reload(), 5000);
                    }

                    private void reload() {
                        smallAdLoader.loadAd(new AdRequest.Builder().build());
                    }


                }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();


        // Posted rather than called so the loads start just after onCreate returns.
        new Handler().postDelayed(() -> loadAds(), 10);

        loadRewardedAd();
    }

    /**
     * A VPN whose state string is "CONNECTED" is left running when the activity is destroyed; in
     * any other state the same ProfileManager.b and vpnService.b(false) calls as a confirmed
     * disconnect are made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!VpnStatus.b().equals("CONNECTED")) {
            ProfileManager.b(this);
            if (vpnService != null) {
                try {
                    vpnService.b(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        }
        // These unregister the receiver and listeners that onCreate registered, and stop the timer.
        unregisterReceiver(disconnectReceiver);
        VpnStatus.removeByteCountListener(statusListener);
        VpnStatus.removeStateListener(stateListener);
        stopTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each unbind pairs with the bind made in onResume, whether or not onServiceConnected has
        // arrived yet.
        unbindService(serviceConnection);
    }

    /**
     * Binds to OpenVPNService on every resume, paired with the unbind in onPause; BIND_AUTO_CREATE
     * creates the service if it is not running. The connected layout is restored if the state
     * string is "CONNECTED", and launchIntent is read again from getIntent().
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(MainActivity.this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (VpnStatus.b().equals("CONNECTED")) {
            updateButtons(ButtonState.show_start_button);
        }
        launchIntent = getIntent();
    }

    /**
     * Must run after setContentView, since every view here comes from activity_main; the dialogs'
     * views are looked up in their own builders.
     */
    void bindViews() {
        disabledButton = findViewById(R.id.disabled);
        disconnectButton = findViewById(R.id.disconnect);
        serversButton = findViewById(R.id.servers);
        connectButton = findViewById(R.id.connect);
        connectedContent = findViewById(R.id.connected_content);
        disconnectedContent = findViewById(R.id.disconnected_content);
        connectTimerText = findViewById(R.id.connect_timer);
        connectedIp = findViewById(R.id.connected_ip);
        uploadBandwidth = findViewById(R.id.up_bandwidth);
        downloadBandwidth = findViewById(R.id.down_bandwidth);
        countryText = findViewById(R.id.country);
        flag = findViewById(R.id.flag);
        flagState = findViewById(R.id.flag_state);
        serverProgressBar = findViewById(R.id.server_progress_bar);
        speedTestButton = findViewById(R.id.speed_test);
        privacyPolicyText = findViewById(R.id.privacy_policy);
        vipIcon = findViewById(R.id.vip_server_state);
    }

    void setClickListeners() {
        serversButton.setOnClickListener(this::onServersClicked);
        // A pointer entering the button triggers the same action as a click, once per entry.
        // Returning false leaves the hover event unconsumed.
        connectButton.setOnHoverListener(this::onConnectHover);
        disconnectButton.setOnHoverListener(this::onDisconnectHover);
        // Clicks, hover entries, the list item click and the reward callback all reach
        // onConnectClicked through this listener.
        connectButton.setOnClickListener(this::onConnectClicked);
        disconnectButton.setOnClickListener(this::onDisconnectRequested);
        speedTestButton.setOnClickListener(this::openSpeedTest);
        privacyPolicyText.setOnClickListener(this::openPrivacyPolicy);
    }

    /*dialog view*/
    void createServersDialog() {
        // Builds the full-screen server picker once; swipeRefresh, nativeAds and serverAdapter are
        // created here, so loadServers and the ad callbacks depend on this having run.
        serversDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
        serversDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        serversDialog.setCancelable(true);
        serversDialog.setContentView(R.layout.servers_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            serversDialog.getWindow().setStatusBarColor(getResources().getColor(R.color.blue));
            serversDialog.getWindow().setNavigationBarColor(getResources().getColor(R.color.blue));
        }
        serversList = serversDialog.findViewById(R.id.servers_list);
        swipeRefresh = serversDialog.findViewById(R.id.pullToRefresh);
        nativeAds = new ArrayList<>();
        serverAdapter = new ServerAdapter(this, servers, nativeAds);
        serversList.setAdapter(serverAdapter);
        serversList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Server server = servers.get(position);
                serverAdapter.setSelectedIp(server.getIp());
                // The IP is passed to a_2.a under "last_connected", the key that onConnectClicked
                // and loadServers read; the server is then selected, the dialog closed and a
                // connect started at once.
                a_2.a("last_connected", server.getIp());
                selectServer(server);
                hideServersDialog();
                connectButton.performClick();
            }
        });

        serversDialog.setOnShowListener(dialogInterface -> onServersDialogShown(dialogInterface));
        serversDialog.setOnDismissListener(dialogInterface -> onServersDialogDismissed(dialogInterface));
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
    }

    void createDisconnectDialog() {
        disconnectDialog = new Dialog(this);
        disconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        disconnectDialog.setContentView(R.layout.disconnect_dialog);
        Button cancelButton = disconnectDialog.findViewById(R.id.cancel_button);
        // This local disconnectButton is the dialog's button and hides the activity field of the
        // same name within this method.
        Button disconnectButton = disconnectDialog.findViewById(R.id.disconnect_button);
        RelativeLayout adPlaceHolder = disconnectDialog.findViewById(R.id.adplaceholder);

        // Each ad it delivers is placed in the dialog's placeholder; failed loads are retried
        // every 3000 ms with no limit.
        dialogAdLoader = new AdLoader.Builder(this, App.getBannerUnit())
                .forUnifiedNativeAd(adNative -> showDisconnectAd(adPlaceHolder, adNative))
                .withAdListener(new AdListener() {
                    private void reload() {
                        dialogAdLoader.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        new Handler().postDelayed(() -> reload(), 3000);
                    }

                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // Cancel requests a new dialog ad and closes; disconnect runs the full stop sequence in
        // onDisconnectConfirmed.
        cancelButton.setOnClickListener(this::onDisconnectCancelled);
        disconnectButton.setOnClickListener(this::onDisconnectConfirmed);
    }

    void showDisconnectDialog() {
        if (!isFinishing() && !disconnectDialog.isShowing()) {
            disconnectDialog.show();
        }
    }

    void hideDisconnectDialog() {
        if (disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
        }
    }

    void createRateDialog() {
        rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.rate_us_dialog);
        ((TextView) rateDialog.findViewById(R.id.rate_us_message)).setText(Html.fromHtml(getString(R.string.rate_us_message)));
        RatingBar ratingBar = rateDialog.findViewById(R.id.ratingBar);
        ratingBar.setOnClickListener(this::onRatingBarClicked);
        // The cast expects the rating bar's progress drawable to be a LayerDrawable with at least
        // three layers; layer 2 is tinted yellow and layers 0 and 1 light grey.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.lighter_grey), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.lighter_grey), PorterDuff.Mode.SRC_ATOP);
        rateDialog.findViewById(R.id.rate_app).setOnClickListener(this::onRateAppClicked);
    }

    void createShareDialog() {
        shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.share_app_dialog);

        RelativeLayout shareDialogLayout = shareDialog.findViewById(R.id.share_dialog);

        // The whole dialog layout acts as the share button, so any tap inside it opens the
        // chooser.
        shareDialogLayout.setOnClickListener(this::shareApp);
    }

    /**
     * Shows the dialog only if it exists, the activity is not finishing and it is not already
     * open.
     */
    void showShareDialog() {
        if (shareDialog != null && !isFinishing() && !shareDialog.isShowing()) {
            shareDialog.show();
        }
    }

    void hideShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            if (!isFinishing()) {
                shareDialog.dismiss();
            }
        }
    }

    /**
     * Selects one of the three layouts in updateButtons; the constant names do not match the
     * button they show, so check updateButtons before using one.
     */
    enum ButtonState {
        show_start_button,
        show_stop_button,
        disable_button
    }


}
