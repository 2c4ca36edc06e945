package jp.norbeza.smartphone.fukuishimbun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app the way Android and a user do: start it from its launcher, follow the activities
 * it starts, fill in its login form. Classes are named by their simple name, so that tests compile
 * whatever screens are in the build.
 */
public final class AppDriver {
    public static final long TIMEOUT_MS = 30000;

    private AppDriver() {}

    /** Runs the main looper (advancing its clock) until cond holds; false on timeout. */
    public static boolean idleUntil(long timeoutMs, BooleanSupplier cond) {
        long end = System.nanoTime() + timeoutMs * 1000000L;
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** Like idleUntil, and fails the test on timeout. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        if (!idleUntil(TIMEOUT_MS, cond)) fail("timed out waiting for " + what);
    }

    /** Runs a store write that reports to an OnRealmListener, and waits for its success. */
    public static void waitStored(String what, Consumer<OnRealmListener> write) {
        boolean[] done = {false};
        write.accept(new OnRealmListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
        waitUntil(what, () -> done[0]);
    }

    /** Starts the activity that the manifest names for ACTION_MAIN + LAUNCHER, resumed. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Builds the activity an intent names and brings it to resumed. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** True once the app has started an activity that no one has followed yet. */
    public static boolean hasStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Waits for the next activity the app starts and brings it to resumed. */
    public static Activity next() {
        waitUntil("an activity to start", AppDriver::hasStarted);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Like next(), and checks the class of the started activity. */
    public static Activity next(String simpleName) {
        Activity activity = next();
        assertEquals(simpleName, activity.getClass().getSimpleName());
        return activity;
    }

    /** Waits until a dialog other than before is showing, and returns it. */
    public static Dialog shownDialog(Dialog before) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The message of an alert dialog. */
    public static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the text views (buttons and fields included) on screen under root, in layout order. */
    public static List<String> textsOf(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.getGlobalVisibleRect(new Rect()) && ((TextView) root).length() > 0) {
            TextView view = (TextView) root;
            texts.add(view.getTransformationMethod() == null ? view.getText().toString()
                    : view.getTransformationMethod().getTransformation(view.getText(), view).toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(textsOf(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /** Types into LoginActivity's form, sets its auto-login switch and taps the login button. */
    public static void submitLogin(Activity login, String mail, String password, boolean autoLogin) {
        ((EditText) login.findViewById(R.id.input_email)).setText(mail);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        ((CompoundButton) login.findViewById(R.id.toggleSwitch)).setChecked(autoLogin);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** From the launcher through LoginActivity's form to the CategoryActivity the app starts. */
    public static Activity loginToMain(String mail, String password) {
        launch();
        submitLogin(next("LoginActivity"), mail, password, true);
        return next("CategoryActivity");
    }
}
