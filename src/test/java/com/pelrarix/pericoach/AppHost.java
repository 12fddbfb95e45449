package com.pelrarix.pericoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelrarix.pericoach.DataAccess.DBHelper;
import com.pelrarix.pericoach.android.PFMATDevice;
import com.pelrarix.pericoach.android.SessionActivity;
import com.pelrarix.pericoach.generic.Force;
import com.pelrarix.pericoach.stubs.SimulatedDevice;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android and Cordova's bridge around the app: starts PeriCoach from its launcher intent with
 * Bluetooth on and the simulated device paired, calls plug-ins as cordova.exec does, runs the
 * screens they start and hands their results back, and lets time pass.
 */
public class AppHost {

    /** A result a plug-in sent to its caller. */
    public static class Result {
        public final String call;
        public final PluginResult.Status status;
        public final String message;

        Result(String call, PluginResult result) {
            this.call = call;
            this.status = PluginResult.Status.values()[result.getStatus()];
            this.message = result.getMessage();
        }
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final PrintStream out;
    private final ActivityController<PeriCoach> start;
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final List<Result> results = Collections.synchronizedList(new ArrayList<Result>());
    private final Map<String, String> shownTexts = new LinkedHashMap<>();
    private int nextCallbackId = 1;

    public AppHost(PrintStream out) {
        this.out = out;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(SimulatedDevice.ADDRESS);
        shadowOf(device).setName(SimulatedDevice.NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        SimulatedDevice.reset();
        handOnUncaughtExceptions(out);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start = Robolectric.buildActivity(PeriCoach.class, launch).setup();
        idle();
        // The WebView here loads nothing: it reports the start page loaded, as Android's would.
        WebView webView = (WebView) getWebView().getView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        idle();
    }

    /**
     * Android gives each app a default uncaught-exception handler, which ACRA hands on to after its
     * report. Robolectric has none, and ACRA then ends the JVM; this one prints the exception.
     */
    private static void handOnUncaughtExceptions(final PrintStream out) {
        try {
            Field field = org.acra.ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
            field.setAccessible(true);
            field.set(org.acra.ACRA.getErrorReporter(), (Thread.UncaughtExceptionHandler) (thread, e) -> {
                out.println("uncaught in " + thread.getName() + ": " + e);
                e.printStackTrace(out);
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Squeezes on each squeeze or hold cue and rests otherwise, until the session screen closes. */
    public List<String> followSessionCues(double maxSeconds) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        long end = System.currentTimeMillis() + (long) (maxSeconds * 1000);
        while (front() instanceof SessionActivity && System.currentTimeMillis() < end) {
            String cue = texts().get("information");
            squeeze("Squeeze".equals(cue) || "Hold".equals(cue) ? 80 : 0);
            String title = texts().get("calibrating");
            if (title != null && (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)))
                titles.add(title);
            waitSeconds(0.1);
        }
        if (!(front() instanceof PeriCoach))
            throw new IllegalStateException("The session did not end");
        return titles;
    }

    public PeriCoach getActivity() {
        return start.get();
    }

    public CordovaWebView getWebView() {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(start.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public PluginManager getPluginManager() {
        return getWebView().getPluginManager();
    }

    /** The activity in front: the newest native screen, else PeriCoach. */
    public Activity front() {
        return screens.isEmpty() ? start.get() : screens.peek().controller.get();
    }

    /** The newest result of the given call, "Service.action", or null. */
    public Result lastResult(String call) {
        synchronized (results) {
            for (int i = results.size() - 1; i >= 0; i--) {
                if (results.get(i).call.equals(call))
                    return results.get(i);
            }
        }
        return null;
    }

    /**
     * Calls the plug-in as the bridge does: through the activity's PluginManager, on a thread of
     * its own. Returns whether the plug-in took the action.
     */
    public boolean call(String service, String action, String jsonArgs) throws Exception {
        final String name = service + "." + action;
        final CordovaPlugin plugin = getPluginManager().getPlugin(service);
        if (plugin == null)
            throw new IllegalArgumentException("No plug-in registered as " + service);
        final JSONArray args = new JSONArray(jsonArgs);
        final CallbackContext context = new CallbackContext(service + nextCallbackId++, getWebView()) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                if (!isFinished()) {
                    Result result = new Result(name, pluginResult);
                    results.add(result);
                    out.println("result " + name + ": " + result.status + " " + result.message);
                }
                super.sendPluginResult(pluginResult);
            }
        };
        final boolean[] taken = new boolean[1];
        final Exception[] failure = new Exception[1];
        Thread bridge = new Thread("CordovaBridge") {
            @Override
            public void run() {
                try {
                    taken[0] = plugin.execute(action, args, context);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        };
        bridge.start();
        while (bridge.isAlive()) {
            bridge.join(10);
            idle();
        }
        if (failure[0] != null)
            throw failure[0];
        settle();
        return taken[0];
    }

    /** The JSON a plug-in sent as a string, parsed. */
    public static JsonElement json(String pluginMessage) {
        return JsonParser.parseString(JsonParser.parseString(pluginMessage).getAsString());
    }

    /**
     * Calls the plug-in and returns the text of the result it sends, waiting up to waitSeconds
     * for one; null when it answers nothing.
     */
    public String answer(String service, String action, String jsonArgs, double waitSeconds) throws Exception {
        int before = results.size();
        call(service, action, jsonArgs);
        waitUntil(() -> results.size() > before, waitSeconds);
        return results.size() > before ? lastResult(service + "." + action).message : null;
    }

    /** Clicks the view with that id name on the dialog or screen in front. */
    public void tap(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0)
            throw new IllegalArgumentException("No view id " + idName);
        for (View root : frontRoots()) {
            View view = root.findViewById(id);
            if (view != null) {
                clickInList(view);
                settle();
                return;
            }
        }
        throw new IllegalStateException("No view " + idName + " in front");
    }

    private static void clickInList(View view) {
        View child = view;
        for (View parent = parentOf(view); parent != null; child = parent, parent = parentOf(parent)) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static View parentOf(View view) {
        return view.getParent() instanceof View ? (View) view.getParent() : null;
    }

    public void squeeze(int percent) {
        SimulatedDevice.setSqueezePercent(percent);
    }

    /** Lets the app run for that long: real time for its threads, with the clock and loopers. */
    public void waitSeconds(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            long before = System.currentTimeMillis();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
            settle();
        }
    }

    /** Lets the app run until the condition holds, for at most that long; true if it came to hold. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            waitSeconds(0.05);
        }
        return true;
    }

    /** Stores the simulated device's address and connects it as the app's AutoConnect does. */
    public void connectDevice() throws Exception {
        new DBHelper(getActivity()).SaveDeviceAddress(SimulatedDevice.ADDRESS);
        call("Connectivity", "AutoConnect", "[]");
        if (!waitUntil(() -> Connectivity.isDeviceConnected()
                && PFMATDevice.getDevice().getInformation().mSerialNumber != null, 5))
            throw new IllegalStateException("The simulated device did not connect");
    }

    /** Connects the simulated device as the stored one and stores a calibration of its levels. */
    public void connectCalibratedDevice() throws Exception {
        connectDevice();
        DBHelper db = new DBHelper(getActivity());
        long now = System.currentTimeMillis();
        db.SaveMaxForceCalibrationData(0, force(SimulatedDevice.FULL), force(SimulatedDevice.REST), now, 0,
                new Force.RelativeForce(100, 100, 100));
        short volts = SimulatedDevice.NOMINAL_VOLTAGE;
        db.SaveVoltageCalibrationData(0, new Force(volts, volts, volts), now, 0);
    }

    private static Force force(short[] sensors) {
        return new Force(sensors[0], sensors[1], sensors[2]);
    }

    /** Pauses the front screen and resumes it, as when the user leaves the app and comes back. */
    public void leaveAndReturn() {
        screens.peek().controller.pause().resume();
        settle();
    }

    /** Destroys the front screen as Android does when it ends it without the user's leave. */
    public void destroyFront() {
        screens.pop().controller.pause().stop().destroy();
        idle();
    }

    /** Closes the screens and PeriCoach as Android would. */
    public void close() {
        while (!screens.isEmpty())
            screens.pop().controller.pause().stop().destroy();
        start.pause().stop().destroy();
        idle();
    }

    /** Runs what is due on the UI thread, starts and finishes screens, prints changed texts. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            idle();
            boolean changed = false;
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(front()).getNextStartedActivityForResult()) != null) {
                startScreen(started.intent, started.requestCode);
                changed = true;
            }
            while (!screens.isEmpty() && screens.peek().controller.get().isFinishing()) {
                finishScreen(screens.pop());
                changed = true;
            }
            if (!changed)
                break;
        }
        printTexts();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startScreen(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            out.println("screen " + type.getSimpleName());
            screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
        } catch (ClassNotFoundException e) {
            out.println("not started: " + intent);
        }
    }

    private void finishScreen(Screen screen) {
        Activity activity = screen.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        out.println("finished " + activity.getClass().getSimpleName() + " with result " + shadow.getResultCode());
        screen.controller.pause().stop().destroy();
        if (screen.requestCode >= 0)
            shadowOf(front()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private List<View> frontRoots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && roots.isEmpty(); i--) {
            if (dialogs.get(i).isShowing())
                roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(front().getWindow().getDecorView());
        return roots;
    }

    /** The texts now shown in front, by view id name, for printing and checking. */
    public Map<String, String> texts() {
        Map<String, String> texts = new LinkedHashMap<>();
        List<View> roots = frontRoots();
        Collections.reverse(roots);
        for (View root : roots)
            collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, Map<String, String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String key = "text";
            try {
                if (view.getId() > 0)
                    key = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id the resources do not name
            }
            String name = key;
            for (int n = 2; texts.containsKey(name); n++)
                name = key + n;
            texts.put(name, ((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), texts);
        }
    }

    private void printTexts() {
        Map<String, String> now = texts();
        for (Map.Entry<String, String> text : now.entrySet()) {
            if (!text.getValue().equals(shownTexts.get(text.getKey())))
                out.println("  " + text.getKey() + ": " + text.getValue());
        }
        shownTexts.clear();
        shownTexts.putAll(now);
    }
}
