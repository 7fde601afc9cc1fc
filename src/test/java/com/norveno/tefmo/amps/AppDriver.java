package com.norveno.tefmo.amps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norveno.tefmo.amps.App.SFMApp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app under Robolectric the way Android does for the tests: the manifest's launcher
 * first, then every Activity that the app starts, kept on one back stack (an Intent with
 * FLAG_ACTIVITY_REORDER_TO_FRONT brings a live instance forward), finished ones removed.
 */
public class AppDriver {

    /**
     * The back stack, bottom first, with the last element as the screen on top. After each step()
     * it holds only activities that are neither finishing nor destroyed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Intents for outside apps (dialer, camera, gallery, viewer), in the order they came. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the launcher activity from its MAIN/LAUNCHER intent and lets it settle. */
    public static AppDriver launch() {
        // Must run before the launcher starts, so that the first screen already sees this test's
        // database.
        newProcess();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppDriver driver = new AppDriver();
        // start() builds the launcher with setup(): create, start and resume.
        driver.start(intent);
        driver.settle();
        return driver;
    }

    /**
     * Each test is a new process with a new data directory, but Robolectric keeps the app's static
     * fields from the test before: SFMApp's database helper would still point at the old
     * directory, so the app's start-up database set-up runs again for this one.
     */
    private static void newProcess() {
        try {
            // The field and method names must match SFMApp exactly. A rename there shows up here
            // as an AssertionError, not as a compile error.
            java.lang.reflect.Field store = SFMApp.class.getDeclaredField("databaseHelper");
            store.setAccessible(true);
            // Null means no helper from an earlier test is left to replace, so nothing is redone.
            if (store.get(null) != null) {
                store.set(null, null);
                java.lang.reflect.Method init = SFMApp.class.getDeclaredMethod("initDatabase");
                init.setAccessible(true);
                init.invoke(RuntimeEnvironment.getApplication());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Activity current() {
        // Null before the launch and after the last screen has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> type) {
        // A started screen appears only after a step, so this waits while running the app. The
        // message names the screen that is actually on top.
        waitUntil(() -> type.isInstance(current()), "screen " + type.getSimpleName() + ", now " + current());
        return (T) current();
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent with no explicit component is for another app: it is recorded and never
        // started.
        if (component == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            // asSubclass throws ClassCastException when the component is not an Activity.
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (type.isInstance(c.get()) && !c.get().isFinishing()) {
                    // Already on top: only onNewIntent runs, with no lifecycle change, as on the
                    // platform.
                    if (c == top) {
                        c.newIntent(intent);
                        return;
                    }
                    // The old top pauses and stops. The found instance moves to the end, and no
                    // new instance is built.
                    top.pause().stop();
                    stack.remove(c);
                    stack.add(c);
                    c.newIntent(intent).restart().start().resume();
                    return;
                }
            }
        }
        // The old top is paused before the new screen is created and stopped only afterwards, as
        // on a device. A top that finished in the meantime is left for step() to destroy.
        if (top != null) {
            top.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (top != null && !top.get().isFinishing()) {
            top.stop();
        }
    }

    /** One round: run the main looper, start what was started, drop what finished. */
    private boolean step() {
        // Runs posted work first, so that startActivity and finish calls made by that work are
        // visible below.
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        // Robolectric hands the started intents back newest first: start them in the app's order.
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        for (Intent next : started) {
            start(next);
            changed = true;
            // Idles after each start so the new screen's start-up work runs before the next intent
            // is started.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walks from the top down, so removing index i leaves the indexes still to visit
        // unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                boolean top = i == stack.size() - 1;
                stack.remove(i);
                // Only activities not yet destroyed are taken through pause, stop and destroy, so
                // destroy is never driven twice.
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
                // Only removing the top uncovers another screen, which then restarts and resumes.
                // Removing one below changes nothing visible.
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /** Runs until nothing happens for a short while and no AsyncTask is running. */
    public void settle() {
        // quietSince moves forward on any activity. settle returns only after 400 ms with no
        // start, finish, looper work or AsyncTask. After 30 seconds it returns without failing.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end) {
            // The cast relies on THREAD_POOL_EXECUTOR being a ThreadPoolExecutor. Tasks from the
            // serial executor also run in it, so they are counted too.
            java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            if (step() || !shadowOf(Looper.getMainLooper()).isIdle()
                    || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            pause(20);
        }
    }

    /** Runs the app until the condition holds; fails with the message after 30 seconds. */
    public void waitUntil(BooleanSupplier condition, String what) {
        // Unlike settle, running out of time fails. step() runs before the first check, so a
        // condition met only after pending work is still seen.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    public View view(int id) {
        // Looks only in the activity on top, so views inside dialogs or popups are not found here.
        View v = current().findViewById(id);
        if (v == null) {
            // The message names the id's resource entry, so a missing view is readable in the
            // failure.
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                    + " on " + current().getClass().getSimpleName());
        }
        return v;
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id) {
        View v = view(id);
        // performClick returns false when no OnClickListener ran. Views that react through another
        // listener must be clicked directly, not through this method.
        if (!v.performClick()) {
            throw new AssertionError("nothing handled the click");
        }
        settle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void back() {
        // Goes through onBackPressed, so an activity's override runs as it would for the back key.
        current().onBackPressed();
        settle();
    }

    /** Hands an outside app's answer (a picture, a picked file) back to the screen that asked. */
    public void answer(Intent request, int resultCode, Intent data) {
        // Delivered to the screen now on top. That screen must be the one that asked, with the
        // same request intent.
        shadowOf(current()).receiveResult(request, resultCode, data);
        settle();
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        // getLatestDialog keeps the last dialog even after it is dismissed, hence the isShowing
        // check.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the alert dialog on top. */
    public void clickDialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle();
    }

    /** Every text shown in the view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden subtrees are skipped entirely; GONE and INVISIBLE both count as hidden.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView (an EditText included) adds its text, or its hint in brackets when the text
        // is empty. With neither, it adds nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            out.add("[" + ((TextView) v).getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
