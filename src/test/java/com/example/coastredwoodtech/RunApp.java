/*
 * Drives the app under Robolectric as a scripted session set by system properties. run signs in,
 * launches the start screen, feeds each step of -Dsteps to step, and prints the screen with show
 * after each step. A stack of activity controllers follows the back stack: step pops the top when
 * its activity finishes and pushes a new controller when it started another activity. current and
 * tap act on the top activity, while root prefers a showing dialog. settle advances the main
 * looper in 100 ms slices, starting any services requested meanwhile and drawing a frame in each
 * slice.
 */
package com.example.coastredwoodtech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.coastredwoodtech.view.ZoomableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: runs the app under Robolectric against the plant server that -Dserver.http and
 * -Dserver.ws name, signed in as -Duser (a root user with -Droot=true). It launches HomeActivity
 * (or the screen -Dlaunch names), then does the steps of -Dsteps (comma-separated): a text taps
 * the view showing it, @name taps the view with that id, @name=text types the text into it,
 * cell:N touches the N-th plant cell, back presses back, allow or deny answers the last
 * permission request, wait:S waits S seconds. After each step it prints the texts and toasts on
 * screen and the logs of the tags -Dlogs lists, and saves target/screen-K.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class RunApp {
    /**
     * Controllers with the screen in front on top; push and pop follow the screens the steps open
     * and finish.
     */
    private final Deque<ActivityController<? extends Activity>> controllers = new ArrayDeque<>();
    /**
     * One controller per service class name, so a service started again gets another startCommand
     * on the instance already created instead of a new one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * How many toasts show has printed so far, so each call prints only those shown since.
     */
    private int shownToasts;

    @Test
    public void run() throws Exception {
        // -Duser defaults to alice; Boolean.getBoolean reads -Droot and gives false unless its
        // value is "true", ignoring case.
        TestSupport.signIn(System.getProperty("user", "alice"), Boolean.getBoolean("root"));
        // Makes alarms set through AlarmManager fire when the looper clock reaches them, so settle
        // can run them.
        ShadowAlarmManager.setAutoSchedule(true);
        // The -Dlaunch name is resolved in this test's own package, so it gives a bare class name;
        // a class that is not an Activity fails in asSubclass.
        open(Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + System.getProperty("launch", "HomeActivity")).asSubclass(Activity.class)));
        // The first screen gets three seconds before the print labelled 0.
        settle(3);
        show(0, "start");
        // An unset -Dsteps splits to one empty step, which the loop skips; "a,,b" runs two steps
        // labelled 1 and 3, since labels follow the split index.
        String[] steps = System.getProperty("steps", "").split(",");
        for (int k = 0; k < steps.length; k++) {
            if (!steps[k].isEmpty()) {
                // The step runs trimmed, but show prints it as written.
                step(steps[k].trim());
                show(k + 1, steps[k]);
            }
        }
    }

    /**
     * Does one step on the top activity, then lets two seconds pass and syncs the controller stack
     * with what the step caused. Branches are tried in order, so back, allow and deny are never
     * taken as texts to tap, and any other step is looked up as a cell, an id or visible text.
     */
    private void step(String step) throws Exception {
        Activity activity = current();
        if (step.equals("back")) {
            // Both down and up are sent, since an activity handles back on the up event that
            // follows a down.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("allow") || step.equals("deny")) {
            // Needs an earlier permission request on this activity; every permission of that
            // request gets the same answer.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, step.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Only a grant is also recorded on the application, so later permission checks see it
            // as held; a denial leaves the grant state as it was.
            if (step.equals("allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.startsWith("wait:")) {
            // Waiting returns early, skipping the two-second settle and the stack checks below.
            settle(Integer.parseInt(step.substring(5)));
            return;
        } else if (step.startsWith("@") && step.contains("=")) {
            int eq = step.indexOf('=');
            // The name between @ and = is an id name of the app package, looked up in the showing
            // dialog if any, else in the activity window.
            TextView field = root().findViewById(activity.getResources().getIdentifier(step.substring(1, eq), "id", activity.getPackageName()));
            field.setText(step.substring(eq + 1));
        } else {
            // cell:N takes child N of the plant grid in the activity, not in a dialog. @name takes
            // the view with that id, and any other step takes the first shown TextView whose whole
            // text equals it.
            View view = step.startsWith("cell:")
                    ? ((ViewGroup) activity.findViewById(R.id.new_grid_view)).getChildAt(Integer.parseInt(step.substring(5)))
                    : step.startsWith("@")
                    ? root().findViewById(activity.getResources().getIdentifier(step.substring(1), "id", activity.getPackageName()))
                    : find(root(), step);
            if (view == null) throw new AssertionError("nothing on screen shows " + step);
            tap(view);
        }
        // Two seconds let the click and the work it posts take effect before the stack is synced.
        settle(2);
        // A finished activity's controller is popped and taken down, and the one below, if any,
        // comes back through restart and resume.
        if (activity.isFinishing()) {
            controllers.pop().pause().stop().destroy();
            if (!controllers.isEmpty()) controllers.peek().restart().resume();
        }
        // The started intent is read from the activity the step ran on, which may just have been
        // popped.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // The screen being left is paused and stopped but stays on the stack, so a later back
            // can bring it back.
            controllers.peek().pause().stop();
            // The new activity is built with the intent it was started with, so its extras reach
            // it.
            open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
            settle(2);
        }
    }

    private Activity current() {
        return controllers.peek().get();
    }

    /**
     * setup takes the activity through create, start, postCreate, resume and visible before it is
     * pushed.
     */
    private void open(ActivityController<? extends Activity> controller) {
        controllers.push(controller.setup());
    }

    /** A finger down and up on the middle of the view, sent to the window as a screen tap is. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates with the size scaled by the view's own scale; for example,
        // a 100 by 40 view at (20, 300) with scale 1 gives (70, 320).
        float x = at[0] + view.getWidth() * view.getScaleX() / 2, y = at[1] + view.getHeight() * view.getScaleY() / 2;
        // Grid cells are recognised by their parent's id. For them the position comes from the
        // zoom view's window position plus its left and top lines and the cell's layout offsets,
        // not from the cell's own window position.
        if (view.getParent() instanceof View && ((View) view.getParent()).getId() == R.id.new_grid_view) {
            // a cell of the unmoved plant grid: the zoomable view draws it shifted by its left and top lines
            ZoomableView zoom = current().findViewById(R.id.new_zoom_view);
            zoom.getLocationInWindow(at);
            x = at[0] + zoom.getLeftLine() + view.getLeft() + view.getWidth() / 2f;
            y = at[1] + zoom.getTopLine() + view.getTop() + view.getHeight() / 2f;
        }
        View root = root();
        // Both events share one down time, and the up is stamped 50 ms later, a short press.
        long now = SystemClock.uptimeMillis();
        // Sent to the root so normal dispatch from the top delivers the tap to whatever lies under
        // the point.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * While a dialog shows, taps, id lookups, typing and printing all act on it; a dismissed
     * latest dialog falls back to the activity window.
     */
    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /**
     * Depth-first in child order; returns the first shown TextView whose text matches exactly, so
     * buttons, being TextViews, are found by their label.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends each non-empty shown text as " | text" in tree order; a hidden group is skipped
     * along with all its children.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Lets time pass as a device would: alarms fire and started services run. */
    private void settle(int seconds) throws Exception {
        // seconds × 10 slices of 100 ms, for example wait:3 gives 30; zero seconds runs none.
        for (int i = 0; i < seconds * 10; i++) {
            // Moves the main looper clock on 100 ms, running the messages and alarms due within
            // it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent;
            // Drains every service start recorded since the last slice. A new class name gets a
            // created service built with its intent, then each start is delivered as startCommand
            // with flags 0 and start id 1.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).startCommand(0, 1);
            }
            // a device draws a frame now and then; scrolling views move on while drawn
            if (!controllers.isEmpty()) draw(current().getWindow().getDecorView());
            // A real sleep too, so other threads get wall-clock time alongside the looper's clock.
            Thread.sleep(100);
        }
    }

    private static Bitmap draw(View view) {
        // Width and height are clamped to at least 1, since createBitmap rejects zero sizes, which
        // a view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Prints one line with the label, the top activity's simple class name and its texts, then new
     * toasts and the logs of each -Dlogs tag, and writes the root's picture to
     * target/screen-k.png.
     */
    private void show(int k, String step) throws Exception {
        StringBuilder out = new StringBuilder();
        texts(root(), out);
        System.out.println("[" + k + "] " + step + " -> " + current().getClass().getSimpleName() + out);
        // The sublist starts at the count kept from the last print; with 2 printed before and 3
        // shown now, only the third is printed.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().subList(shownToasts, ShadowToast.shownToastCount())) {
            // The toast text is read from the shadow's text field by reflection.
            System.out.println("    toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        shownToasts = ShadowToast.shownToastCount();
        for (String tag : System.getProperty("logs", "").split(",")) {
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(tag)) System.out.println("    log " + tag + ": " + log.msg);
        }
        // Clearing after printing means each print shows only logs written since the previous one.
        ShadowLog.clear();
        Bitmap bitmap = draw(root());
        // A run overwrites files with the same label, and FileOutputStream throws if target does
        // not exist.
        try (FileOutputStream file = new FileOutputStream("target/screen-" + k + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}
