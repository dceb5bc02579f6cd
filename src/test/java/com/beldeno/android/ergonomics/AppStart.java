package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric (the host), performs
 * the user actions given as arguments in order, then prints the visible texts of the current screen
 * (and of a showing dialog) and writes a PNG of it (system property app.png, default target/screen.png).
 *
 * Actions: click:ID, type:ID=TEXT, menu:ID, dialog:positive|negative|neutral, back, wait:MILLIS.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Intent> requests = new ArrayList<Intent>();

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
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(pkg, info.activityInfo.name);
        open(launch, null);
        settle();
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
        return stack.get(stack.size() - 1).get();
    }

    private View view(String idName) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private void perform(String action) {
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        String arg = action.substring(verb.length()).replaceFirst("^:", "");
        if (verb.equals("click")) {
            view(arg).performClick();
        } else if (verb.equals("type")) {
            int eq = arg.indexOf('=');
            ((TextView) view(arg.substring(0, eq))).setText(arg.substring(eq + 1));
        } else if (verb.equals("menu")) {
            Activity activity = top();
            int id = activity.getResources().getIdentifier(arg, "id", activity.getPackageName());
            shadowOf(activity).clickMenuItem(id);
        } else if (verb.equals("dialog")) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            int which = arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
                    : arg.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
            dialog.getButton(which).performClick();
        } else if (verb.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            } else {
                top().onBackPressed();
            }
        } else if (verb.equals("wait")) {
            long end = System.currentTimeMillis() + Long.parseLong(arg);
            while (System.currentTimeMillis() < end) {
                idle();
            }
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    private void idle() {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work and the main looper run, then follows the activities started and finished. */
    private void settle() {
        for (int round = 0; round < 40; round++) {
            idle();
            if (round % 10 == 9 || round == 0) {
                follow();
            }
        }
        follow();
    }

    private void follow() {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            Activity activity = top();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null) {
                if (forResult.requestCode >= 0) {
                    open(forResult.intent, forResult.intent);
                } else {
                    open(forResult.intent, null);
                }
                changed = true;
            } else if (activity.isFinishing() || activity.isDestroyed()) {
                int resultCode = shadow.getResultCode();
                Intent data = shadow.getResultIntent();
                Intent request = requests.remove(requests.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("(the app finished)");
                    return;
                }
                if (request != null) {
                    shadowOf(top()).receiveResult(request, resultCode, data);
                }
                stack.get(stack.size() - 1).restart().resume();
                changed = true;
            }
        }
    }

    private void open(Intent intent, Intent request) {
        if (intent.getComponent() == null) {
            System.out.println("(started outside the app: " + intent + ")");
            return;
        }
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
                stack.get(stack.size() - 1).pause().stop();
            }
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
        texts(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            root = dialog.getWindow().getDecorView();
            texts(root, "");
        }
        int width = 480;
        int height = 800;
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() != null ? " (" + text.getHint() + ")" : "";
            if (text.getText().length() > 0 || hint.length() > 0) {
                String name = "";
                if (view.getId() != View.NO_ID) {
                    try {
                        name = view.getResources().getResourceEntryName(view.getId());
                    } catch (RuntimeException noName) {
                        // an id made in code
                    }
                }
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
