/*
 * Runs the app under Robolectric by acting as the system in place of the real one. launch pushes
 * an activity controller onto a stack, and pump advances the paused frame clock and the main
 * looper in 50 ms steps. After each step, system acts on the recorded intents: it starts services
 * and activities, drops finished ones and resumes the activity below. Tests then read the top
 * window through root, find, tap, back, screen and shot. startBackend points the app at a local
 * BackendServer through the backend.url property, and VPN consent is answered according to
 * grantVpn.
 */
package com.dorsavik.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.VpnService;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import backend.BackendServer;

/**
 * Plays the system's part for the app under Robolectric, which only records the activities and
 * services the app starts: creates them, lets the main looper and the clock run, and finds views.
 * Used by README's start command (RunApp) and by the tests.
 */
public class AppHost {
    /**
     * Holds controllers in start order, with the visible activity last. open pushes onto it, and
     * system pops from it.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by class name, so a second start of the same service reuses its controller and only
     * runs startCommand again.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Whether the system's VPN consent screen answers "allow". */
    public boolean grantVpn = true;
    /** Intents the app sent outside itself (store pages, share sheets, the VPN consent…). */
    public final List<Intent> external = new ArrayList<>();

    public AppHost() {
        // frames come every 16 ms of the clock, as on a device: left to run freely, an endless animation
        // never lets the looper idle
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * The chosen port goes into the backend.url system property, with a trailing slash, so code
     * that reads that property has to do so after this call.
     */
    public static BackendServer startBackend() throws IOException {
        BackendServer server = new BackendServer();
        // Integer.getInteger returns 0 when backend.port is unset or not a number.
        int port = server.start(Integer.getInteger("backend.port", 0));
        System.setProperty("backend.url", "http://127.0.0.1:" + port + "/");
        return server;
    }

    /** Keys the VPN service answered on "com.dorsavik.vpn.action.activity" (copied first: it also broadcasts from its own threads). */
    public List<Integer> vpnKeys() {
        // A broadcast that carries no key extra is listed as -1.
        return new ArrayList<>(shadowOf(app()).getBroadcastIntents()).stream()
                .filter(i -> "com.dorsavik.vpn.action.activity".equals(i.getAction()))
                .map(i -> i.getIntExtra("key", -1)).collect(Collectors.toList());
    }

    /** The requests to that endpoint, from the request numbered {@code from} on. */
    public static List<BackendServer.Request> requests(BackendServer backend, int from, String endpoint) {
        // from counts every request, not only those to this endpoint. A caller can note
        // requests().size() before an action and then see only what came after it. A from larger
        // than the list size throws IndexOutOfBoundsException.
        List<BackendServer.Request> all = backend.requests();
        return all.subList(from, all.size()).stream().filter(r -> r.path.endsWith("/" + endpoint))
                .collect(Collectors.toList());
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        Activity top = top();
        // The old top is paused and stopped but stays on the stack underneath the new activity.
        if (top != null) stack.get(stack.size() - 1).pause().stop();
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets {@code ms} milliseconds pass: background threads in real time, the looper and clock in steps. */
    public void pump(long ms) {
        // Advances time in 50 ms steps: pump(100) makes two steps, and pump(30) still makes one
        // full step, because the loop runs while t < ms.
        for (long t = 0; t < ms; t += 50) {
            try {
                // The short real sleep lets background threads post their results before the
                // looper is idled.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // idleFor moves the paused clock forward and runs the messages that fall due,
            // including the 16 ms frames set up in the constructor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // After every step the recorded starts and finishes are acted on, so a screen started
            // by a posted message appears within the same pump.
            system();
        }
    }

    /** Starts what the app asked the system for and closes what it finished. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void system() {
        ShadowApplication sa = shadowOf(app());
        boolean changed = true;
        // Repeats passes until one changes nothing, because starting a service or an activity can
        // record further intents.
        while (changed) {
            changed = false;
            Intent i;
            while ((i = sa.getNextStartedService()) != null) {
                changed = true;
                Class cls = ownClass(i.getComponent());
                // Intents aimed at other packages are taken off the queue and dropped.
                if (cls == null) continue;
                ServiceController c = services.get(cls.getName());
                if (c == null) {
                    c = Robolectric.buildService(cls, i).create();
                    services.put(cls.getName(), c);
                }
                // Every start passes flags 0 and start id 1.
                c.withIntent(i).startCommand(0, 1);
            }
            while ((i = sa.getNextStoppedService()) != null) {
                ComponentName cn = i.getComponent();
                // A stop for a service that was never started here has no controller and is
                // ignored.
                ServiceController c = cn == null ? null : services.remove(cn.getClassName());
                if (c != null) c.destroy();
            }
            for (String name : new ArrayList<>(services.keySet())) {
                ServiceController c = services.get(name);
                // A service that stopped itself is destroyed here, just as if stopService had been
                // called.
                if (shadowOf((Service) c.get()).isStoppedBySelf()) {
                    services.remove(name);
                    c.destroy();
                }
            }
            // Walks from the top down, so removing index k does not shift the entries still to be
            // visited.
            for (int k = stack.size() - 1; k >= 0; k--) {
                ActivityController<? extends Activity> c = stack.get(k);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(k);
                    // A finishing activity goes through pause, stop and destroy. One that is
                    // already destroyed is only removed.
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                    // k equals the new size only when the removed entry was the top. Only then is
                    // the new top restarted and resumed; removing a lower entry leaves the top
                    // alone.
                    if (k == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
            for (Activity a : activities()) {
                Intent next;
                // Starts made from an activity are recorded on that activity's shadow, and starts
                // made from the application context on the application's shadow, so both queues
                // are drained.
                while ((next = shadowOf(a).getNextStartedActivity()) != null) {
                    if (startActivity(a, next)) changed = true;
                }
            }
            while ((i = sa.getNextStartedActivity()) != null) {
                if (startActivity(null, i)) changed = true;
            }
            // Idling the looper after each pass lets lifecycle callbacks post their work before
            // the loop checks again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) list.add(c.get());
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean startActivity(Activity from, Intent i) {
        Class cls = ownClass(i.getComponent());
        // prepare returns an intent only while consent is missing. filterEquals compares action,
        // data, type, class and categories, and ignores extras.
        Intent consent = VpnService.prepare(app());
        // With grantVpn false, the consent intent falls through to the external branch and is
        // never answered.
        if (cls == null && from != null && grantVpn && consent != null && consent.filterEquals(i)) {
            // Once consent is allowed, prepare returns null from then on, and the activity that
            // asked receives RESULT_OK.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(from).receiveResult(i, Activity.RESULT_OK, null);
            return true;
        }
        if (cls == null) {
            external.add(i);
            System.out.println("system: " + i);
            // Returning false signals that an outside intent left the stack unchanged, so it does
            // not force another pass.
            return false;
        }
        // CLEAR_TASK destroys every activity on the stack before the new one opens, so pressing
        // back afterwards leaves no activity.
        if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            }
            stack.clear();
        }
        // SINGLE_TOP only has an effect when the top activity is of the same class. Otherwise a
        // new instance is pushed even with the flag set.
        if ((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null && top().getClass() == cls) {
            stack.get(stack.size() - 1).newIntent(i); // single top: the activity on top gets it as a new intent
            return true;
        }
        open(cls, i);
        return true;
    }

    private Class<?> ownClass(ComponentName cn) {
        // Only components of the app's own package count as the app's. An intent with no
        // component, such as a share chooser, is treated as external.
        if (cn == null || !cn.getPackageName().equals(app().getPackageName())) return null;
        try {
            // A class name that cannot be loaded is also treated as external.
            return Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The top window's root: the dialog shown last, else the current activity's. */
    public View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog takes priority, even over an activity that was opened after it.
        if (d != null && d.isShowing() && d.getWindow() != null) return d.getWindow().getDecorView();
        Activity a = top();
        return a == null ? null : a.getWindow().getDecorView();
    }

    public View find(String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        View root = root();
        View v = root == null || id == 0 ? null : root.findViewById(id);
        // If the dialog has no view with that id, the activity is searched too, so a view behind a
        // dialog can still be found and tapped.
        if (v == null && top() != null && id != 0) v = top().findViewById(id);
        // An id name with no resource, or no matching view on screen, throws, so the test fails
        // right at the lookup.
        if (v == null) throw new IllegalStateException("no view " + idName + " on screen");
        return v;
    }

    public void tap(String idName) {
        find(idName).performClick();
        // The pump after the click lets the click's posted work and any screens it started settle.
        pump(100);
    }

    public void back() {
        pump(50); // a frame first: a window that has not been drawn yet takes no key
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog handles the back press instead of the activity.
        if (d != null && d.isShowing()) d.onBackPressed();
        else if (top() != null) {
            // Both key down and key up are sent, because activities act on back at key up.
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        pump(100);
    }

    public String screen() {
        StringBuilder b = new StringBuilder();
        Activity a = top();
        b.append("activity: ").append(a == null ? "none" : a.getClass().getSimpleName()).append('\n');
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) b.append("dialog: ").append(d.getClass().getSimpleName()).append('\n');
        texts(root(), b);
        return b.toString();
    }

    private void texts(View v, StringBuilder b) {
        // A view that is not VISIBLE is skipped together with its whole subtree, including any
        // visible children.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // TextViews without an id are listed as "-".
            String id = v.getId() == View.NO_ID ? "-" : app().getResources().getResourceEntryName(v.getId());
            b.append("  ").append(id).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) texts(g.getChildAt(k), b);
        }
    }

    public void shot(String file) throws IOException {
        View v = root();
        // A view that has not been laid out has zero size. The 1x1 minimum keeps createBitmap from
        // throwing.
        int w = Math.max(v.getWidth(), 1), h = Math.max(v.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
