package com.dorsavik.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorsavik.vpn.service.TimerService;
import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.ui.SplashActivity;
import com.dorsavik.vpn.util.Globals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import backend.BackendServer;

/** The splash screen's jobs, with its ads, from the launcher, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {
    private static final String API = "/api/v3/Raccoon/";
    private static final String API1 = "/api/v1/Raccoon/";
    private BackendServer backend;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // frames only as pump advances the clock (MainActivity's pulse animation never ends)
        ShadowChoreographer.setPaused(true);
        // the ad slots live in statics shared by the tests of this class
        Globals.INSTANCE.setPreLoadedInterstitialAd(null);
        Globals.INSTANCE.setSpAd(null);
        Globals.INSTANCE.setInterstitialAdLoading(false);
        Globals.INSTANCE.setSpAdLoading(false);
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        for (String p : new String[] {"backend.data", "backend.url", "backend.backupUrl", "backend.tcpPort", "ads.fill"}) {
            System.clearProperty(p);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(host.app());
    }

    /** Launches the splash and answers its VPN consent dialog with OK (the host grants it). */
    private void launchAndConsent() {
        host.launch(SplashActivity.class);
        host.pump(500);
        host.tap("okButton");
    }

    private MainActivity awaitMain() {
        for (int t = 0; t < 300 && !(host.top() instanceof MainActivity); t++) host.pump(100);
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        return (MainActivity) host.top();
    }

    private List<BackendServer.Request> sent(BackendServer server, String path) {
        List<BackendServer.Request> list = new java.util.ArrayList<>();
        for (BackendServer.Request r : server.requests()) if (r.path.equals(path)) list.add(r);
        return list;
    }

    // Consent granted: configuration fetched and stored, then hand-off to MainActivity.
    @Test
    public void configurationIsStoredAndMainActivityOpensWithItsExtras() throws Exception {
        backend = AppHost.startBackend();
        launchAndConsent();
        Activity splash = host.stack.get(0).get();
        MainActivity main = awaitMain();

        assertEquals(1, sent(backend, API + "get-configuration").size());
        assertTrue(prefs().getBoolean("pref_vpn_permission_granted", false));
        assertTrue(prefs().getString("pref_configuration", "").contains("interactionPoints"));
        assertFalse(prefs().getString("pref_token", "").isEmpty());
        assertEquals(backend.baseUrl(), prefs().getString("pref_base_url", null));
        assertTrue(prefs().getLong("pref_start_stay_at_home", 0) > 0);
        assertTrue(splash.isFinishing() || splash.isDestroyed());
        Intent i = main.getIntent();
        assertTrue(i.hasExtra("inOpenTimeVpnConnected"));
        assertTrue(i.hasExtra("pingTime"));
        assertTrue(i.hasExtra("serverId"));
    }

    // The built-in address fails, the backup source names the working one.
    @Test
    public void failsOverToTheAddressTheBackupSourceGives() throws Exception {
        backend = AppHost.startBackend();
        String good = backend.baseUrl();
        System.setProperty("backend.backupUrl", good + "backup/interaction-points");
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        launchAndConsent();
        awaitMain();

        assertEquals(1, sent(backend, "/backup/interaction-points").size());
        assertEquals(1, sent(backend, API + "get-configuration").size());
    }

    // A blog backup page with no endpoint list moves the chain on (here to the retry view).
    @Test
    public void aBackupPageWithNoEndpointListMovesOnToTheRetryView() throws Exception {
        Path data = Files.createTempFile("data-no-backup", ".json");
        Files.write(data, ("{\"extends\": \"" + Paths.get("stubs/backend/data.json").toAbsolutePath() + "\", \"backup\": null}").getBytes());
        System.setProperty("backend.data", data.toString());
        backend = AppHost.startBackend();
        System.setProperty("backend.backupUrl", backend.baseUrl() + "backup/blogsky.com/interaction-points");
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        launchAndConsent();
        for (int t = 0; t < 100 && host.find("actionText").getVisibility() != View.VISIBLE; t++) host.pump(100);
        assertEquals(View.VISIBLE, host.find("actionText").getVisibility());
        assertEquals(1, sent(backend, "/backup/blogsky.com/interaction-points").size());
    }

    // A configuration change destroys the splash to recreate it: the task stays (no trip home).
    @Test
    public void aConfigurationChangeDoesNotSendTheAppHome() throws Exception {
        backend = AppHost.startBackend();
        Activity splash = host.launch(SplashActivity.class);
        host.pump(500);
        ReflectionHelpers.setField(splash, "mChangingConfigurations", true); // as the system sets it before a relaunch
        host.stack.get(0).pause().stop().destroy();
        host.system();
        assertTrue(host.external.stream().noneMatch(i -> i.hasCategory(Intent.CATEGORY_HOME)));
    }

    // Every address fails → retry view; tapping it tries again.
    @Test
    public void retryViewShowsWhenAllAddressesFailAndTappingItTriesAgain() throws Exception {
        System.setProperty("backend.tcpPort", "0");
        backend = AppHost.startBackend();
        int port = backend.port();
        backend.stop();
        launchAndConsent();
        for (int t = 0; t < 100 && host.find("actionText").getVisibility() != View.VISIBLE; t++) host.pump(100);
        assertEquals(View.VISIBLE, host.find("actionText").getVisibility());
        assertEquals(View.VISIBLE, host.find("actionImage").getVisibility());
        assertEquals(View.GONE, host.find("progressBar").getVisibility());

        backend = new BackendServer();
        backend.start(port);
        host.tap("actionText");
        awaitMain();
        assertEquals(1, sent(backend, API + "get-configuration").size());
    }

    // Without consent the dialog asks; cancel finishes the screen, nothing is fetched.
    @Test
    public void cancellingTheVpnConsentDialogFinishesTheSplash() throws Exception {
        backend = AppHost.startBackend();
        host.grantVpn = false;
        SplashActivity splash = host.launch(SplashActivity.class);
        host.pump(500);
        host.tap("cancelButton");
        host.pump(500);

        assertTrue(splash.isFinishing() || splash.isDestroyed());
        assertFalse(prefs().getBoolean("pref_vpn_permission_granted", false));
        assertTrue(sent(backend, API + "get-configuration").isEmpty());
    }

    // Leaving the splash starts TimerService; coming back stops it (ACTION_STOP_TIMER).
    @Test
    public void leavingTheSplashStartsTheTimerAndComingBackStopsIt() throws Exception {
        backend = AppHost.startBackend();
        host.launch(SplashActivity.class);
        host.pump(500);
        host.stack.get(0).pause().stop();
        host.pump(100);
        assertTrue(host.services.containsKey(TimerService.class.getName()));

        host.stack.get(0).restart().resume();
        host.pump(100);
        assertFalse(host.services.containsKey(TimerService.class.getName()));
    }

    // No network → ActionRunner's retry dialog; retry with the network back goes on.
    @Test
    public void withoutNetworkTheRetryDialogShowsAndRetryGoesOn() throws Exception {
        backend = AppHost.startBackend();
        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        launchAndConsent();
        host.pump(1500);
        assertTrue(sent(backend, API + "get-configuration").isEmpty());
        assertNotNull(host.find("okButton")); // the retry dialog

        shadowOf(cm).setActiveNetworkInfo(connected);
        host.tap("okButton");
        awaitMain();
        assertEquals(1, sent(backend, API + "get-configuration").size());
    }

    // forceUpdate opens the update dialog; OK opens the update link.
    @Test
    public void forceUpdateShowsTheUpdateDialogAndOkOpensTheLink() throws Exception {
        System.setProperty("backend.data", "stubs/backend/data-force-update.json");
        backend = AppHost.startBackend();
        launchAndConsent();
        host.pump(3000);
        assertTrue(host.screen(), host.screen().contains("Update required"));
        host.tap("okButton");

        boolean opened = false;
        for (Intent i : host.external) {
            opened |= Intent.ACTION_VIEW.equals(i.getAction())
                    && "https://play.google.com/store/apps/details?id=com.dorsavik.vpn".equals(String.valueOf(i.getData()));
        }
        assertTrue(String.valueOf(host.external), opened);
        assertTrue(host.top() instanceof SplashActivity);
    }

    // Ads on, local false, no fill → get-server-v3 (Splash), VPN started,
    // delay test passes, the interstitial finds no fill and is reported, MainActivity gets the server.
    @Test
    public void connectsOnOpenAndWithNoFillReportsAndHandsOff() throws Exception {
        // no splash server named in the configuration: the splash fetches one
        System.setProperty("backend.data", "stubs/backend/data-ads-no-splash-server.json");
        backend = AppHost.startBackend();
        launchAndConsent();
        MainActivity main = awaitMain();

        List<BackendServer.Request> server = sent(backend, API + "get-server-v3");
        assertFalse(server.isEmpty());
        assertTrue(server.get(0).body, server.get(0).body.contains("Splash"));
        // the delay test (key 6) measures through the running core, which connects to the server
        assertTrue("delay test connects", hasTcp());
        assertEquals(101L, prefs().getLong("pref_last_server_id", 0));
        List<BackendServer.Request> reports = sent(backend, API1 + "report-ads");
        assertFalse(reports.isEmpty());
        assertTrue(reports.get(0).body, reports.get(0).body.contains("\"loadingAds\":false"));
        assertTrue(sent(backend, API1 + "revenue").isEmpty());
        assertEquals(101L, main.getIntent().getSerializableExtra("serverId"));
    }

    // With a fill: the preloaded sp ad and the interstitial load; revenue, report-ads and show-ads reach the backend.
    @Test
    public void withFillTheSplashAdShowsAndItsReportsReachTheBackend() throws Exception {
        System.setProperty("backend.data", "stubs/backend/data-ads.json");
        System.setProperty("ads.fill", "true");
        backend = AppHost.startBackend();
        launchAndConsent();
        awaitMain();

        JsonObject revenue = JsonParser.parseString(sent(backend, API1 + "revenue").get(0).body).getAsJsonObject();
        // the adapter's source id, instance name and instance id each in their own slot
        assertEquals("stand-in", revenue.get("adSourceId").getAsString());
        assertEquals("Stand-in stand-in/s", revenue.get("adSourceInstanceName").getAsString());
        assertEquals("stand-in/s", revenue.get("adSourceInstanceId").getAsString());
        assertFalse(sent(backend, API1 + "show-ads").isEmpty());
        List<BackendServer.Request> reports = sent(backend, API1 + "report-ads");
        assertFalse(reports.isEmpty());
        assertTrue(reports.get(0).body, reports.get(0).body.contains("\"loadingAds\":true"));
    }

    private boolean hasTcp() {
        for (BackendServer.Request r : backend.requests()) if (r.method.equals("TCP")) return true;
        return false;
    }
}
