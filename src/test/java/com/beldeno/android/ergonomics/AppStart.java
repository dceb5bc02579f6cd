/*
 * Drives the app from the command line through a single Robolectric test. main() passes the action
 * list through a system property; run() opens the launcher activity, then runs perform() and
 * settle() once for each action, and show() prints and draws the final screen. The driver keeps
 * its own activity stack, with the result request of each entry held at the same index in a second
 * list; open() pushes onto both and follow() pops them. settle() idles the main looper in rounds,
 * pulls in activities started or finished, feeds the host devices, and prints toasts and
 * broadcasts not yet printed.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric (the host), performs
 * the user actions given as arguments in order, then prints the visible texts of the current screen
 * (and of a showing dialog) and writes a PNG of it (system property app.png, default target/screen.png).
 *
 * Actions: click:ID, type:ID=TEXT, menu:ID, dialog:positive|negative|neutral, back, wait:MILLIS,
 * item:ID=POS, drag:ID=FROM,TO, start:CLASS, location:LAT,LON, network:off|on, sleep:MILLIS, boot. ID
 * may be #N, the Nth shown view of the kind the action works on, in the showing dialog or else in the
 * screen's content (a pager's other pages are not shown). Toasts and the app's broadcasts are printed
 * as they are shown and sent.
 *
 * The host's devices: a camera (the feature is on, a preview's surface is created when it shows,
 * a picture taken is a small JPEG of one solid colour), the network location fix, connectivity, the
 * clock (the app's own classes read it too) and the alarms that it delivers after a sleep.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.HostCamera.class, instrumentedPackages = "com.beldeno.android.ergonomics")
public class AppStart {

    /**
     * Activities opened by this driver, the top one last.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /**
     * Kept index for index with stack: the intent an entry was started with for a result, or null,
     * so its result reaches the activity below.
     */
    private final List<Intent> requests = new ArrayList<Intent>();
    /**
     * Compared by identity: each SurfaceView gets its surface callbacks once.
     */
    private final Set<View> surfaces = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    /**
     * Reused between idle rounds and recreated only when the window size changes.
     */
    private Bitmap frame;
    /**
     * Set by the location action and sent again, with a fresh time, on each device round.
     */
    private Location fix;
    /**
     * The number of shown toasts already printed, so settle() prints only the new ones.
     */
    private int toasts;
    /**
     * Also moved forward after the host's own boot and alarm broadcasts, so those are not printed
     * as the app's.
     */
    private int broadcasts;

    /** The host's camera: a picture taken is a small JPEG of one solid colour. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * The camera the app holds, handed to the jpeg callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are left to the parent shadow; jpeg is withheld from
            // it and called below with real JPEG bytes.
            super.takePicture(shutter, raw, null);
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(70, 130, 180));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    /**
     * Each argument becomes one line of app.actions, which run() splits again, so an argument
     * holding a newline becomes two actions; the exit status is 0 only if the test passed.
     */
    public static void main(String[] args) {
        StringBuilder actions = new StringBuilder();
        for (String arg : args) {
            actions.append(arg).append('\n');
        }
        System.setProperty("app.actions", actions.toString());
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the host's clock shows the date and time of day
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // With both features on, the app finds a camera on the host.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // The first activity matching MAIN and LAUNCHER in the app's package; with none, get(0)
        // throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(pkg, info.activityInfo.name);
        open(launch, null);
        settle();
        // Blank actions are skipped, and each action is echoed with "> " before its output.
        for (String action : System.getProperty("app.actions", "").split("\n")) {
            if (action.trim().length() > 0) {
                System.out.println("> " + action);
                perform(action.trim());
                settle();
            }
        }
        show();
    }

    private Activity top() {
        // With an empty stack this throws, since get(-1) is out of range.
        return stack.get(stack.size() - 1).get();
    }

    private Dialog showingDialog() {
        // Only the latest dialog is looked at, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A view by its id name, or #N: the Nth shown view of that kind, in the showing dialog if there is one. */
    private View view(String idName, Class<? extends View> kind) {
        Activity activity = top();
        // N counts from zero in depth-first order over shown views, so "#0" is the first one
        // collect() meets.
        if (idName.startsWith("#")) {
            List<View> found = new ArrayList<View>();
            Dialog dialog = showingDialog();
            // Searches the content view, not the whole window, so action bar views are not
            // counted.
            collect(dialog != null ? dialog.getWindow().getDecorView() : activity.findViewById(android.R.id.content), kind, found);
            int n = Integer.parseInt(idName.substring(1));
            if (n >= found.size()) {
                throw new IllegalArgumentException("no " + idName + " of " + found.size() + " " + kind.getSimpleName() + " shown");
            }
            return found.get(n);
        }
        // A named view is looked for in the showing dialog first, then in the activity's whole
        // window, action bar included.
        Dialog dialog = showingDialog();
        View view = dialog != null ? named(dialog.getWindow().getDecorView(), idName) : null;
        if (view == null) {
            view = named(activity.getWindow().getDecorView(), idName);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** The first shown view whose id has that name. */
    private View named(View view, String idName) {
        // A hidden view hides its whole subtree, so nothing under it is matched.
        if (!shown(view)) {
            return null;
        }
        if (idName.equals(name(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = named(group.getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gives the resource entry name, such as "user_name" for R.id.user_name, or "" for a view
     * without an id.
     */
    private String name(View view) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // an id made in code
            }
        }
        return "";
    }

    /** A child beside its parent's bounds (a pager's other pages) is off screen. */
    private boolean shown(View view) {
        ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
        // For a parent 480 wide scrolled to 480, a page at 0–480 has right 480, not past 480, so
        // it is off screen; a page at 480–960 is shown.
        return view.isShown() && (parent == null || view.getRight() > parent.getScrollX()
                && view.getLeft() < parent.getScrollX() + parent.getWidth());
    }

    private void collect(View view, Class<? extends View> kind, List<View> found) {
        if (!shown(view)) {
            return;
        }
        // For the plain View kind only clickable views count, so click:#N numbers clickable views.
        if (kind.isInstance(view) && (kind != View.class || view.isClickable())) {
            found.add(view);
        }
        // When lists are counted, a list's own children are not searched, so rows are not counted
        // as lists.
        if (view instanceof ViewGroup && !(view instanceof AdapterView && kind == AdapterView.class)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), kind, found);
            }
        }
    }

    private void perform(String action) {
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        // "type:search=chair" gives verb "type", arg "search=chair" and eq 6; an action with no
        // ':' gets an empty arg.
        String arg = action.substring(verb.length()).replaceFirst("^:", "");
        int eq = arg.indexOf('=');
        if (verb.equals("click")) {
            view(arg, View.class).performClick();
        } else if (verb.equals("type")) {
            TextView text = (TextView) view(arg.substring(0, eq), EditText.class);
            text.requestFocus();
            text.setText(arg.substring(eq + 1));
            // The done action runs the field's editor action listener, as finishing typing on a
            // keyboard would.
            text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else if (verb.equals("item")) {
            AdapterView<?> list = (AdapterView<?>) view(arg.substring(0, eq), AdapterView.class);
            int position = Integer.parseInt(arg.substring(eq + 1));
            // A spinner is only selected; other lists also get the item click.
            list.setSelection(position);
            if (!(list instanceof AbsSpinner)) {
                // Lets the list lay out its rows so the clicked child exists.
                idle();
                // Children are indexed from the first visible row, so position 5 with row 2 first
                // is child 3.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
            }
        } else if (verb.equals("drag")) {
            String[] rows = arg.substring(eq + 1).split(",");
            // "drag:list=0,3" drags row 0 onto row 3.
            drag((ListView) view(arg.substring(0, eq), ListView.class), Integer.parseInt(rows[0]), Integer.parseInt(rows[1]));
        } else if (verb.equals("start")) {
            Activity activity = top();
            // The name is taken relative to the app's package, so "start:AboutActivity" opens
            // <package>.AboutActivity, with no result requested.
            Intent intent = new Intent().setClassName(activity.getPackageName(), activity.getPackageName() + "." + arg);
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new IllegalArgumentException(arg + " is not in the manifest");
            }
            open(intent, null);
        } else if (verb.equals("location")) {
            String[] at = arg.split(",");
            // Only stored here; devices() delivers it in the following settle.
            fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(Double.parseDouble(at[0]));
            fix.setLongitude(Double.parseDouble(at[1]));
            fix.setAccuracy(20);
        } else if (verb.equals("network")) {
            // "off" removes the active network; any other argument gives a connected Wi-Fi
            // network.
            NetworkInfo network = arg.equals("off") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(network);
        } else if (verb.equals("menu")) {
            // an item shown in the action bar is tapped there (a collapsed action view expands), others through the menu
            Activity activity = top();
            // Searches the whole window, which holds the action bar.
            View shown = named(activity.getWindow().getDecorView(), arg);
            if (shown != null) {
                shown.performClick();
            } else {
                // The id name is turned into its resource id for the menu.
                shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
            }
        } else if (verb.equals("dialog")) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Any argument other than "negative" or "neutral" clicks the positive button.
            int which = arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                    : arg.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
            dialog.getButton(which).performClick();
        } else if (verb.equals("back")) {
            Dialog dialog = showingDialog();
            if (dialog != null) {
                // Cancelling runs the dialog's cancel listener.
                dialog.cancel();
            } else {
                // An activity that finishes here is popped by follow() in the next settle.
                top().onBackPressed();
            }
        } else if (verb.equals("sleep")) {
            // Moves the clock forward by the argument before looking for alarms now due.
            SystemClock.setCurrentTimeMillis(ShadowSystem.currentTimeMillis() + Long.parseLong(arg));
            deliverAlarms();
        } else if (verb.equals("boot")) {
            // a restart clears the alarms, then the system's BOOT_COMPLETED goes to the receivers registered for it
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
                alarms().cancel(alarm.operation);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Counts the boot broadcast as printed.
            broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        } else if (verb.equals("wait")) {
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            // Real time: each idle() sleeps 50 ms, so wait:1000 runs at most 20 rounds.
            while (System.currentTimeMillis() < end) {
                idle();
            }
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** Each alarm that fell due is delivered once, as the system delivers a missed one; a repeating one is next due after now. */
    private void deliverAlarms() {
        long now = ShadowSystem.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (alarm.triggerAtTime <= now) {
                Intent intent = shadowOf(alarm.operation).getSavedIntent();
                // Prints the target's short class name and the intent's data.
                System.out.println("(alarm delivered: " + intent.getComponent().getShortClassName() + " " + intent.getDataString() + ")");
                // Cancelled before it is scheduled again, so only the new due time stays
                // scheduled; a one-shot alarm stays cancelled.
                alarms().cancel(alarm.operation);
                if (alarm.interval > 0) {
                    // With trigger 1000, interval 600 and now 2500: 1500 / 600 = 2, plus 1 is 3,
                    // so next = 1000 + 1800 = 2800, the first due time after now.
                    long next = alarm.triggerAtTime + ((now - alarm.triggerAtTime) / alarm.interval + 1) * alarm.interval;
                    alarms().setInexactRepeating(alarm.type, next, alarm.interval, alarm.operation);
                }
                try {
                    alarm.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                // The broadcast the alarm sent is counted as printed.
                broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
            }
        }
    }

    /** A long press on row from, moved onto row to, with touch events. */
    private void drag(ListView list, int from, int to) {
        // All events of the gesture share this down time.
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = rowCenter(list, from);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits past the tap and long-press timeouts, with 100 ms to spare, so the press becomes a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        float end = rowCenter(list, to);
        // Ten moves of a tenth each: from y 50 to 250 they go to 70, 90, ..., 250, idling after
        // each.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
    }

    private float rowCenter(ListView list, int position) {
        // The row must be on screen, since children are indexed from the first visible row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row.getTop() + row.getHeight() / 2f;
    }

    private void idle() {
        // Runs the main-looper work already due.
        ShadowLooper.idleMainLooper();
        try {
            // Real sleep, so the app's background threads can make progress.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // the host's clock moves on with the time waited, and it draws a frame, so delayed work and animations run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (!stack.isEmpty()) {
            View root = top().getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                // Draws the window into the reused frame once it has a size, so drawing code runs
                // between rounds.
                if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(frame));
            }
        }
    }

    /** Lets background work and the main looper run, then follows the activities started and finished. */
    private void settle() {
        // 40 rounds of at least 50 ms each; activities and devices are followed on rounds 0, 9,
        // 19, 29 and 39.
        for (int round = 0; round < 40; round++) {
            idle();
            if (round % 10 == 9 || round == 0) {
                follow();
                devices();
            }
        }
        // Catches starts and finishes from the last rounds.
        follow();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast's text is read from a field of its shadow.
            System.out.println("(toast) " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("(broadcast) " + sent.get(broadcasts).getAction() + extras(sent.get(broadcasts)));
        }
    }

    /** The host's devices: the location fix goes to the listeners, and shown camera previews get their surface. */
    private void devices() {
        if (fix != null) {
            // Stamped with the current time so each delivery is a fresh fix.
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        }
        if (!stack.isEmpty()) {
            List<View> previews = new ArrayList<View>();
            // Only shown surface views are collected, so a preview gets its surface when it
            // appears.
            collect(top().getWindow().getDecorView(), SurfaceView.class, previews);
            for (View view : previews) {
                // add() returns false for a view already handled, so its callbacks run once.
                if (surfaces.add(view)) {
                    SurfaceHolder holder = ((SurfaceView) view).getHolder();
                    ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                    // Iterates over a copy, so callbacks added or removed meanwhile do not disturb
                    // the loop.
                    for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(fake.getCallbacks())) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                    }
                }
            }
        }
    }

    private void follow() {
        // Repeats until nothing changes, so a chain of starts and finishes is followed to its end.
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            Activity activity = top();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null) {
                // A plain start has a negative request code and gets no request, so no result is
                // sent back for it.
                if (forResult.requestCode >= 0) {
                    open(forResult.intent, forResult.intent);
                } else {
                    open(forResult.intent, null);
                }
                changed = true;
            } else if (activity.isFinishing() || activity.isDestroyed()) {
                int resultCode = shadow.getResultCode();
                Intent data = shadow.getResultIntent();
                System.out.println("(" + activity.getClass().getSimpleName() + " finished: result " + resultCode + extras(data) + ")");
                // The request is popped with the activity, keeping both lists the same length.
                Intent request = requests.remove(requests.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("(the app finished)");
                    return;
                }
                if (request != null) {
                    // The activity below gets the result for the intent it started.
                    shadowOf(top()).receiveResult(request, resultCode, data);
                }
                // The activity now on top is restarted and resumed.
                stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
        }
    }

    private String extras(Intent data) {
        Bundle bundle = data != null ? data.getExtras() : null;
        if (bundle == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Each extra is printed as " key=value", with arrays spelled out; a null intent or no
            // extras gives "".
            text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }

    private void open(Intent intent, Intent request) {
        // An intent without a component is only printed, never opened.
        if (intent.getComponent() == null) {
            System.out.println("(started outside the app: " + intent + ")");
            return;
        }
        // Stack A, B, C with B opened CLEAR_TOP: B and C are destroyed, then a new B is pushed,
        // giving A, B.
        if (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).pause().stop().destroy();
                        requests.remove(requests.size() - 1);
                    }
                    break;
                }
            }
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                // The old top is paused and stopped, as it would be when covered.
                stack.get(stack.size() - 1).pause().stop();
            }
            // setup() takes the new activity through to resumed and visible.
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requests.add(request);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        Activity activity = top();
        System.out.println("== " + activity.getClass().getName() + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        View root = activity.getWindow().getDecorView();
        // The activity's texts are printed even when a dialog shows over them.
        texts(root, "");
        Dialog dialog = showingDialog();
        if (dialog != null) {
            System.out.println("== dialog");
            // With a dialog showing, the PNG is of the dialog's window alone.
            root = dialog.getWindow().getDecorView();
            texts(root, "");
        }
        int width = 480;
        int height = 800;
        // Measured and laid out at exactly 480 × 800 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("app.png", "target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(screen written to " + png + ")");
    }

    private void texts(View view, String indent) {
        if (!shown(view)) {
            return;
        }
        // Buttons and edit fields are text views too, so their texts and hints are printed.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() != null ? " (" + text.getHint() + ")" : "";
            if (text.getText().length() > 0 || hint.length() > 0) {
                String name = name(view);
                // Printed as "name: text (hint)", without the name for a view that has none.
                System.out.println(indent + "  " + (name.length() > 0 ? name + ": " : "") + text.getText() + hint);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent);
            }
        }
    }
}
