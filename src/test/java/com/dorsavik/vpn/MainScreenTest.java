package com.dorsavik.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.app.Service;
import android.view.View;
import android.widget.TextView;

import com.dorsavik.vpn.service.TimerService;
import com.dorsavik.vpn.ui.AfterVpnConnectActivity;
import com.dorsavik.vpn.ui.AfterVpnDisconnectActivity;
import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.ui.SplashActivity;
import com.dorsavik.vpn.util.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The main screen: connect, connection check, disconnect, timer, and the hbc/hbd ads around them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String VPN = "com.dorsavik.vpn.service.V2RayVpnService";
    private static final String TIMER = TimerService.class.getName();
    /** Ads switched on in the configuration: the main screen's ads are "hbc" and "hbd" (uuid suffixes -BC, -BD). */
    private static final String ADS = "stubs/backend/data-ads.json";

    private BackendServer backend;
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void setUp() {
        // the connect button's pulse never ends: frames only as pump advances the clock
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        for (String p : new String[] {"backend.data", "ads.fill", "ads.latency", "ads.consent"}) System.clearProperty(p);
        // the ad slots and the SDK's start live in statics shared by the tests of this class
        Globals.INSTANCE.setHbcAd(null);
        Globals.INSTANCE.setHbdAd(null);
        Globals.INSTANCE.setHbcAdLoading(false);
        Globals.INSTANCE.setHbdAdLoading(false);
        Globals.INSTANCE.getMobileAdsInitialized().set(false);
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> s : host.services.values()) s.destroy(); // a live VPN ends with the test
        if (backend != null) backend.stop();
    }

    @Test
    public void connectChecksTheServerThenDisconnectStopsTheVpn() throws Exception {
        int mark = openMain(null);
        connect();
        assertTrue(host.services.containsKey(VPN));
        assertTrue(host.services.containsKey(TIMER));
        assertEquals(main.getString(R.string.vpn_connected), text("connectionStateText"));
        assertEquals(View.VISIBLE, view("timerLayout").getVisibility());
        assertTrue(text("timerText").matches("\\d+:\\d\\d(:\\d\\d)?")); // TimerService's ACTION_UPDATE_TIMER
        waitFor(() -> requests(mark, "get-server-v3").stream().anyMatch(r -> r.body.contains("\"pingTime\":")));
        assertTrue(requests(0, "report-ads").isEmpty()); // hbcAds off in data.json: no ad loaded

        disconnect();
        assertTrue(host.vpnKeys().contains(41));
        assertFalse(host.services.containsKey(VPN));
    }

    @Test
    public void endOfTheSessionTimeStopsTheVpn() throws Exception {
        openMain(null);
        connect();
        host.app().sendBroadcast(new Intent(TimerService.ACTION_END_TIME).setPackage(host.app().getPackageName()));
        host.pump(2000);
        assertTrue(host.vpnKeys().contains(41));
        assertFalse(host.services.containsKey(VPN));
        assertTrue(main.isFinishing() || main.isDestroyed());
    }

    @Test
    public void unreachableServerEndsDisconnectedAfterTheRetries() throws Exception {
        int mark = openMain("stubs/backend/data-unreachable.json");
        host.tap("connectButton");
        waitFor(() -> view("connectingProgress").getVisibility() == View.VISIBLE);
        waitFor(() -> requests(mark, "get-server-v3").size() > 1 // other servers were fetched
                && view("connectingProgress").getVisibility() != View.VISIBLE);
        assertEquals(main.getString(R.string.disconnected), text("connectionStateText"));
        assertTrue(view("connectButton").isEnabled());
        assertFalse(host.services.containsKey(VPN));
        assertFalse(host.top() instanceof AfterVpnConnectActivity);
    }

    @Test
    public void aFailedCheckFetchesTheNextServerAndConnectsThere() throws Exception {
        int mark = openMain("stubs/backend/data-retry.json"); // the home server 101 is unreachable, 102 is not
        connect();
        List<BackendServer.Request> asked = requests(mark, "get-server-v3");
        assertTrue(asked.toString(), asked.get(0).body.startsWith("{\"id\":101,\"local\":false,\"status\":false,"));
        waitFor(() -> requests(mark, "get-server-v3").stream().anyMatch(r -> r.body.startsWith("{\"id\":102,\"pingTime\":")
                && r.body.contains("\"status\":true")));
        String config = String.valueOf(main.getMainViewModel().getServerList().get(0).getConfig());
        assertTrue(config, config.contains("102000000002"));
    }

    @Test
    public void withNoFillConnectAndDisconnectGoOnWithoutAnAd() throws Exception {
        openMain(ADS);
        // the splash left its tunnel up: the screen connects through the hbc flow by itself
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity && reports("-BC", false) == 1);
        assertTrue(host.services.containsKey(VPN));
        host.pump(3000);
        assertEquals(1, requests(0, "get-server-v3").stream() // one connection, one check and its connected report
                .filter(r -> r.body.startsWith("{\"id\":101,") && r.body.contains("\"status\":true")).count());
        disconnect();
        waitFor(() -> reports("-BD", false) == 1);
        assertTrue(requests(0, "revenue").isEmpty() && requests(0, "show-ads").isEmpty());
        assertFalse(host.services.containsKey(VPN));
    }

    @Test
    public void withFillConnectAndDisconnectShowTheirAdsAndReportThem() throws Exception {
        System.setProperty("ads.fill", "true");
        openMain(ADS);
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        // the hbc ad connects while it shows, then stops and connects again once dismissed: two
        // connections, each with its check, so a second after-connect screen may follow the first
        for (int t = 0; t < 2 && host.top() instanceof AfterVpnConnectActivity; t++) {
            host.back();
            host.pump(1000);
        }
        host.tap("connectButton"); // connected, the splash's preloaded sp ad comes first
        waitFor(() -> requests(0, "show-ads").stream().anyMatch(r -> r.body.contains("-SP\"")));
        for (String kind : new String[] {"-BC\"", "-BD\""}) {
            if (kind.startsWith("-BD")) disconnect();
            for (String path : new String[] {"show-ads", "revenue", "report-ads"}) { // sent on other threads
                waitFor(() -> requests(0, path).stream().anyMatch(r -> r.body.contains(kind)));
            }
        }
        assertEquals(1, reports("-BC", true) * reports("-BD", true));
        assertFalse(host.services.containsKey(VPN));
    }

    @Test
    public void adFirstOrderLoadsTheAdBeforeConnecting() throws Exception {
        openMain("stubs/backend/data-local.json"); // "local": the splash leaves no tunnel up
        assertFalse(host.services.containsKey(VPN));
        host.tap("connectButton");
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        List<BackendServer.Request> all = backend.requests();
        int report = all.indexOf(requests(0, "report-ads").stream().filter(r -> r.body.contains("-BC\"")).findFirst().get());
        int connected = all.indexOf(requests(0, "get-server-v3").stream().filter(r -> r.body.contains("\"status\":true")).findFirst().get());
        assertTrue(report < connected && all.get(connected).body.contains("\"local\":true,\"status\":true"));
        assertEquals(1, reports("-BC", false));
        System.setProperty("ads.fill", "true");
        disconnect();
        waitFor(() -> reports("-BD", true) == 1 && !requests(0, "show-ads").isEmpty());
        assertTrue(requests(0, "report-ads").stream().allMatch(r -> r.body.contains("\"local\":true")));
        assertFalse(host.services.containsKey(VPN));
    }

    @Test
    public void loadTimeoutsConnectOnceAndDisconnectOnce() throws Exception {
        System.setProperty("ads.latency", "15000"); // the SDK answers after the 10 s timeout (onLoadTimeAds)
        openMain(ADS);
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        int stops = Collections.frequency(host.vpnKeys(), 41);
        waitFor(() -> !Globals.INSTANCE.isHbcAdLoading()); // the SDK's late answer
        toMain();
        waitFor(() -> reports("-BC", false) == 1); // sent once the main screen is back in view
        assertEquals(stops, Collections.frequency(host.vpnKeys(), 41)); // the connection the timeout made stays
        assertTrue(host.services.containsKey(VPN));

        host.tap("connectButton");
        host.pump(10_500);
        assertFalse(host.services.containsKey(VPN)); // the timeout disconnects
        assertEquals(main.getString(R.string.disconnected), text("connectionStateText"));
        waitFor(() -> host.top() instanceof AfterVpnDisconnectActivity // after the late answer
                && reports("-BD", false) == 1);
    }

    @Test
    public void withoutConsentNoAdIsLoaded() throws Exception {
        System.setProperty("ads.consent", "false");
        System.setProperty("ads.fill", "true");
        openMain(ADS);
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        disconnect();
        for (String path : new String[] {"report-ads", "revenue", "show-ads"}) assertTrue(requests(0, path).isEmpty());
    }

    /** Splash → consent → main screen, on the given data file; returns the number of requests until then. */
    private int openMain(String data) throws Exception {
        if (data != null) System.setProperty("backend.data", data);
        backend = AppHost.startBackend();
        host.launch(SplashActivity.class);
        host.pump(500);
        host.tap("okButton"); // the VPN consent, which the host grants
        waitFor(() -> host.top() instanceof MainActivity);
        main = (MainActivity) host.top();
        host.pump(2000);
        return backend.requests().size();
    }

    /** Backs out of the one after-connect screen that a connection opens. */
    private void toMain() {
        if (host.top() instanceof AfterVpnConnectActivity) host.back();
        host.pump(1000);
        assertTrue(host.screen(), host.top() == main);
    }

    private void disconnect() {
        toMain();
        host.tap("connectButton");
        waitFor(() -> host.top() instanceof AfterVpnDisconnectActivity);
    }

    /** How many report-ads were sent for ads of that uuid suffix with that loadingAds. */
    private long reports(String kind, boolean loaded) {
        return requests(0, "report-ads").stream()
                .filter(r -> r.body.contains(kind + "\"") && r.body.contains("\"loadingAds\":" + loaded)).count();
    }

    /** Taps connect and waits for the after-connect screen. */
    private void connect() {
        host.tap("connectButton");
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        host.pump(1500);
    }

    private void waitFor(BooleanSupplier condition) {
        for (int t = 0; t < 600 && !condition.getAsBoolean(); t++) host.pump(100);
        assertTrue(host.screen() + backend.requests(), condition.getAsBoolean());
    }

    private View view(String id) {
        return main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private List<BackendServer.Request> requests(int from, String endpoint) {
        return AppHost.requests(backend, from, endpoint);
    }
}
