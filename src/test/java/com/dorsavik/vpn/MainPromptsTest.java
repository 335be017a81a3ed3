/*
 * Drives the main screen's prompts and small actions under Robolectric, each test on a chosen
 * backend data file. start opens the screen, optionally on a named data file set through the
 * backend.data property. connect then brings it to the connected state. Results are read back
 * through the host's stack of activity controllers, its list of intents sent outside the app,
 * Robolectric's shadows for dialogs, toasts, permissions and notifications, and the backend's
 * request log. tearDown destroys every service the host started and clears backend.data, so each
 * test begins without a running VPN or a leftover data file.
 */
package com.dorsavik.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dorsavik.vpn.ui.AfterVpnConnectActivity;
import com.dorsavik.vpn.ui.AfterVpnDisconnectActivity;
import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.ui.SplashActivity;
import com.dorsavik.vpn.service.V2RayVpnService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

/** The main screen's prompts and small actions, from the launcher on the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class MainPromptsTest {
    private BackendServer backend;
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // Destroying each service controller stops a VPN left running, so the next test's checks
        // on V2RayVpnService.isRunning start from a stopped service.
        for (ServiceController<? extends Service> s : host.services.values()) s.destroy(); // a live VPN ends with the test
        if (backend != null) backend.stop();
        // Without this, a later start(null) would still read the file set by an earlier test
        // instead of data.json.
        System.clearProperty("backend.data");
    }

    /** Splash → VPN consent → main screen, on the given data file (null = data.json). */
    private MainActivity start(String data) throws Exception {
        // The property must be set before startBackend runs, because the server picks its data
        // file when it starts.
        if (data != null) System.setProperty("backend.data", "stubs/backend/" + data);
        backend = AppHost.startBackend();
        host.launch(SplashActivity.class);
        host.pump(500);
        host.tap("okButton");
        // Polls up to 200 pumps of 100 ms. If the main screen never appears, the assertion's
        // message is the host's description of the current screen.
        for (int t = 0; t < 200 && !(host.top() instanceof MainActivity); t++) host.pump(100);
        assertTrue(host.screen(), host.top() instanceof MainActivity);
        // One more second lets the main screen run its startup work, such as prompts and the
        // permission request, before a test inspects it.
        host.pump(1000);
        return (MainActivity) host.top();
    }

    /** Taps connect, waits for the after-connect screen and comes back to the connected main screen. */
    private MainActivity connect(MainActivity main) {
        host.tap("connectButton");
        // Connecting can take up to 300 pumps of 100 ms, about 30 s, before the after-connect
        // screen appears.
        for (int t = 0; t < 300 && !(host.top() instanceof AfterVpnConnectActivity); t++) host.pump(100);
        assertTrue(host.screen(), host.top() instanceof AfterVpnConnectActivity);
        host.back();
        host.pump(1000);
        // Back must return to the very same MainActivity instance, and its view model must report
        // the VPN as connected.
        assertTrue(host.screen(), host.top() == main && Boolean.TRUE.equals(main.getMainViewModel().vpnConnected().getValue()));
        return main;
    }

    /**
     * Returns null when the latest dialog has been dismissed, so assertEquals(null, dialog())
     * checks that the last prompt closed.
     */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Fails with a clear message instead of an index error when the app has sent no intent outside
     * itself.
     */
    private Intent lastExternal() {
        assertFalse("nothing sent outside the app", host.external.isEmpty());
        return host.external.get(host.external.size() - 1);
    }

    private void prefs(String key, long value) {
        // commit writes synchronously, so the value is stored before start launches the splash
        // that reads it.
        PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putLong(key, value).commit();
    }

    // --- prompts driven by the configuration (data-prompts.json) ---

    @Test
    public void rateDialogOnTheListedResumeLeadsToFeedbackAndTheStoreOnce() throws Exception {
        // Because the optional update's count is already past its trigger, the first prompt on
        // resume is expected to be the rate dialog.
        prefs("pref_optional_update_number", 5); // the optional update's own count is past its trigger
        MainActivity main = start("data-prompts.json");
        Dialog rate = dialog();
        assertNotNull("rate dialog", rate);
        host.tap("okButton");
        Dialog feedback = dialog();
        assertTrue(feedback != null && feedback != rate);
        host.tap("okButton"); // like
        assertEquals(null, dialog());
        Intent store = lastExternal();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data must end with this app's package id.
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=" + host.app().getPackageName()));
        // marked: another resume asks no more
        host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
        host.pump(1000);
        assertEquals(null, dialog());
        assertTrue(main.getMainViewModel().getPrefs().getBoolean("pref_review_check", false));
    }

    @Test
    public void optionalUpdateShowsOnceAndOkOpensTheUpdateLink() throws Exception {
        // This is the mirror of the rate test: with the review's count past its trigger, the
        // update dialog is expected instead.
        prefs("pref_connected_number", 5); // the review's count is past its trigger
        start("data-prompts.json");
        assertNotNull("update dialog", dialog());
        assertEquals("Update available", ((TextView) host.find("titleText")).getText().toString());
        assertEquals("A newer version is available.", ((TextView) host.find("descriptionText")).getText().toString());
        host.tap("okButton");
        assertEquals(null, dialog());
        // OK must open the update link from data-prompts.json.
        assertEquals("https://example.org/dorsavik/update", lastExternal().getDataString());
        host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
        host.pump(1000);
        // The update dialog must not show again after a second resume.
        assertEquals(null, dialog());
    }

    @Test
    public void messageBannerShowsTheHtmlDescriptionAndOpensItsAction() throws Exception {
        // Both counts are past their triggers, so no dialog shows and the banner is the only
        // prompt left to check.
        prefs("pref_connected_number", 5);
        prefs("pref_optional_update_number", 5);
        MainActivity main = start("data-prompts.json");
        assertEquals(View.VISIBLE, main.findViewById(R.id.updateBanner).getVisibility());
        assertEquals("New servers in Finland", ((TextView) main.findViewById(R.id.updateMessageText)).getText().toString());
        main.findViewById(R.id.updateBanner).performClick();
        host.pump(100);
        Intent open = lastExternal();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/dorsavik/news", open.getDataString());
    }

    // --- actions on data.json ---

    @Test
    public void shareSendsTheAppNameAndStoreLink() throws Exception {
        start(null);
        host.tap("shareButton");
        Intent share = lastExternal();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(host.app().getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.dorsavik.vpn", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refusedNotificationPermissionShowsAToast() throws Exception {
        MainActivity main = start(null);
        // start must already have asked for permissions; the last request recorded by the shadow
        // holds its request code and list.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull("notification permission asked", asked);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
        // The shadow is told about the refusal before the callback is delivered, so a permission
        // check inside the callback also sees it as denied.
        shadowOf(host.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int[] results = new int[asked.requestedPermissions.length];
        // Every requested permission is reported as denied, as the system would report a refusal.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        host.pump(100);
        assertEquals(host.app().getString(R.string.permission_denied_notifications), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationTapActsAsConnect() throws Exception {
        MainActivity main = connect(start(null));
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the VPN's. Sending its content intent while connected
        // is expected to disconnect, just as tapping connect does.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send(); // the VPN's notification, tapped
        for (int t = 0; t < 50 && !(host.top() instanceof AfterVpnDisconnectActivity); t++) host.pump(100);
        assertTrue(host.screen(), host.top() instanceof AfterVpnDisconnectActivity && host.vpnKeys().contains(41));
        // Second from the top of the host's stack must be the original main screen: the tap reuses
        // that activity.
        assertEquals(main, host.stack.get(host.stack.size() - 2).get()); // the same MainActivity, no second one
    }

    @Test
    public void statusRefreshWhileConnectedRerunsTheDelayTest() throws Exception {
        MainActivity main = connect(start(null));
        // Three seconds let the connection's own checks finish before the TCP connections are
        // counted.
        host.pump(3000);
        int tcpBefore = tcpConnects();
        host.tap("statusRefreshButton");
        // The refresh first shows the disconnecting text in the status field.
        assertEquals(host.app().getString(R.string.disconnecting),
                ((TextView) main.findViewById(R.id.statusText)).getText().toString());
        // At 1.5 s of clock the 2 s delay has not yet passed, so the count of TCP connections must
        // be unchanged.
        host.pump(1500);
        assertEquals(tcpBefore, tcpConnects()); // not before delayPingTime (2 s)
        // Polls up to 5 s more for the delay test to open a new TCP connection.
        for (int t = 0; t < 50 && tcpConnects() == tcpBefore; t++) host.pump(100);
        assertTrue(tcpConnects() > tcpBefore);
    }

    /**
     * Counts the backend's logged requests whose method is TCP, which is how the delay test's
     * connections appear.
     */
    private int tcpConnects() {
        int n = 0;
        for (BackendServer.Request r : backend.requests()) if (r.method.equals("TCP")) n++;
        return n;
    }

    @Test
    public void backMovesToBackgroundAndStopWithoutKeepAliveEndsTheVpn() throws Exception {
        MainActivity main = connect(start(null));
        host.back();
        // Back moves the task behind others instead of finishing the activity, so the VPN keeps
        // running.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        assertTrue(V2RayVpnService.isRunning());
        main.getMainViewModel().setNotificationEnabled(false); // keep-alive off
        // the system stops the backgrounded screen
        ActivityController<? extends Activity> c = host.stack.remove(host.stack.size() - 1);
        c.pause().stop();
        // Stopping with keep-alive off shows the auto_disconnect toast and finishes the screen.
        assertEquals(host.app().getString(R.string.auto_disconnect), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // Polls up to 5 s for the service to stop.
        for (int t = 0; t < 50 && V2RayVpnService.isRunning(); t++) host.pump(100);
        assertFalse(V2RayVpnService.isRunning());
        // destroy completes the lifecycle of the controller removed from the stack, which tearDown
        // does not reach.
        c.destroy();
    }
}
