package com.dorsavik.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsavik.vpn.dto.EConfigType;
import com.dorsavik.vpn.dto.ServerConfig;
import com.dorsavik.vpn.dto.V2rayConfig.OutboundBean.OutSettingsBean.VnextBean;
import com.dorsavik.vpn.dto.V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean;
import com.dorsavik.vpn.ui.AfterVpnConnectActivity;
import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.ui.SplashActivity;
import com.dorsavik.vpn.util.ServerConfigStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The server picker (list → detail → select → main screen connects to that location), the main
 * screen's stored servers list (select a row, share menu), and the hss ad on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPickerTest {
    /**
     * Key of the VPN service in host.services; its presence means the tunnel service is running.
     */
    private static final String VPN = "com.dorsavik.vpn.service.V2RayVpnService";

    private BackendServer backend;
    private final AppHost host = new AppHost();
    private MainActivity main;

    @Before
    public void setUp() {
        // Cleared so a value left over from another run cannot change the backend's data or the ad
        // fill.
        System.clearProperty("backend.data");
        System.clearProperty("ads.fill");
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        System.clearProperty("backend.data");
        System.clearProperty("ads.fill");
    }

    @Test
    public void chosenLocationIsShownAndConnected() throws Exception {
        openMain(null);
        RecyclerView rows = openPicker();
        String screen = host.screen();
        for (String place : new String[] {"Germany", "Netherlands", "Finland"}) assertTrue(screen, screen.contains(place));
        // Request count before the choice, so only requests made from here on are counted.
        int mark = backend.requests().size();
        // Row 1 is the location whose id is 2: it is requested as selective-config/2 and then
        // shown as Netherlands.
        choose(rows, 1);
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        assertEquals(1, requests(mark, "selective-config/2").size());
        assertTrue(host.services.containsKey(VPN));
        // Leaves the after-connect screen and returns to the main screen.
        host.back();
        host.pump(2000);
        assertEquals("Netherlands", text("countryNameText"));
        // the tunnel runs the Netherlands server's config (user id of server 201), not the home one (Germany)
        String config = String.valueOf(main.getMainViewModel().getServerList().get(0).getConfig());
        assertTrue(config, config.contains("201000000003"));
    }

    @Test
    public void withAdsTheChosenLocationConnectsAfterItsRewardedAd() throws Exception {
        openMain("stubs/backend/data-ads.json"); // the splash's tunnel up: the screen connects through hbc
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        host.back();
        host.pump(1000);
        // Exactly one after-connect screen: after a single back press the main screen is on top.
        assertTrue(host.screen(), host.top() == main); // one connection, one after-connect screen
        RecyclerView rows = openPicker();
        // Fill is turned on only after the opening connection and before the choice.
        System.setProperty("ads.fill", "true");
        choose(rows, 1); // through the splash config, the "hss" ad, then that location's server
        // Waits for both the after-connect screen and the chosen location's config request.
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity && !requests(0, "selective-config/2").isEmpty());
        for (String path : new String[] {"show-ads", "revenue", "report-ads"}) {
            // Each ad endpoint must receive a body with a JSON string ending in -SS.
            waitFor(() -> requests(0, path).stream().anyMatch(r -> r.body.contains("-SS\"")));
        }
        String config = String.valueOf(main.getMainViewModel().getServerList().get(0).getConfig());
        assertTrue(config, config.contains("201000000003"));
    }

    @Test
    public void unknownLocationEndsDisconnected() throws Exception {
        // a location the backend lists but holds no server for: selective-config answers 404
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Extra location with id 9 and no server behind it, so its selective-config request gets a
        // 404.
        JsonObject extra = new JsonObject();
        extra.addProperty("id", 9);
        extra.addProperty("location", "Nowhere");
        extra.addProperty("persianLocation", "هیچ‌جا");
        extra.addProperty("flag", "{base}flags/de.png");
        // Appended after the existing locations, so choose(rows, 3) below picks it as the fourth
        // row.
        data.getAsJsonArray("locations").add(extra);
        // Temporary data file, deleted when the JVM exits.
        File file = File.createTempFile("data-unknown", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));

        openMain(file.getPath());
        RecyclerView rows = openPicker();
        int mark = backend.requests().size();
        choose(rows, 3);
        waitFor(() -> !requests(mark, "selective-config/9").isEmpty());
        host.pump(2000);
        // The failed lookup leaves the main screen disconnected, with no VPN service and no
        // after-connect screen.
        assertEquals(main.getString(R.string.disconnected), text("connectionStateText"));
        assertFalse(host.services.containsKey(VPN));
        assertFalse(host.top() instanceof AfterVpnConnectActivity);
    }

    @Test
    public void tappingAStoredServerSelectsItAndReconnects() throws Exception {
        openMain(null);
        connect();
        // Opened with the same id and mode under which the test expects the app to keep
        // SELECTED_SERVER.
        MMKV store = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
        // Overwritten first, so the assertion below proves the tap itself wrote the guid.
        store.encode("SELECTED_SERVER", "");
        String guid = main.getMainViewModel().getServerList().get(0).getGuid();
        // Size before the tap, so only the keys sent after it are examined.
        int keys = host.vpnKeys().size();
        row(0).findViewById(R.id.nameRow).performClick();
        assertEquals(guid, store.decodeString("SELECTED_SERVER"));
        host.pump(1500);
        List<Integer> after = host.vpnKeys().subList(keys, host.vpnKeys().size());
        assertTrue(after.toString(), after.contains(41)); // stopped
        assertTrue(after.toString(), after.contains(31)); // and started again
    }

    @Test
    public void shareMenuOfAFetchedServerCopiesLinkAndFullConfig() throws Exception {
        openMain(null);
        connect();
        // fetched servers are CUSTOM: the menu drops "QR code", and each label keeps its action
        List<String> labels = shareMenu();
        // The menu is shareMethods without its first entry (the QR code), so its items keep
        // indices 1 and 2 of that array.
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.shareMethods)).subList(1, 3), labels);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        // Index 0 here is shareMethods[1], the link copy.
        pick(0);
        assertEquals(main.getString(R.string.toastSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(EConfigType.CUSTOM.getProtocolScheme(), String.valueOf(clipboard.getText())); // no payload

        // The menu is opened again for the second choice.
        shareMenu();
        pick(1);
        assertEquals(main.getString(R.string.toastSuccess), ShadowToast.getTextOfLatestToast());
        String full = String.valueOf(clipboard.getText());
        // The full config carries the fetched server's user id and an outbounds section.
        assertTrue(full, full.contains("7f0c5a9e-3b1d-4c2a-9e7f-101000000001") && full.contains("outbounds"));
    }

    @Test
    public void qrCodeOfALinkServerHoldsItsShareLink() throws Exception {
        openMain(null);
        // a server stored with its own outbound (not a whole config) has a link, so its menu offers the QR code
        ServerConfig server = ServerConfig.Companion.create(EConfigType.VLESS);
        server.setSubscriptionId(main.getMainViewModel().getSubscriptionId());
        server.setRemarks("qr");
        VnextBean vnext = new VnextBean();
        vnext.setAddress("127.0.0.1");
        UsersBean user = new UsersBean();
        user.setId("7f0c5a9e-3b1d-4c2a-9e7f-000000000qr0");
        vnext.setUsers(Collections.singletonList(user));
        server.getOutboundBean().getSettings().setVnext(Collections.singletonList(vnext));
        String guid = ServerConfigStore.instance.saveServerConfig("", server);
        // Reloads so the main screen's list includes the new server.
        main.getMainViewModel().reloadServerList();

        // indexOfGuid finds the new server's row among the stored servers.
        List<String> labels = shareMenu(main.getMainViewModel().indexOfGuid(guid));
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.shareMethods)), labels);
        // With the full menu, index 0 is the QR code.
        pick(0);
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.imageView);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing reads the shown bitmap's ARGB pixels and decodes the text stored in the code.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // Port 443 and encryption=none were not set above; they come from the server's own
        // defaults.
        assertEquals("vless://7f0c5a9e-3b1d-4c2a-9e7f-000000000qr0@127.0.0.1:443?encryption=none#qr", link);
    }

    /**
     * Resets toasts so the latest toast is the one from this choice, then clicks item index in the
     * newest dialog's list.
     */
    private void pick(int index) {
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        host.pump(200);
    }

    /** Taps the share icon of the first stored server; returns the menu's labels. */
    private List<String> shareMenu() {
        return shareMenu(0);
    }

    /**
     * Taps the share icon of the row at position, then reads the label of every item in the menu
     * that opens.
     */
    private List<String> shareMenu(int position) {
        row(position).findViewById(R.id.actionRow).performClick();
        host.pump(100);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ListAdapter items = menu.getListView().getAdapter();
        List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) labels.add(String.valueOf(items.getItem(i)));
        return labels;
    }

    /** A row of the main screen's stored servers list, bound by its own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View row(int position) {
        // Builds and binds a fresh holder through the list's own adapter instead of looking for an
        // on-screen child, so any position with an item works whether or not it is laid out.
        RecyclerView list = main.findViewById(R.id.serverList);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertTrue(adapter.getItemCount() > position);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Taps the selector and waits until the new screen's list shows at least three rows.
     */
    private RecyclerView openPicker() {
        host.tap("serverSelector");
        waitFor(() -> {
            RecyclerView rv = host.top().findViewById(R.id.recyclerView);
            return rv != null && rv.getChildCount() >= 3;
        });
        return host.top().findViewById(R.id.recyclerView);
    }

    /** Taps the row, then the detail screen's select button. */
    private void choose(RecyclerView rows, int position) {
        rows.getLayoutManager().findViewByPosition(position).performClick();
        // Gives the detail screen time to open before its select button is looked for.
        host.pump(700);
        waitFor(() -> host.top().findViewById(R.id.selectButton) != null);
        host.tap("selectButton");
    }

    private void openMain(String data) throws Exception {
        // Set before the backend starts, so it serves that data file.
        if (data != null) System.setProperty("backend.data", data);
        backend = AppHost.startBackend();
        host.launch(SplashActivity.class);
        host.pump(500);
        // Grants the consent dialog, then waits for MainActivity and lets the main screen settle
        // for 2 s.
        host.tap("okButton"); // the VPN consent, which the host grants
        waitFor(() -> host.top() instanceof MainActivity);
        main = (MainActivity) host.top();
        host.pump(2000);
    }

    /** Connects with the connect button and comes back to the main screen. */
    private void connect() {
        // Connects, waits for the after-connect screen, goes back and waits until the main screen
        // is on top again.
        host.tap("connectButton");
        waitFor(() -> host.top() instanceof AfterVpnConnectActivity);
        host.pump(1500);
        host.back();
        waitFor(() -> host.top() == main);
        host.pump(500);
    }

    private void waitFor(BooleanSupplier condition) {
        // Polls for up to 600 × 100 ms = 60 s of pumped time; a failure message shows the screen
        // and all requests so far.
        for (int t = 0; t < 600 && !condition.getAsBoolean(); t++) host.pump(100);
        assertTrue(host.screen() + backend.requests(), condition.getAsBoolean());
    }

    private String text(String id) {
        // Looks up the view by its id name, so callers pass names such as "countryNameText".
        return ((TextView) main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName())))
                .getText().toString();
    }

    private List<BackendServer.Request> requests(int from, String endpoint) {
        // Requests to endpoint made at or after index from, found through AppHost's shared filter.
        return AppHost.requests(backend, from, endpoint);
    }
}
