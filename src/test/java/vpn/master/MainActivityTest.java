/*
 * Drives MainActivity under Robolectric against a stub HTTP API on the port of the app's
 * api_base_url. It covers loading servers, choosing one, connecting through VPN consent and the
 * OpenVPN service, disconnecting, and the rate, share, ad and speed-test screens. Activities
 * started through start() are recorded so tearDown can disconnect and destroy them. The static
 * stub server lives across tests and restarts only when serve() gets another file. waitFor idles
 * the main looper between real sleeps to await background work; idleFor advances the looper clock
 * to fire delayed tasks.
 */
package vpn.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.b.a.a_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import pro.vpn_master.fast_free.hotspot_shield.R;
import server.StubApiServer;
import vpn.master.Native.App;
import vpn.master.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Relative path, so tests must run from the module directory that holds stubs/.
     */
    static final Path SERVERS = Paths.get("stubs/servers.json");
    /**
     * Static so one stub keeps running across tests; served records its data file, or null when
     * none runs.
     */
    static HttpServer server;
    static Path served;
    Application app;
    /**
     * Every controller a test starts, so tearDown can pause, stop and destroy them in one place.
     */
    final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        serve(SERVERS);
        // With fill false, ad loads fail until a test sets it true.
        AdRequest.fill = false;
        // VpnStatus keeps static state, so each test resets it to not connected.
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        // Binding to OpenVPNService resolves to a real service's binder, so MainActivity's
        // bindService gets a working connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                Robolectric.buildService(OpenVPNService.class).create().get().onBind(new Intent(OpenVPNService.START_SERVICE)));
    }

    @After
    public void tearDown() {
        // The disconnect broadcast and looper idle run while the activities are still alive to
        // receive them; destruction comes after.
        app.sendBroadcast(new Intent(MainActivity.ACTION_DISCONNECT));
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the stub API server on the app's API port with that data file, or stops it (null). */
    void serve(Path data) throws Exception {
        // Reuses the running stub when it already serves the same file.
        if (server != null && data != null && data.equals(served)) {
            return;
        }
        // Stops with no delay, so the port is free before the next stub binds to it.
        if (server != null) {
            server.stop(0);
            server = null;
        }
        served = data;
        if (data != null) {
            server = StubApiServer.start(port(), data);
        }
    }

    int port() {
        // The stub must listen where the app sends requests; a URL without an explicit port would
        // give -1 here.
        return URI.create(app.getString(R.string.api_base_url)).getPort();
    }

    <T extends Activity> T start(Class<T> activityClass) {
        // setup() drives the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        started.add(controller);
        // Clearing here leaves getNextStartedService to report only services started after this
        // launch.
        shadowOf(app).clearStartedServices();
        return controller.get();
    }

    MainActivity start() {
        return start(MainActivity.class);
    }

    /** Runs the main looper, without moving its clock, until the value is there. */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        // Up to 1000 passes of 10 ms sleeps, about ten seconds, leaving background threads such as
        // Retrofit calls and downloads time to finish.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // Both null and Boolean.FALSE mean keep waiting; any other value, Boolean.TRUE
            // included, ends the wait and is returned.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static void idleFor(long millis) {
        // Unlike waitFor, this moves the looper clock forward and runs the delayed tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    MainActivity startWithServer(String lastConnected) throws InterruptedException {
        a_2.a("last_connected", lastConnected);
        MainActivity activity = start();
        // The progress bar hides when the server load ends, whether it succeeded or failed.
        waitFor(() -> activity.serverProgressBar.getVisibility() == View.GONE);
        return activity;
    }

    /** Connects the selected server as the user does, giving VPN consent, and runs the VPN service. */
    Intent connect(MainActivity activity) throws InterruptedException {
        activity.connectButton.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Each pass accepts a consent request if one showed up, then checks for a started service;
        // when consent is not needed, no request appears and the service is simply returned.
        Intent service = waitFor(() -> {
            ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
            if (consent != null) {
                // 70 is the request code MainActivity is expected to use for the consent activity.
                assertEquals(70, consent.requestCode);
                shadow.receiveResult(consent.intent, Activity.RESULT_OK, null);
            }
            return shadowOf(app).getNextStartedService();
        });
        // Robolectric only records started services, so the test creates one with the captured
        // intent and runs its start command (flags 0, start id 1).
        Robolectric.buildService(OpenVPNService.class, service).create().startCommand(0, 1);
        return service;
    }

    static void assertLayout(MainActivity activity, boolean connected) {
        // Connected shows the disconnect button and connected content and hides the other two;
        // disconnected is the mirror image.
        assertEquals(connected ? View.GONE : View.VISIBLE, activity.connectButton.getVisibility());
        assertEquals(connected ? View.VISIBLE : View.GONE, activity.disconnectButton.getVisibility());
        assertEquals(connected ? View.VISIBLE : View.GONE, activity.connectedContent.getVisibility());
        assertEquals(connected ? View.GONE : View.VISIBLE, activity.disconnectedContent.getVisibility());
    }

    static void writeServers(Path file, String... configs) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < configs.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"ip\":\"10.0.0.").append(i + 1)
                    .append("\",\"countryCode\":\"fr\",\"countryName\":\"France\",\"premium\":\"0\",\"rank\":1,\"position\":")
                    .append(i).append(",\"config\":\"").append(configs[i]).append("\"}");
        }
        Files.write(file, json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startShowsDisconnectedLayoutAndLoadsServers() throws Exception {
        MainActivity activity = start();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(activity.getColor(R.color.blue), activity.getWindow().getStatusBarColor());
        assertEquals(activity.getColor(R.color.blue), activity.getWindow().getNavigationBarColor());
        assertLayout(activity, false);
        // Ten entries is what the stub list gives once loaded, with its ad placeholder included.
        waitFor(() -> activity.servers.size() == 10);
        assertEquals(View.GONE, activity.serverProgressBar.getVisibility());
        assertFalse(((SwipeRefreshLayout) activity.serversDialog.findViewById(R.id.pullToRefresh)).isRefreshing());
    }

    @Test
    public void failedServerListLoads() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No stub and no active network: the network toast shows, and the flag falls back to "ww".
        serve(null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = start();
        assertEquals(app.getString(R.string.network_not_available), waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals("ww", offline.flag.getContentDescription());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowToast.reset();
        MainActivity retrying;
        // A socket that is bound but never accepting leaves the request pending in its backlog, so
        // spinner and refresh stay on; closing it at the end of the try fails the request.
        try (ServerSocket silent = new ServerSocket(port(), 50, InetAddress.getLoopbackAddress())) {
            retrying = start();
            assertEquals(View.VISIBLE, retrying.serverProgressBar.getVisibility());
            assertTrue(((SwipeRefreshLayout) retrying.serversDialog.findViewById(R.id.pullToRefresh)).isRefreshing());
        }
        waitFor(() -> retrying.serverProgressBar.getVisibility() == View.GONE);
        a_2.a("last_connected", "203.0.113.11");
        // With nothing selected yet, connect only toasts, even though an ip was set under
        // "last_connected".
        retrying.connectButton.performClick();
        assertEquals("Please select server first.", ShadowToast.getTextOfLatestToast());
        // Advancing the clock 500 ms after the stub returns lets a delayed reload fetch the list.
        serve(SERVERS);
        idleFor(500);
        waitFor(() -> retrying.servers.size() == 10);
        // Counting from the reset, the only toast is the select-server one, so the silent failure
        // showed none.
        assertEquals(1, ShadowToast.shownToastCount());

        // A data path with no file behind it ends in the main-server-issue toast.
        serve(Paths.get("target/missing.json"));
        MainActivity failing = start();
        assertEquals(app.getString(R.string.we_face_an_issue_in_the_main_server), waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals("ww", failing.flag.getContentDescription());
    }

    @Test
    public void choosingServerFromSortedList() throws Exception {
        MainActivity activity = start();
        waitFor(() -> activity.servers.size() == 10);
        List<String> ips = new ArrayList<>();
        activity.servers.forEach(s -> ips.add(s.isAd() ? "ad" : s.getIp().substring(10)));
        // Expected order by last ip part, with the ad placeholder at index 7.
        assertEquals(Arrays.asList("14", "12", "16", "11", "13", "18", "15", "ad", "17", "19"), ips);
        assertNull(activity.selectedServer);

        activity.connectButton.performClick();
        assertTrue(activity.serversDialog.isShowing());
        // Item 1 is the .12 server, Germany.
        shadowOf(activity.serversList).performItemClick(1);
        assertFalse(activity.serversDialog.isShowing());
        assertEquals("Germany ", activity.countryText.getText().toString());
        assertEquals("de", activity.flag.getContentDescription());
        assertEquals(View.GONE, activity.vipIcon.getVisibility());
        // Choosing a server puts its ip under "last_connected".
        assertEquals("203.0.113.12", a_2.b("last_connected", null));
        assertEquals(View.VISIBLE, activity.disabledButton.getVisibility());

        // Reloading keeps the selection by ip and still gives ten entries.
        activity.loadServers();
        waitFor(() -> activity.serverProgressBar.getVisibility() == View.GONE);
        assertEquals(10, activity.servers.size());
        assertEquals("203.0.113.12", activity.selectedServer.getIp());
    }

    @Test
    public void rememberedServerIsSelectedAgain() throws Exception {
        MainActivity remembered = startWithServer("203.0.113.17");
        assertEquals("Canada", remembered.countryText.getText().toString());
        assertEquals(View.VISIBLE, remembered.vipIcon.getVisibility());

        // An ip not in the list still ends with a server selected, expected to be United Kingdom.
        MainActivity unknown = startWithServer("198.51.100.1");
        assertEquals("United Kingdom", unknown.countryText.getText().toString());
    }

    @Test
    public void connectToFreeServer() throws Exception {
        MainActivity activity = startWithServer("203.0.113.11");
        connect(activity);
        assertEquals("203.0.113.11", activity.connectedIp.getText().toString());
        assertEquals("CONNECTED", VpnStatus.b());
        assertLayout(activity, true);
        assertTrue(activity.rateDialog.isShowing());
        // The first server's profile is checked against the device model, package name,
        // user1/secret1, and an app set that includes AppUtils' allowed apps.
        assertEquals(Build.MODEL, activity.vpnProfile.e);
        assertEquals(app.getPackageName(), activity.vpnProfile.ae);
        assertEquals("user1", activity.vpnProfile.C);
        assertEquals("secret1", activity.vpnProfile.B);
        HashSet<String> apps = new HashSet<>(Arrays.asList(app.getPackageName(), "com.google.android.gms"));
        HashSet<String> withAllowed = new HashSet<>(apps);
        withAllowed.addAll(AppUtils.getAllowedApps());
        assertEquals(withAllowed, activity.vpnProfile.ab);

        // A null prepare result means consent is already granted, so the second connect gets no
        // consent request and connect() just picks up the service.
        ShadowVpnService.setPrepareResult(null);
        activity.selectServer(activity.servers.get(1));
        connect(activity);
        assertEquals("user2", activity.vpnProfile.C);
        assertEquals(apps, activity.vpnProfile.ab);
    }

    @Test
    public void failedConnectsStartNothing() throws Exception {
        Path bad = Paths.get("target/bad-servers.json");
        // The doubled backslashes put \n escapes into the JSON, which parse into newlines: the
        // first config has no remote line, the second leaves <ca> open.
        writeServers(bad, "client\\ndev tun\\n", "remote 10.0.0.2 1194\\n<ca>\\nabc\\n");
        serve(bad);
        MainActivity activity = startWithServer("10.0.0.1");
        for (int i = 0; i < 2; i++) {
            activity.selectServer(activity.servers.get(i));
            activity.connectButton.performClick();
            // A non-null config means the by-id fetch has finished and the parse has been tried.
            waitFor(() -> activity.selectedServer.getConfig() != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            assertNull(activity.vpnProfile);
            assertEquals(i == 0 ? app.getString(R.string.no_remote_defined) : "<ca> is not closed", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.connectButton.getVisibility());
        }
        // A missing file, then no stub at all, must each give the same main-server-issue toast.
        for (Path data : new Path[]{Paths.get("target/missing.json"), null}) {
            serve(data);
            ShadowToast.reset();
            activity.connectButton.performClick();
            assertEquals(app.getString(R.string.we_face_an_issue_in_the_main_server), waitFor(ShadowToast::getTextOfLatestToast));
            assertEquals(View.VISIBLE, activity.connectButton.getVisibility());
        }
    }

    @Test
    public void refusedConsentShowsDisconnectedLayout() throws Exception {
        MainActivity activity = startWithServer("203.0.113.11");
        activity.connectButton.performClick();
        ShadowActivity.IntentForResult consent = waitFor(shadowOf(activity)::getNextStartedActivityForResult);
        // Cancelling consent must record the cancelled state and start no service.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("USER_VPN_PERMISSION_CANCELLED", VpnStatus.b());
        assertNull(shadowOf(app).getNextStartedService());
        assertLayout(activity, false);
    }

    @Test
    public void premiumConnectNeedsRewardEachTime() throws Exception {
        String noAds = "There is no ads for you to watch now, please try again latter";
        MainActivity activity = startWithServer("203.0.113.17");
        // With fill false there is no rewarded ad, so a premium connect stops at a toast.
        activity.connectButton.performClick();
        assertEquals(noAds, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.connectButton.getVisibility());

        AdRequest.fill = true;
        activity.loadRewardedAd();
        shadowOf(Looper.getMainLooper()).idle();
        connect(activity);
        assertEquals("CONNECTED", VpnStatus.b());
        assertTrue(activity.selectedServer.isPremium());
        // connect() already took the single started service; none is left, so only one was
        // started.
        assertNull(shadowOf(app).getNextStartedService());

        // A reward is not reused: after a reload with fill false, the next connect again hits the
        // no-ads toast.
        AdRequest.fill = false;
        activity.loadRewardedAd();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        activity.connectButton.performClick();
        assertEquals(noAds, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectedStatusShowsTimerAndTraffic() throws Exception {
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        // 3725 s back is 1 h 2 min 5 s, so the timer reads 01:02:05, or 01:02:06 if a second
        // passes before the check.
        a_2.a("connect_time", System.currentTimeMillis() - 3725_000L);
        MainActivity activity = start();
        assertLayout(activity, true);
        waitFor(() -> activity.connectTimerText.getText().toString().matches("01:02:0[56]"));

        // The second call's values are what shows, 3072 as download and 2048 as upload, and
        // total_transmitted is their sum, 5120.
        VpnStatus.updateByteCount(2048, 1024);
        VpnStatus.updateByteCount(3072, 2048);
        assertEquals("2.0 kB", activity.uploadBandwidth.getText().toString());
        assertEquals("3.0 kB", activity.downloadBandwidth.getText().toString());
        assertEquals(5120, a_2.b("total_transmitted", 0L));

        VpnStatus.setConnectedVPN("reconnected");
        app.sendBroadcast(new Intent(MainActivity.ACTION_DISCONNECT));
        shadowOf(Looper.getMainLooper()).idle();
        assertLayout(activity, false);
        // A second activity is created and destroyed to check that its timer stops as well.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.pause().stop().destroy();
        activity.connectTimerText.setText("");
        closed.get().connectTimerText.setText("");
        // Texts are blanked and then given over a second of real time, one tick or more, to show
        // that neither timer rewrites them.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.connectTimerText.getText().toString());
        assertEquals("", closed.get().connectTimerText.getText().toString());
    }

    @Test
    public void disconnectStopsVpnThenOffersRateOrShare() throws Exception {
        MainActivity activity = startWithServer("203.0.113.11");
        connect(activity);
        activity.hideRateDialog();
        activity.disconnectButton.performClick();
        assertTrue(activity.disconnectDialog.isShowing());
        activity.disconnectDialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(activity.disconnectDialog.isShowing());
        // Cancelling the dialog starts loading the dialog's next ad.
        assertTrue(activity.dialogAdLoader.isLoading());

        // A mouse hover-move does not open the dialog; only hover-enter does.
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        activity.disconnectButton.dispatchGenericMotionEvent(hover);
        assertFalse(activity.disconnectDialog.isShowing());
        hover.setAction(MotionEvent.ACTION_HOVER_ENTER);
        activity.disconnectButton.dispatchGenericMotionEvent(hover);
        assertTrue(activity.disconnectDialog.isShowing());
        activity.disconnectDialog.findViewById(R.id.disconnect_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VpnStatus.isVPNActive());
        assertLayout(activity, false);
        assertTrue(activity.rateDialog.isShowing());

        // Marks accumulate: in pass 0 only is_rating is set and the share dialog shows; in pass 1
        // both are set and neither dialog shows.
        String[] marks = {"is_rating", "has_shared"};
        for (int i = 0; i < 2; i++) {
            activity.hideRateDialog();
            activity.hideShareDialog();
            a_2.a(marks[i], true);
            activity.disconnectButton.performClick();
            activity.disconnectDialog.findViewById(R.id.disconnect_button).performClick();
            assertFalse(activity.rateDialog.isShowing());
            assertEquals(i == 0, activity.shareDialog.isShowing());
        }
    }

    @Test
    public void rateDialogOpensStorePage() {
        MainActivity activity = start();
        // Both the rating bar and the rate text must open the market URL, set is_rating and close
        // the dialog.
        for (int id : new int[]{R.id.ratingBar, R.id.rate_app}) {
            activity.showRateDialog();
            activity.rateDialog.findViewById(id).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
            assertTrue(a_2.b("is_rating", false));
            assertFalse(activity.rateDialog.isShowing());
            // Cleared so the next control is tested from the unrated state.
            a_2.a("is_rating", false);
        }
    }

    @Test
    public void shareDialogOpensChooser() {
        MainActivity activity = start();
        activity.showShareDialog();
        activity.shareDialog.findViewById(R.id.share_dialog).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text sits in the chooser's wrapped intent and must name the app.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app)));
        assertTrue(a_2.b("has_shared", false));
        assertFalse(activity.shareDialog.isShowing());
    }

    @Test
    public void privacyPolicyOpensBrowser() {
        MainActivity activity = start();
        activity.privacyPolicyText.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(App.PrivacyPolicyLink(), browser.getDataString());
    }

    @Test
    public void speedTestMeasuresDownload() throws Exception {
        MainActivity activity = start();
        activity.speedTestButton.performClick();
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Robolectric only records started activities, so the test launches SpeedTestActivity
        // itself.
        SpeedTestActivity test = start(SpeedTestActivity.class);
        assertTrue(waitFor(() -> test.speedResult.getText().toString().endsWith("/s")));

        // With the stub stopped, the download fails and the failure text shows.
        serve(null);
        SpeedTestActivity failing = start(SpeedTestActivity.class);
        waitFor(() -> failing.speedResult.getText().toString().equals(app.getString(R.string.speed_test_failed)));
    }

    @Test
    public void adsFillAfterFailedLoads() throws Exception {
        MainActivity activity = startWithServer("203.0.113.11");
        // The first ad loads fail while fill is still false.
        idleFor(10);
        AdRequest.fill = true;
        // By 3000 ms the dialog's retry has filled its placeholder, with body shown and price
        // hidden.
        idleFor(3000);
        View dialogAd = ((android.view.ViewGroup) activity.disconnectDialog.findViewById(R.id.adplaceholder)).getChildAt(0);
        assertTrue(dialogAd instanceof UnifiedNativeAdView);
        assertEquals(View.VISIBLE, dialogAd.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, dialogAd.findViewById(R.id.ad_price).getVisibility());
        // The small banner is still empty at this point and fills only after 2000 ms more, so its
        // retry comes later.
        assertEquals(0, activity.smallAdContainer.getChildCount());

        idleFor(2000);
        TextView headline = activity.smallAdContainer.getChildAt(0).findViewById(R.id.ad_headline);
        assertTrue(headline.getText().toString().startsWith("Ad for "));
        // Position 7 is the ad placeholder, which now gets a real ad view.
        assertTrue(activity.serverAdapter.getView(7, null, activity.serversList) instanceof UnifiedNativeAdView);

        // With ads filling, neither connecting nor disconnecting brings up the rate or share
        // dialog.
        connect(activity);
        assertFalse(activity.rateDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        activity.disconnectButton.performClick();
        activity.disconnectDialog.findViewById(R.id.disconnect_button).performClick();
        assertFalse(activity.rateDialog.isShowing());
        assertFalse(activity.shareDialog.isShowing());
    }
}
