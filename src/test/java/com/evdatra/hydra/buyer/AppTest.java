package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.ServerData;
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

    /** Starts the activity with the extra "id", as the app's callers do. */
    public static <T extends Activity> T startWithId(Class<T> cls, int id) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id));
    }

    public static void assertStarted(Intent intent, Class<?> cls, int id) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", -1));
    }

    /** The view of a ViewPager page (R.id.viewPager) of the activity. */
    public static View page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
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

    /** The view of the list fragment of that class (its dataListView), once it shows rows. */
    public static View list(FragmentActivity a, Class<? extends Fragment> cls) {
        View[] view = new View[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null && rows(f.getView()).getChildCount() > 0) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    public static ViewGroup rows(View root) {
        return (ViewGroup) root.findViewById(R.id.dataListView);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Drags a pull-to-refresh list down from its top (reload) or up from its bottom (next page), as a finger does. */
    public static void pull(View list, boolean down) {
        ((PullToRefreshScrollView) list).getRefreshableView().scrollTo(0, down ? 0 : 1 << 20);
        long t = SystemClock.uptimeMillis();
        int y = 500;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 0; i < 5; i++) {
            y += down ? 60 : -60;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** Pulls up for the next page while the login has ended (a 401), then again once it is back. */
    public static void pullUpFailsThenPullAgain(View screen) throws Exception {
        ServerData.sessions(false);
        pull(screen.findViewById(R.id.dataScrollView), false);
        waitForToast("您的登录信息已失效,为了您的信息安全,请重新登录!");
        ServerData.sessions(true);
        pull(screen.findViewById(R.id.dataScrollView), false);
    }

    /** Presses 确定 on the last dialog shown (SweetAlertDialog). */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /** Sets the date on the last date picker shown (TimeSelector) and presses its 确定, the picker's last view. */
    public static void pickDate(int year, int month, int day) {
        DatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
        picker.updateDate(year, month - 1, day);
        ViewGroup box = (ViewGroup) picker.getParent();
        box.getChildAt(box.getChildCount() - 1).performClick();
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of every TextView under the view, each followed by "|". */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Opens the order detail the intent names and returns what it shows once loaded. */
    public static String orderShown(Intent intent) {
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
        final TextView no = (TextView) detail.findViewById(R.id.orderNoTextView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return no.length() > 0;
            }
        });
        return texts(detail.findViewById(R.id.dataView));
    }
}
