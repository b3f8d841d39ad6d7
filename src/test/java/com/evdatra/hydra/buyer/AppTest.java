package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: a fresh stand-in server model for each test, and ways to wait for the app. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    public static final String BUYER_PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    @Before
    public void startServer() {
        ShopServer.start();
        ShopServer.reset();
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The next activity the app started, waited for. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = shadowOf(from).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** Fills in the login form and presses the login button. */
    public static LoginActivity submitLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText(phone);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText(password);
        login.findViewById(R.id.confirmButton).performClick();
        return login;
    }

    /** An Intent for cls with the given extras as key, value pairs (String, int, boolean, double or String[] values). */
    public static Intent intent(Class<?> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Integer) intent.putExtra(key, (int) (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) value);
            else if (value instanceof Double) intent.putExtra(key, (double) (Double) value);
            else if (value instanceof String[]) intent.putExtra(key, (String[]) value);
            else intent.putExtra(key, (String) value);
        }
        return intent;
    }

    /** Logs the seeded buyer in through the login screen, as a user does. */
    public static void login() {
        Intent main = nextStarted(submitLogin(BUYER_PHONE, PASSWORD));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
