/*
 * Checks, under Robolectric, the user-centre tab of the main screen: each menu row opens its
 * screen, logging out clears the stored user id, and the contact editor checks its input and saves
 * to the server. userCenterTab must run first in a test because row and press use the activity and
 * fragment it stores. Menu rows are child fragments found by id, and each is clicked through its
 * itemBtn.
 */
package com.evdatra.hydra.buyer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdatra.hydra.buyer.activity.chat.ChatActivity;
import com.evdatra.hydra.buyer.activity.msg.MessageActivity;
import com.evdatra.hydra.buyer.activity.msg.NoticeActivity;
import com.evdatra.hydra.buyer.activity.orders.MyOrdersActivity;
import com.evdatra.hydra.buyer.activity.user.ChgContactActivity;
import com.evdatra.hydra.buyer.activity.user.UserCenterFragment;
import com.evdatra.hydra.buyer.common.SharePrefer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserCenterTest extends AppTest {

    /**
     * Set by userCenterTab, and row and press need both fields.
     */
    private MainActivity main;
    private Fragment center;

    private void userCenterTab() {
        login();
        // setup moves the activity through create, start and resume so its tabs can be clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.userCenterTab).performClick();
        // The fragment appears only once the tab click's transaction has run, so this retries
        // until a UserCenterFragment with a view exists, keeping the last one found.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserCenterFragment && f.getView() != null) {
                    center = f;
                }
            }
            return center != null;
        });
    }

    /** Presses the menu row and answers the screen it starts. */
    private Intent row(int id) {
        // The rows start their screens through the main activity, so the next started intent is
        // read there.
        press(id);
        return nextStarted(main);
    }

    private void press(int id) {
        // Finds the row's child fragment in the user centre and clicks the itemBtn in its view.
        center.getChildFragmentManager().findFragmentById(id).getView().findViewById(R.id.itemBtn).performClick();
    }

    private static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theMenuRowsOpenTheirScreens() {
        userCenterTab();
        View v = center.getView();
        assertEquals("示例经销商", text(v, R.id.userNameTextView));
        waitFor(() -> ((ImageView) v.findViewById(R.id.brandLogoImageView)).getDrawable() != null);
        assertStarts(NoticeActivity.class, row(R.id.noticeFragment));
        assertStarts(ChatActivity.class, row(R.id.chatFragment));
        assertStarts(MessageActivity.class, row(R.id.myMsgFragment));
        // The order-type list starts hidden and the my-orders item opens it. Its rows then start
        // MyOrdersActivity with type 0, 1 and 2 for waiting payment, paid and finished.
        assertFalse(v.findViewById(R.id.orderTypeListView).isShown());
        v.findViewById(R.id.myOrdersItem).performClick();
        assertTrue(v.findViewById(R.id.orderTypeListView).isShown());
        int[] kinds = {R.id.waitPayOrdersFragment, R.id.payedOrdersFragment, R.id.finishOrdersFragment};
        for (int type = 0; type < 3; type++) {
            Intent orders = row(kinds[type]);
            assertStarts(MyOrdersActivity.class, orders);
            assertEquals(type, orders.getIntExtra("type", -1));
        }
        assertStarts(ChgContactActivity.class, row(R.id.setContactFragment));
        assertStarts(AboutActivity.class, row(R.id.aboutFragment));
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheLoginScreen() {
        userCenterTab();
        // Switching account asks for confirmation, and only after confirming must login start and
        // the stored user id be empty.
        press(R.id.switchAccountFragment);
        confirmDialog();
        assertStarts(LoginActivity.class, nextStarted(main));
        assertTrue(SharePrefer.getUserId(main).isEmpty());
    }

    private static String save(ChgContactActivity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) a.findViewById(R.id.phoneEditText)).setText(phone);
        a.findViewById(R.id.saveButton).performClick();
        // Reads the latest toast right after the click, which catches the input checks; the
        // success toast comes later, so the caller waits for it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theContactIsChangedOnTheServer() {
        login();
        ChgContactActivity a = start(ChgContactActivity.class, null);
        assertEquals("张三", text(a.getWindow().getDecorView(), R.id.nameEditText));
        assertEquals(BUYER_PHONE, text(a.getWindow().getDecorView(), R.id.phoneEditText));
        // An empty name is reported before the phone is checked, and an empty phone alone gives
        // the phone message.
        assertEquals("联系人姓名不能为空", save(a, "", BUYER_PHONE));
        assertEquals("联系人电话不能为空", save(a, "赵六", ""));
        save(a, "赵六", "13700000000");
        waitForToast("修改成功!");
        assertTrue(a.isFinishing());
        // Clearing the login and logging in again makes the editor load the contact afresh, so the
        // values below must come from the server.
        Context ctx = RuntimeEnvironment.getApplication();
        SharePrefer.clearUserLogin(ctx);
        login();
        a = start(ChgContactActivity.class, null);
        assertEquals("赵六", text(a.getWindow().getDecorView(), R.id.nameEditText));
        assertEquals("13700000000", text(a.getWindow().getDecorView(), R.id.phoneEditText));
    }
}
