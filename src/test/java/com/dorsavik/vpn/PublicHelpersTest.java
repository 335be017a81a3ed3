package com.dorsavik.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.util.LiveEvent;
import com.dorsavik.vpn.util.LocaleContextWrapper;
import com.dorsavik.vpn.util.QrCodeGenerator;
import com.dorsavik.vpn.util.ViewUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ipc.PendingIntentFlags;
import app.ipc.RemoteStub;
import app.ipc.TelemetryConstants;
import app.pkg.InstantAppChecker;
import app.pkg.PackageHelper;
import backend.BackendServer;

/** The public helpers through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {
    /**
     * Interface token that both proxies write into each request; a proxy built with any other
     * token gets a SecurityException and the stub never sees the call.
     */
    private static final String DESCRIPTOR = "com.dorsavik.vpn.test.IEcho";

    private final AppHost host = new AppHost();
    private Context ctx;
    private LocaleList savedLocales;
    private BackendServer backend;

    /** A small interface's stub: echoes its string argument upper-cased, or answers "fail" with a remote exception. */
    static final class EchoStub extends RemoteStub {
        /**
         * Arguments in the order the stub received them, one-way calls included.
         */
        final List<String> received = new ArrayList<>();
        /**
         * Transaction codes kept in step with received, so index i of both lists describes the
         * same call.
         */
        final List<Integer> codes = new ArrayList<>();

        EchoStub() {
            super(DESCRIPTOR);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // By this point the token has already been checked, as stubRejectsAWrongToken shows by
            // finding received still empty after a bad token, so the first value left is the
            // argument.
            String arg = data.readString();
            received.add(arg);
            codes.add(code);
            // A null reply marks a one-way call from SendProxy.post: the call is recorded and
            // nothing is answered.
            if (reply == null) return true; // one-way
            if ("fail".equals(arg)) {
                // The exception travels in the reply, and both proxy bases rethrow it on the
                // caller's side with the same message, as remoteExceptionIsRethrownByBothProxies
                // checks.
                reply.writeException(new IllegalStateException("remote says no"));
            } else {
                reply.writeNoException();
                // Locale.ROOT keeps the result independent of the default locale, which another
                // test in this class changes, so "ping" always comes back as "PING".
                reply.writeString(arg.toUpperCase(Locale.ROOT));
            }
            return true;
        }
    }

    /** Its proxy on ipc.remote.RemoteProxy (reads the reply). */
    static final class EchoProxy extends ipc.remote.RemoteProxy {
        /**
         * The tests pass the stub itself as the binder, so every transaction goes straight to
         * dispatchTransaction in this process.
         */
        EchoProxy(IBinder binder, String descriptor) {
            super(binder, descriptor);
        }

        String echo(String s) throws RemoteException {
            Parcel data = newRequestParcel();
            data.writeString(s);
            // transact hands back the reply only after any remote exception has been rethrown; the
            // finally block recycles the reply even if reading it fails.
            Parcel reply = transact(IBinder.FIRST_CALL_TRANSACTION, data);
            try {
                return reply.readString();
            } finally {
                reply.recycle();
            }
        }
    }

    /** Its proxy on app.ipc.RemoteProxy (no reply value). */
    static final class SendProxy extends app.ipc.RemoteProxy {
        SendProxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        void send(String s) throws RemoteException {
            Parcel data = obtainParcel();
            data.writeString(s);
            // The reply is only checked for an exception, so send returns nothing and "fail" still
            // throws.
            transactAndRead(IBinder.FIRST_CALL_TRANSACTION, data);
        }

        void post(String s, int code) {
            Parcel data = obtainParcel();
            data.writeString(s);
            // One-way: the stub gets a null reply, so no answer and no exception come back to the
            // caller.
            transactOneway(code, data);
        }
    }

    /**
     * Minimal LifecycleOwner whose state the test sets directly, so observers can be active
     * without an activity.
     */
    static final class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Before
    public void setUp() {
        ctx = host.app();
        // Saved here because contextWrappedInPersianShowsFa may change the default locale list.
        savedLocales = LocaleList.getDefault();
    }

    @After
    public void tearDown() {
        LocaleList.setDefault(savedLocales);
        // Clears the calling uid that anotherCallerIsJudgedByItsOwnPackage sets.
        ShadowBinder.reset();
        // Only viewUtilsShowsAFlagAndHidesItsShimmer starts a backend; in every other test this
        // field stays null.
        if (backend != null) backend.stop();
    }

    @Test
    public void proxiesAndStubTalkAcrossABinder() throws Exception {
        EchoStub stub = new EchoStub();
        assertEquals("PING", new EchoProxy(stub, DESCRIPTOR).echo("ping"));
        new SendProxy(stub).send("hello");
        // Code FIRST_CALL_TRANSACTION + 1 sets the one-way call apart in the codes list.
        new SendProxy(stub).post("later", IBinder.FIRST_CALL_TRANSACTION + 1);
        // All three calls reach the stub in order, the one-way post included.
        assertEquals(Arrays.asList("ping", "hello", "later"), stub.received);
        assertEquals(Arrays.asList(IBinder.FIRST_CALL_TRANSACTION, IBinder.FIRST_CALL_TRANSACTION, IBinder.FIRST_CALL_TRANSACTION + 1), stub.codes);
    }

    @Test
    public void remoteExceptionIsRethrownByBothProxies() throws Exception {
        EchoStub stub = new EchoStub();
        try {
            // "fail" makes the stub write an IllegalStateException into the reply.
            new EchoProxy(stub, DESCRIPTOR).echo("fail");
            fail("ipc.remote.RemoteProxy swallowed the remote exception");
        } catch (IllegalStateException e) {
            assertEquals("remote says no", e.getMessage());
        }
        try {
            new SendProxy(stub).send("fail");
            fail("app.ipc.RemoteProxy swallowed the remote exception");
        } catch (IllegalStateException e) {
            assertEquals("remote says no", e.getMessage());
        }
    }

    @Test
    public void stubRejectsAWrongToken() throws Exception {
        EchoStub stub = new EchoStub();
        try {
            // Only the token differs here, so the rejection can come only from the interface
            // check.
            new EchoProxy(stub, "com.dorsavik.vpn.test.IOther").echo("x");
            fail("a parcel with another interface token was accepted");
        } catch (SecurityException expected) {
            // Parcel.enforceInterface's answer
        }
        assertTrue(stub.received.isEmpty());
    }

    @Test
    public void pendingIntentFlagsAndTelemetryFeature() {
        // The mutable flag is combined with FLAG_UPDATE_CURRENT, and the shadow must report
        // exactly this combination back.
        int flags = PendingIntentFlags.mutableFlag | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntentFlags.getActivity(ctx, 7, new Intent(ctx, MainActivity.class), flags);
        assertEquals(PendingIntent.FLAG_MUTABLE, PendingIntentFlags.mutableFlag);
        assertEquals(flags, shadowOf(pi).getFlags());
        assertEquals(MainActivity.class.getName(), shadowOf(pi).getSavedIntent().getComponent().getClassName());
        // clientTelemetry must be the very same object as the first entry of all, not merely an
        // equal one.
        assertSame(TelemetryConstants.clientTelemetry, TelemetryConstants.all[0]);
        assertEquals("CLIENT_TELEMETRY", TelemetryConstants.clientTelemetry.getName());
        assertEquals(1L, TelemetryConstants.clientTelemetry.getVersion());
    }

    @Test
    public void packageHelperOnTheAppsOwnPackage() throws Exception {
        PackageHelper helper = new PackageHelper(ctx);
        String pkg = ctx.getPackageName();
        assertEquals("1.0", helper.getPackageInfo(pkg, 0).versionName);
        assertEquals(pkg, helper.getApplicationInfo(pkg, 0).packageName);
        // Raw Pair: first holds the label, which must match getApplicationLabel, and second holds
        // the icon as a Drawable.
        Pair labelAndIcon = helper.getAppLabelAndIcon(pkg);
        assertEquals(helper.getApplicationLabel(pkg).toString(), labelAndIcon.first.toString());
        assertTrue(labelAndIcon.second instanceof Drawable);
        // INTERNET is granted and CAMERA is denied to the app's own package, so the check reflects
        // real per-permission results.
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkPackagePermission(Manifest.permission.INTERNET, pkg));
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkPackagePermission(Manifest.permission.CAMERA, pkg));
        assertFalse(InstantAppChecker.isInstantApp(ctx));
        assertFalse(helper.isCallerInstantApp());
    }

    @Test
    public void packageHelperMissingPackageThrowsAndIsDenied() {
        PackageHelper helper = new PackageHelper(ctx);
        try {
            helper.getAppLabelAndIcon("com.example.missing");
            fail("no NameNotFoundException for a missing package");
        } catch (PackageManager.NameNotFoundException expected) {
            // the lookup throws before any label is read
        }
        // For a missing package the permission check does not throw; it answers PERMISSION_DENIED.
        assertEquals(PackageManager.PERMISSION_DENIED,
                helper.checkPackagePermission(Manifest.permission.INTERNET, "com.example.missing"));
    }

    @Test
    public void anotherCallerIsJudgedByItsOwnPackage() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.instant";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The instant flag and the privateFlags field are not public, so both are reached by
        // reflection.
        int instantFlag = ReflectionHelpers.<Integer>getStaticField(ApplicationInfo.class, "PRIVATE_FLAG_INSTANT");
        ReflectionHelpers.setField(other.applicationInfo, "privateFlags", instantFlag);
        shadowOf(ctx.getPackageManager()).installPackage(other);
        // One above the app's own uid, so the caller is a different app.
        int uid = Process.myUid() + 1;
        // Maps the fake uid to the installed instant package, so the helper resolves the caller's
        // package from the calling uid.
        shadowOf(ctx.getPackageManager()).setNameForUid(uid, other.packageName);
        // Makes this uid the calling uid for the helper; tearDown resets it.
        ShadowBinder.setCallingUid(uid);

        assertTrue(new PackageHelper(ctx).isCallerInstantApp());
        assertFalse(InstantAppChecker.isInstantApp(ctx)); // the app itself is not instant
    }

    @Test
    public void contextWrappedInPersianShowsFa() {
        Context wrapped = LocaleContextWrapper.Companion.wrapContextWithLocale(ctx, new Locale("fa"));
        // The wrapped context's configuration must list "fa" as its first locale.
        assertEquals("fa", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void qrCodeOfAShareLink() {
        // as ServerShareHelper.createQrCode calls it: size omitted → 800
        Bitmap qr = QrCodeGenerator.generateQrBitmap$default(QrCodeGenerator.instance, "vless://id@127.0.0.1:443", 0, 2, null);
        assertNotNull(qr);
        assertEquals(800, qr.getWidth());
        assertEquals(800, qr.getHeight());
        // 800 × 800 = 640000 pixels, read row by row with a stride of 800.
        int[] px = new int[800 * 800];
        qr.getPixels(px, 0, 800, 0, 0, 800, 800);
        int black = 0;
        for (int p : px) if (p == Color.BLACK) black++;
        // The top-left pixel lies in the white margin around the code.
        assertEquals(Color.WHITE, px[0]); // quiet zone
        // Some pixels are black and some are not, so the bitmap is neither blank nor solid.
        assertTrue(black > 0 && black < px.length);
        assertNull(QrCodeGenerator.instance.generateQrBitmap("", 100)); // nothing to encode
    }

    @Test
    public void liveEventDeliversEachValueOnceAndNeverReplays() {
        Owner owner = new Owner();
        // RESUMED makes observers active, so setValue delivers at once.
        owner.registry.setCurrentState(Lifecycle.State.RESUMED);
        LiveEvent<String> event = new LiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> late = new ArrayList<>();
        event.observe(owner, first::add);
        event.setValue("one");
        // Registered after "one" has already been delivered.
        event.observe(owner, late::add); // a plain LiveData would hand "one" to it again
        event.setValue("two");
        assertEquals(Arrays.asList("one", "two"), first);
        // late receives nothing, not even "two": each value goes out once, and here the first
        // observer takes it.
        assertTrue(late.isEmpty());
    }

    @Test
    public void viewUtilsShowsAFlagAndHidesItsShimmer() throws Exception {
        // The backend serves the flag image; keeping it in the field lets tearDown stop it.
        backend = AppHost.startBackend();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShimmerFrameLayout shimmer = new ShimmerFrameLayout(activity);
        ImageView flag = new ImageView(activity);
        shimmer.addView(flag, new ViewGroup.LayoutParams(48, 32));
        FrameLayout root = new FrameLayout(activity);
        root.addView(shimmer);
        activity.setContentView(root);
        // Lets the activity lay out the views before the helpers run.
        host.pump(100);

        // false means GONE, not INVISIBLE.
        ViewUtils.setVisible(flag, false);
        assertEquals(View.GONE, flag.getVisibility());
        ViewUtils.setVisible(flag, true);
        assertEquals(View.VISIBLE, flag.getVisibility());

        ViewUtils.loadImage(flag, backend.baseUrl() + "flags/de.png", shimmer);
        // The shimmer stays visible while the load is in progress.
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        // the first Coil load spends seconds of real time on its background threads
        for (int i = 0; i < 1200 && shimmer.getVisibility() != View.GONE; i++) host.pump(100);
        // The loop allows up to 1200 × 100 ms of pumped time for the shimmer to be hidden.
        assertEquals(View.GONE, shimmer.getVisibility());
        assertNotNull(flag.getDrawable());
        // Confirms the image really came from the backend and not from somewhere else.
        assertTrue(backend.requests().toString().contains("/flags/de.png"));
    }

}
