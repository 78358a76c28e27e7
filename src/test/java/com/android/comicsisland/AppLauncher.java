/*
 * Drives the app end to end under Robolectric from one JUnit method. launch starts a local Server,
 * points the host properties at it and starts the launcher activity, then alternates settle and
 * report for each -Dtaps step. The activity stack is a list of ActivityControllers kept by start
 * and settle; tab contents, services and SurfaceView page lines have maps of their own. settle
 * advances the main looper in 100 ms slices and turns the activity and service starts that
 * Robolectric records into real lifecycles. screenKey picks the current screen, the seen and
 * reported fields make flush and report print each screen once, and tap finds a step's view in the
 * windows that roots returns.
 */
package com.android.comicsisland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.comicsisland.bean.User;
import com.android.comicsisland.utils.ApiConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Server;

/**
 * The start command, not a test (it asserts nothing): does the host's part for the app under
 * Robolectric. It starts the server stand-in, points the app's own hosts at it (unless given with
 * -D), launches the manifest's launcher activity as a user would, follows every activity and dialog
 * the app opens, and for each screen reached prints one line (its name and visible texts) and
 * writes target/screens/NN-Name.png. -Dtaps="step;step;..." then acts on the screen reached:
 * id:NAME, text:WORDS, type:NAME=WORDS, item:NAME=N, touch:NAME (a finger's tap at the view's middle), back,
 * wait:SECONDS, data:FOLDER (the running server
 * takes the JSON files of FOLDER in place of its own, as when its data change), code:NAME (types into NAME
 * the last code the server printed on this JVM's console for a number or address typed before), restart
 * (the app is closed and opened again, its data kept).
 * -Dpush=METHOD|ARGUMENT|TITLE starts the app as a tapped notification does (METHOD ends at the first
 * '|', TITLE follows the last, so ARGUMENT may hold '|'). A page drawn on a
 * SurfaceView (the txt reader's) is drawn through the view's own page-drawing method into the picture,
 * and its first lines are printed as "page: ..." texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {

    /**
     * System property names that the app reads for its hosts; each one not given on the command
     * line is set to the server's url.
     */
    private static final String[] HOSTS = {"api.host", "pay.host", "key.host", "upload.host", "share.host",
            "act.host", "bubble.host", "log.host", "logconfig.host", "iqiyi.host", "zhuishu.host"};
    /**
     * Picture size in pixels: the 360x640 dp configuration at xxhdpi (density 3) gives 1080x1920.
     */
    private static final int W = 1080, H = 1920;

    private Application app;
    private Server server;
    /**
     * Activity controllers ordered from bottom to top; the last one is the activity shown, and
     * settle's loop ends once the list is empty.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Controllers of activities that run as tab contents, keyed by the TabSpec that holds them;
     * tabChild builds each one the first time its tab is shown.
     */
    private final Map<TabHost.TabSpec, ActivityController<? extends Activity>> tabChildren = new HashMap<TabHost.TabSpec, ActivityController<? extends Activity>>();
    private final File screens = new File("target/screens");
    /**
     * Running services keyed by class name, so a later start reuses the service already created.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Page lines that surfaces reads from SurfaceViews during the current print; texts looks them
     * up by the same view.
     */
    private final Map<View, List<String>> pages = new HashMap<View, List<String>>();
    /**
     * seen is the screen currently shown (a Dialog, a PopupWindow or an Activity) and reported is
     * the last one printed; flush compares the two by identity.
     */
    private Object seen, reported;
    private Activity shownTab;
    /**
     * count numbers the printed screens, toasts holds how many toasts have been printed, and
     * serviceStarts gives each startCommand a rising start id.
     */
    private int count, toasts, serviceStarts;

    /**
     * Every String line printed through System.out in this JVM, searched by the code step;
     * StringBuffer synchronizes each append.
     */
    private final StringBuffer console = new StringBuffer();
    /**
     * Trimmed values of the type steps; the code step matches them against the number or address
     * in the server's SMS lines.
     */
    private final List<String> typed = new ArrayList<String>();

    @Test
    public void launch() throws Exception {
        // Wraps System.out so that each println(String) line is also appended to console before it
        // reaches the real output.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                console.append(line).append('\n');
                super.println(line);
            }
        });
        // Started before the host properties are set, because each of them takes this server's
        // url.
        server = Server.start(new File(System.getProperty("server.data", "stubs/server/data")));
        for (String host : HOSTS) {
            // A host given with -D keeps its value; only unset hosts point to the server.
            if (System.getProperty(host) == null) {
                System.setProperty(host, server.url());
            }
        }
        // Pictures from an earlier run are deleted, so the folder holds only this run's screens,
        // numbered from 01.
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so the app's permission checks pass and
        // start answers runtime requests from these grants.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's shared storage
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000; // a phone's OpenGL ES 2 (the DIY filter view asks for it)
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        String push = System.getProperty("push", "");
        if (!push.isEmpty()) {
            // a tapped notification: its data (targetmethod|targetargument|title) come as the launch's extras;
            // the method ends at the first '|', the title starts after the last (an argument may hold '|')
            int first = push.indexOf('|'), last = push.lastIndexOf('|');
            String method = first < 0 ? push : push.substring(0, first);
            String argument = first < 0 ? "" : push.substring(first + 1, last > first ? last : push.length());
            String title = last > first ? push.substring(last + 1) : "";
            launch.putExtra("targetmethod", method).putExtra("targetargument", argument).putExtra("title", title);
        }
        start(launch);
        // Five seconds of simulated time for the launch to finish before the first screen is
        // printed.
        settle(5000);
        report(false);
        String taps = System.getProperty("taps", "").trim();
        // Steps are split on ';' and trimmed; an empty -Dtaps gives no steps.
        for (String step : taps.isEmpty() ? new String[0] : taps.split(";")) {
            // Once the app has closed, only a restart step can continue; any other step ends the
            // run.
            if (stack.isEmpty() && !step.trim().equals("restart")) {
                break;
            }
            System.out.println("> " + step.trim());
            // A step that finds no view ends the run, after tap has printed what the screen holds.
            if (!tap(step.trim())) {
                break;
            }
            settle(3000);
            // Passing true prints the screen even when it is the one printed last, so every step
            // gets a line and a picture.
            report(true);
        }
        server.stop();
    }

    /** Runs the main looper as time passes (and lets the server answer), following what the app opens. */
    private void settle(long millis) throws Exception {
        // Simulated time advances in 100 ms slices, and the loop stops early once the stack is
        // empty.
        for (long t = 0; t < millis && !stack.isEmpty(); t += 100) {
            // as on a device, the running task's top activity is the one shown (getRunningTasks)
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // Rebuilt in every slice, because start and the finishing loop below change the top
            // activity.
            task.topActivity = top().getComponentName();
            shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next;
            // Runs each activity start the app recorded; the current screen is flushed first, so
            // it is printed before the new activity covers it.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                flush();
                start(next);
            }
            // Recorded service starts are run after the activity starts of the same slice.
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
            }
            // Walks from the top down, so removing index i does not shift the entries still to be
            // checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    // Only removing the top changes what is shown, so only then is the screen
                    // flushed and the activity below brought back.
                    boolean top = i == stack.size() - 1;
                    if (top) {
                        flush();
                    }
                    // The finishing activity goes through pause, stop and destroy before its
                    // result is handed to the one below.
                    Activity done = stack.remove(i).pause().stop().destroy().get();
                    if (top && !stack.isEmpty()) {
                        Activity below = stack.get(stack.size() - 1).get();
                        try {
                            // the result goes back to the activity that asked for it (request code of its start)
                            shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                        } catch (RuntimeException notAsked) {
                            // started with no request for a result
                        }
                        // The uncovered activity comes back to the front through restart and then
                        // resume; clearing shownTab makes tabChild resume its current tab again.
                        stack.get(stack.size() - 1).restart().resume();
                        shownTab = null;
                    }
                }
            }
            if (stack.isEmpty()) {
                System.out.println("   (the app has closed)");
            }
            // Prints each new toast once; only the latest text is read, so if two toasts appear in
            // one slice, only the second is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            // When the screen changes, the previous one is printed if it has not been printed yet,
            // so a screen shown only briefly still gets its line.
            Object key = screenKey();
            if (key != seen) {
                flush();
                seen = key;
            }
            // A real pause between slices, during which work outside the main looper can progress.
            Thread.sleep(40);
        }
    }

    private void start(Intent intent) {
        // A runtime permission request pushes no activity; it is answered at once with what
        // checkSelfPermission reports for each name (0 for granted, -1 for denied in the printed
        // array).
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // the system's answer: what the manifest declares was granted at launch, the rest is denied
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
            }
            System.out.println("   (permissions asked: " + Arrays.toString(request.requestedPermissions)
                    + ", answered " + Arrays.toString(results) + ")");
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return;
        }
        // The camera request pushes no activity; the result goes straight back to the top
        // activity.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            // the system camera answers with the photo's thumbnail (a plain picture) in "data"
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(0xff4a78c8);
            System.out.println("   (the camera takes a photo)");
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            return;
        }
        ComponentName name = intent.getComponent();
        // An implicit intent is resolved through the package manager. If nothing matches, name
        // stays null, the forName line throws, and the catch reports that the app is left.
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(name.getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("   (leaves the app: " + intent + ")");
            return;
        }
        // The old top is paused before the new activity is set up, and stopped only after it.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        int clear = -1;
        // With FLAG_ACTIVITY_CLEAR_TOP, the stack is searched from the top for the same class;
        // without the flag the loop does not run and clear stays -1. For example, with stack A,B,C
        // a clearing start of B gives clear 1, so C and B are destroyed and a new B is pushed over
        // A.
        for (int i = stack.size() - 1; i >= 0 && clear < 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            clear = stack.get(i).get().getClass() == type ? i : -1;
        }
        while (clear >= 0 && stack.size() > clear) {
            // FLAG_ACTIVITY_CLEAR_TOP, as the system does: that activity ends with those above it, and starts anew
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            (done == below ? done.stop() : done).destroy();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        // A former top that the clear removed is already destroyed, so it is stopped only while it
        // is still on the stack.
        if (below != null && stack.contains(below)) {
            below.stop();
        }
    }

    /**
     * The user closes the app and opens it again: every activity and service ends, the signed-in user
     * held in memory is forgotten (as in a new process), the app's data (database, preferences, files)
     * stay, and the launcher intent starts the app again.
     */
    private void restart() throws Exception {
        flush();
        // Tab children end first, since they run inside the activities that end next.
        for (ActivityController<? extends Activity> child : tabChildren.values()) {
            child.pause().stop().destroy();
        }
        // Goes from the top down; only the top was resumed, so it alone needs pause and stop.
        for (int top = stack.size() - 1, i = top; i >= 0; i--) {
            ActivityController<? extends Activity> done = stack.remove(i);
            (i == top ? done.pause().stop() : done).destroy(); // those below the top were stopped
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        tabChildren.clear();
        services.clear();
        shownTab = null;
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            // what the closing app asked for is dropped with it
        }
        // Only this in-memory field is reset; other static state in the app's classes survives the
        // restart.
        ApiConstants.CURRENT_USER = new User();
        System.out.println("   (the app is closed and opened again)");
        // Then settles for five seconds, as the first launch does.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle(5000);
    }

    /** Runs a service the app started, as the system does: created once, then each start's command. */
    private void startService(Intent intent) {
        // An explicit component gives the class name directly; otherwise the package manager
        // resolves it.
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            name = info == null ? null : info.serviceInfo.name;
        }
        try {
            if (name == null) {
                throw new ClassNotFoundException();
            }
            ServiceController<? extends Service> service = services.get(name);
            // A service that called stopSelf is destroyed and built again, so its next start
            // creates it anew.
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // Each start gets the next start id (1, 2, ...) with flags 0, and is delivered with
            // its own intent.
            service.withIntent(intent).startCommand(0, ++serviceStarts);
        } catch (ClassNotFoundException e) {
            System.out.println("   (service not in the app: " + intent + ")");
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Null for an activity that is not a TabActivity, which makes tabChild return null.
     */
    private static TabHost.TabSpec tabSpec(Activity activity) {
        return activity instanceof TabActivity ? shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec() : null;
    }

    /**
     * The activity of the TabHost's current tab (the host runs it as the tab's content). As the host's
     * activity group does, a tab's activity is resumed when its tab is shown again and when the host
     * comes back to the front (settle).
     */
    private Activity tabChild(Activity activity) {
        TabHost.TabSpec spec = tabSpec(activity);
        if (spec == null) {
            return null;
        }
        // Children are kept per TabSpec, so each tab's activity is built once and kept while other
        // tabs are shown.
        ActivityController<? extends Activity> child = tabChildren.get(spec);
        Intent content = shadowOf(spec).getContentAsIntent();
        // Only a tab whose content is given as an Intent gets a child activity.
        if (child == null && content != null) {
            try {
                child = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
                        .asSubclass(Activity.class), content).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            tabChildren.put(spec, child);
        } else if (child != null && child.get() != shownTab) {
            child.pause().resume();
        }
        // shownTab keeps the last child returned, so the resume above happens only once per
        // switch.
        shownTab = child == null ? shownTab : child.get();
        return child == null ? null : child.get();
    }

    /** The screen shown: the last dialog still showing, else the top activity (or its current tab's). */
    private Object screenKey() {
        // Dialogs are checked newest first; the latest one still showing takes precedence over
        // popups and activities.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        // Only the latest popup is checked; an older one still showing behind it is not.
        PopupWindow popup = stack.isEmpty() ? null : shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup;
        }
        Activity top = top();
        Activity child = top == null ? null : tabChild(top);
        return child != null ? child : top;
    }

    private void flush() throws Exception {
        // Prints the remembered screen only if it has not been printed yet, so repeated flushes on
        // one screen print nothing.
        if (seen != null && seen != reported) {
            print(seen);
        }
    }

    /**
     * Takes the current screen; again forces a print even when that screen was the last one
     * printed.
     */
    private void report(boolean again) throws Exception {
        seen = screenKey();
        if (seen != null && (again || seen != reported)) {
            print(seen);
        }
    }

    /** Prints the screen's line and writes its picture. */
    private void print(Object key) throws Exception {
        // Marked as reported first, so a later flush does not print it again.
        reported = key;
        PopupWindow popup = key instanceof PopupWindow ? (PopupWindow) key : null;
        Activity top = top();
        // A popup is drawn over the window beneath it, so for the base picture key becomes the
        // current tab's activity, or else the top activity.
        key = popup != null ? (tabChild(top) != null ? tabChild(top) : top) : key;
        // child is the tab activity drawn into the tab content: for a dialog, the top's current
        // tab; for an activity key other than the top, the key itself; otherwise none.
        Activity child = key instanceof Dialog ? tabChild(top) : key != top ? (Activity) key : null;
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<String> texts = new ArrayList<String>();
        // The name is Top or Top/Child, using simple class names.
        String name = top.getClass().getSimpleName() + (child != null ? "/" + child.getClass().getSimpleName() : "");
        View decor = top.getWindow().getDecorView();
        // The decor is laid out at the full picture size before it is drawn.
        lay(decor, W, H);
        decor.draw(canvas);
        // Page lines are collected again for this picture; texts reads them further down.
        pages.clear();
        surfaces(decor, decor, canvas);
        // A tab child has its own window, so it is drawn by hand into the place of the tab
        // content.
        View content = child == null ? null : top.findViewById(android.R.id.tabcontent);
        if (content != null) {
            int[] at = new int[2];
            content.getLocationInWindow(at);
            // A content with no height yet is assumed to reach the bottom of the picture; for
            // example, content starting at y 300 gets 1920 - 300 = 1620.
            int h = content.getHeight() > 0 ? content.getHeight() : H - at[1];
            lay(child.getWindow().getDecorView(), content.getWidth(), h);
            canvas.save();
            canvas.translate(at[0], at[1]);
            // Clipped so that the child's window cannot paint outside the tab content.
            canvas.clipRect(0, 0, content.getWidth(), h);
            child.getWindow().getDecorView().draw(canvas);
            surfaces(child.getWindow().getDecorView(), child.getWindow().getDecorView(), canvas);
            canvas.restore();
        }
        if (key instanceof Dialog) {
            View dialog = ((Dialog) key).getWindow().getDecorView();
            dialog.jumpDrawablesToCurrentState();
            // Dims the screen under the dialog before the dialog is placed over it.
            canvas.drawColor(0x99000000);
            place(dialog, ((Dialog) key).getWindow().getAttributes(), canvas);
            texts(dialog, texts, null, null);
            // An anonymous dialog class has an empty simple name, so it is printed as Dialog.
            name = key.getClass().getSimpleName().isEmpty() ? "Dialog" : key.getClass().getSimpleName();
        } else {
            texts(decor, texts, content, child);
        }
        if (popup != null) {
            // a popup window over the screen (a reader's menu panel)
            View window = popup.getContentView().getRootView();
            place(window, (WindowManager.LayoutParams) window.getLayoutParams(), canvas);
            List<String> shown = new ArrayList<String>();
            texts(window, shown, null, null);
            // The popup's first text is tagged "popup:" and the rest follow untagged; a popup with
            // no text gives a bare "popup: " entry.
            texts.add("popup: " + (shown.isEmpty() ? "" : shown.remove(0)));
            texts.addAll(shown);
        }
        count++;
        // Example: the third screen with texts A and B prints "03 Name: A | B".
        StringBuilder line = new StringBuilder(String.format("%02d %s:", count, name));
        for (int i = 0; i < texts.size(); i++) {
            line.append(i == 0 ? " " : " | ").append(texts.get(i));
        }
        System.out.println(line);
        // The '/' of a tab name becomes '-' in the file name, for example 03-Top-Child.png.
        FileOutputStream out = new FileOutputStream(new File(screens, String.format("%02d-%s.png", count, name.replace('/', '-'))));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Draws a dialog's or popup's window at its size, where its gravity and offsets put it (centred with none), kept on the screen as the window manager does. */
    private static void place(View window, WindowManager.LayoutParams params, Canvas canvas) {
        // A negative size (MATCH_PARENT or WRAP_CONTENT) measures against the full screen;
        // WRAP_CONTENT is capped there with AT_MOST, and any other value is exact.
        window.measure(View.MeasureSpec.makeMeasureSpec(params.width < 0 ? W : params.width, params.width == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height < 0 ? H : params.height, params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Rect at = new Rect();
        int gravity = params.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : params.gravity;
        // Gravity.apply places the window inside the 1080x1920 frame and adds the x and y offsets.
        Gravity.apply(Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR), window.getWidth(), window.getHeight(), new Rect(0, 0, W, H), params.x, params.y, at);
        if ((params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0) {
            // Unless FLAG_LAYOUT_NO_LIMITS is set, shifts the rectangle back onto the screen: left
            // -50 moves by +50, and right 1100 moves by -20. A window wider than the screen ends
            // up aligned to the left edge, because the max wins.
            at.offset(Math.max(-at.left, Math.min(0, W - at.right)), Math.max(-at.top, Math.min(0, H - at.bottom)));
        }
        canvas.save();
        canvas.translate(at.left, at.top);
        window.draw(canvas);
        canvas.restore();
    }

    /** Lays the window out at the size it is drawn at, its state drawables (e.g. a radio's check) as they end. */
    private static void lay(View view, int width, int height) {
        // Measures and lays out only when the size differs, so a view already at that size keeps
        // its layout.
        if (view.getWidth() != width || view.getHeight() != height) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        // Drawable state changes jump to their end, so the picture shows the final state and not a
        // frame of an animation.
        view.jumpDrawablesToCurrentState();
    }

    /**
     * A SurfaceView is not in the window's picture (no surface to lock here): a view that draws its
     * content through a public method of its own taking a Canvas (a reader's page) is drawn through it
     * at its place, and the texts that drawing writes are kept, line by line, for the screen's line.
     */
    private void surfaces(View view, View root, Canvas canvas) throws Exception {
        // Views that are invisible or gone are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Children come first, so SurfaceViews are found at any depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), root, canvas);
            }
        }
        if (!(view instanceof SurfaceView) || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        // Searches the view's own classes up to the first android.* superclass, so only
        // app-defined methods count; the first public method other than draw that takes exactly
        // one Canvas is used.
        for (Class<?> type = view.getClass(); !type.getName().startsWith("android."); type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (Modifier.isPublic(method.getModifiers()) && !method.getName().equals("draw")
                        && Arrays.equals(method.getParameterTypes(), new Class<?>[] {Canvas.class})) {
                    // The page is drawn at the view's size into its own bitmap through TextCanvas,
                    // which records the text as it is drawn.
                    Bitmap page = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    TextCanvas drawn = new TextCanvas(page);
                    method.invoke(view, drawn);
                    // The page bitmap is copied onto the picture at the view's offset within root.
                    int[] at = at(view, root);
                    canvas.drawBitmap(page, at[0], at[1], null);
                    // the views above the surface in the window (a reader's menus over its page) are drawn over it
                    for (View v = view; v != root && v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
                        ViewGroup parent = (ViewGroup) v.getParent();
                        for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                            View above = parent.getChildAt(i);
                            if (above.getVisibility() == View.VISIBLE) {
                                int[] to = at(above, root);
                                canvas.save();
                                canvas.translate(to[0], to[1]);
                                above.draw(canvas);
                                canvas.restore();
                            }
                        }
                    }
                    List<String> lines = new ArrayList<String>();
                    for (StringBuilder line : drawn.lines.values()) {
                        // Keeps the first three non-blank lines, from top to bottom, because lines
                        // is sorted by baseline.
                        if (line.toString().trim().length() > 0 && lines.size() < 3) {
                            lines.add(line.toString().trim());
                        }
                    }
                    pages.put(view, lines);
                    // Only the first matching method is used.
                    return;
                }
            }
        }
    }

    /** Where a view stands in its window (root). */
    private static int[] at(View view, View root) {
        int[] at = new int[2];
        // Stops at root, or when the parent is not a View (the top of the hierarchy).
        for (View v = view; v != root && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Adds up each view's left and top and subtracts the scroll of every parent but not
            // the view's own; for example, left 20 inside a parent at left 100 scrolled by 30
            // gives 20 + 100 - 30 = 90.
            at[0] += v.getLeft() - (v == view ? 0 : v.getScrollX());
            at[1] += v.getTop() - (v == view ? 0 : v.getScrollY());
        }
        return at;
    }

    /** A canvas that keeps the texts drawn on it by their baseline (a page drawn letter by letter reads as lines). */
    private static class TextCanvas extends Canvas {
        /**
         * Keyed by baseline y, so iteration runs from top to bottom; text drawn at exactly the
         * same y joins one line in drawing order.
         */
        final TreeMap<Float, StringBuilder> lines = new TreeMap<Float, StringBuilder>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        private void keep(String text, float y) {
            if (!lines.containsKey(y)) {
                lines.put(y, new StringBuilder());
            }
            lines.get(y).append(text);
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            keep(new String(text, index, count), y);
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            keep(text, y);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            keep(text.substring(start, end), y);
            super.drawText(text, start, end, x, y, paint);
        }
    }

    /** Visible texts in view order; the tab content holds the current tab's activity. */
    private void texts(View view, List<String> out, View content, Activity child) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect returns false when the view has no visible area on screen, and then
        // its text is skipped.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            String s = text.getText().toString().trim();
            // An empty EditText shows its hint in brackets; a hint Name prints as [Name].
            if (s.isEmpty() && view instanceof EditText && text.getHint() != null) {
                s = "[" + text.getHint() + "]";
            }
            if (!s.isEmpty()) {
                // Newlines become spaces, so each screen stays on one console line.
                out.add(s.replace('\n', ' '));
            }
        }
        if (pages.containsKey(view)) {
            for (String line : pages.get(view)) {
                out.add("page: " + line);
            }
        }
        // At the tab content, the child's window is read in place of the content's own views.
        if (view == content) {
            texts(child.getWindow().getDecorView(), out, null, null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out, content, child);
            }
        }
    }

    /** The windows a tap looks in: the dialog shown, else the current tab's activity, then the top one. */
    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        // A shown dialog's window is the only one searched.
        if (seen instanceof Dialog) {
            roots.add(((Dialog) seen).getWindow().getDecorView());
        } else {
            // A popup is searched before the tab child and the top activity, so its views are
            // found first when ids or texts repeat.
            if (seen instanceof PopupWindow) {
                roots.add(((PopupWindow) seen).getContentView().getRootView());
            }
            Activity child = tabChild(top());
            if (child != null) {
                roots.add(child.getWindow().getDecorView());
            }
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private boolean tap(String step) throws Exception {
        // The kind is the text before the first ':'; for example, type:phone=123 gives kind "type"
        // and arg "phone=123".
        int colon = step.indexOf(':');
        String kind = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        // back dismisses a focusable popup; with a non-focusable popup, back goes to the dialog or
        // the activity.
        if (kind.equals("back") && seen instanceof PopupWindow && ((PopupWindow) seen).isFocusable()) {
            ((PopupWindow) seen).dismiss(); // back closes a focusable popup
            return true;
        }
        if (kind.equals("back")) {
            Window.Callback target = seen instanceof Dialog ? (Dialog) seen : top();
            // Both key halves are sent; the platform's back handling completes on the key up.
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        if (kind.equals("restart")) {
            restart();
            return true;
        }
        if (kind.equals("wait")) {
            // Seconds may be fractional: wait:1.5 settles for 1500 ms.
            settle((long) (Double.parseDouble(arg) * 1000));
            return true;
        }
        if (kind.equals("data")) {
            // the server's data change while it runs: each NAME.json of the folder takes the place of NAME
            for (File file : new File(arg).listFiles()) {
                if (file.getName().endsWith(".json")) {
                    // The name is the file name without ".json"; books.json gives books.
                    String name = file.getName().substring(0, file.getName().length() - 5);
                    Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    JsonElement value = JsonParser.parseReader(in);
                    in.close();
                    if (value.isJsonArray()) {
                        // The live array is emptied and refilled in place, not replaced.
                        JsonArray live = server.data.list(name);
                        while (live.size() > 0) {
                            live.remove(0);
                        }
                        live.addAll(value.getAsJsonArray());
                    } else {
                        JsonObject live = server.data.object(name);
                        // The keys are copied first, because removing entries while iterating
                        // keySet itself would throw.
                        for (String key : new ArrayList<String>(live.keySet())) {
                            live.remove(key);
                        }
                        for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                            live.add(entry.getKey(), entry.getValue());
                        }
                    }
                    System.out.println("   (server data: " + name + " from " + file + ")");
                }
            }
            return true;
        }
        View view = null;
        String value = "";
        if (kind.equals("text")) {
            for (View root : roots()) {
                // The first root that holds a matching text wins.
                view = view != null ? view : findText(root, arg);
            }
        } else {
            int eq = arg.indexOf('=');
            value = eq < 0 ? "" : arg.substring(eq + 1);
            // The part before '=' is looked up as an id resource in the app's package; an unknown
            // name gives 0 and so no view.
            int id = app.getResources().getIdentifier(eq < 0 ? arg : arg.substring(0, eq), "id", app.getPackageName());
            for (View root : roots()) {
                // The first root that holds the id wins.
                view = view != null || id == 0 ? view : root.findViewById(id);
            }
        }
        // An unknown kind also ends up here and prints the screen's views.
        if (view == null || !(kind.equals("id") || kind.equals("text") || kind.equals("type") || kind.equals("item") || kind.equals("code")
                || kind.equals("touch"))) {
            System.out.println("   no view for \"" + step + "\"; the screen holds:");
            for (View root : roots()) {
                dump(root);
            }
            return false;
        }
        if (kind.equals("code")) {
            // Scans the whole console; the last SMS line whose number or address was typed earlier
            // wins. With no such line, value stays the text after '=' (empty for code:NAME).
            Matcher sent = Pattern.compile("\\[server\\] SMS code for (\\S+): (\\d+)").matcher(console);
            while (sent.find()) {
                value = typed.contains(sent.group(1)) ? sent.group(2) : value;
            }
            System.out.println("   (code " + value + ")");
            ((TextView) view).setText(value);
        } else if (kind.equals("type")) {
            // Recorded so that a later code step can match it.
            typed.add(value.trim());
            view.requestFocus(); // as a finger on the box does
            ((TextView) view).setText(value);
            if (view instanceof EditText) {
                ((EditText) view).setSelection(((EditText) view).length());
            }
        } else if (kind.equals("item")) {
            // N is the adapter position given after '=', as in item:list=2.
            item(view, Integer.parseInt(value.trim()));
        } else if (kind.equals("touch")) {
            touch(view);
        } else {
            // id and text steps click the view.
            click(view);
        }
        return true;
    }

    private static View findText(View view, String words) {
        // Hidden views and their children are skipped; the first exact trimmed match in
        // depth-first order is returned.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(words)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the first of its parents that takes clicks (a list row that takes none is an item click). */
    private static void click(View view) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            // The nearest view, going up, that has a listener or is clickable receives
            // performClick.
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
            // A row in an AdapterView that takes no clicks goes to the list as an item click at
            // the row's position.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        // If nothing on the way up takes clicks, the original view is clicked anyway.
        view.performClick();
    }

    private void item(View view, int n) throws Exception {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Rows are children by visible index: with first visible position 3, item 5 is child
            // 2. A row not on screen is built by the adapter for the click.
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(row != null ? row : list.getAdapter().getView(n, null, list), n, list.getItemIdAtPosition(n));
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            // No smooth scroll, so the page becomes current at once.
            pager.setCurrentItem(n, false);
            settle(300);
            // a finger's tap on the page shown: the page's click or the pager's own touch handling
            long now = SystemClock.uptimeMillis();
            float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
            pager.dispatchTouchEvent(down);
            pager.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Scrolls the position into view and settles so that its holder gets bound; if there
            // is still no holder, nothing is clicked.
            list.scrollToPosition(n);
            settle(300);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            if (holder != null) {
                holder.itemView.performClick();
            }
        } else {
            click(view);
        }
    }

    /** A finger's tap at the middle of the view, given to its window (e.g. a reader's page, which opens its menu). */
    private static void touch(View view) {
        int[] at = new int[2];
        // Window coordinates match those of the root view, so the events dispatched from the root
        // land at the view's centre.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up at the same point, 50 ms apart: a tap, not a move or a long press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void dump(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = "";
        // Ids of 0 or below are not resource ids; a name that fails to resolve is left out.
        if (view.getId() > 0) {
            try {
                id = "id:" + app.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (Exception e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
        // Only views with an id or a text are listed, indented under the "no view" line.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println("     " + id + view.getClass().getSimpleName() + (text.isEmpty() ? "" : " text:" + text));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i));
        }
    }
}
