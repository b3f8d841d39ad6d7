/*
 * Drives the message and notice list screens against the stub server, whose rows ServerData adds
 * to or changes before each screen starts. rowsOf waits for a list to reach a row count, and open
 * clicks a row and checks which screen it starts. The tests combine them to page with pull-ups,
 * lose and regain the session, delete a message and follow rows to their detail screens. A detail
 * screen is started from the very intent a row click produced, so it reads the extras the list
 * really passes.
 */
package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.msg.MessageActivity;
import com.evdatra.hydra.buyer.activity.msg.MessageDetailActivity;
import com.evdatra.hydra.buyer.activity.msg.NoticeActivity;
import com.evdatra.hydra.buyer.activity.msg.NoticeDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    /** The rows of the list screen, once it shows count rows. */
    private static ViewGroup rowsOf(Activity a, int count) {
        // The container is looked up once and then polled, so this relies on the screen refilling
        // the same ViewGroup rather than replacing it.
        ViewGroup rows = rows(a.getWindow().getDecorView());
        waitFor(() -> rows.getChildCount() == count);
        return rows;
    }

    /**
     * Clicks the row's itemView and fails unless the next started screen is cls, then hands back
     * that intent so callers can check its extras.
     */
    private static Intent open(Activity a, View row, Class<?> cls) {
        row.findViewById(R.id.itemView).performClick();
        Intent next = nextStarted(a);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void messagesPageAndEachRowJumpsByItsKind() throws Exception {
        // Eight more copies of message 4 make 12 messages, so the first page shows 10 and the next
        // pull-up brings the last 2.
        ServerData.copy("messages", 4, 8);
        login();
        MessageActivity a = start(MessageActivity.class, null);
        rowsOf(a, 10);
        // With sessions refused, the pull-up should end in the re-login toast and a LoginActivity
        // start instead of new rows.
        ServerData.sessions(false);
        pull(a.findViewById(R.id.dataScrollView), false);
        waitForToast("您的登录信息已失效,为了您的信息安全,请重新登录!");
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        ServerData.sessions(true);
        // Repeating the pull-up once sessions are accepted again shows the failed one left the
        // paging in place: 10 + 2 gives 12 rows.
        pull(a.findViewById(R.id.dataScrollView), false);
        ViewGroup rows = rowsOf(a, 12);
        assertEquals("    阳光智能电饭煲限时促销, 199元起!", text(rows.getChildAt(11), R.id.msgContentTextView));
        assertEquals("2024-05-05 09:00:00", text(rows.getChildAt(11), R.id.msgDateTextView));
        // Goods, store and notice rows each open their own screen, passing the id the message
        // carries.
        assertEquals(101, open(a, rows.getChildAt(11), GoodsDetailActivity.class).getIntExtra("id", 0));
        assertEquals(2, open(a, rows.getChildAt(10), StoreActivity.class).getIntExtra("id", 0));
        assertEquals(1, open(a, rows.getChildAt(9), NoticeDetailActivity.class).getIntExtra("id", 0));
        // Row 8 is expected to start nothing; idling the main looper first lets any start the
        // click posted happen before null is asserted.
        rows.getChildAt(8).findViewById(R.id.itemView).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aDeletedMessageIsGone() {
        login();
        MessageActivity a = start(MessageActivity.class, null);
        // Without copies the stub holds 4 messages, and index 2 is the shop message whose text is
        // checked next.
        View shopMessage = rowsOf(a, 4).getChildAt(2);
        assertEquals("    绿源厨具专营店新品上架。", text(shopMessage, R.id.msgContentTextView));
        // The delete only goes ahead after confirmDialog accepts the dialog, and the list then
        // drops to 3 rows.
        shopMessage.findViewById(R.id.delItemButton).performClick();
        confirmDialog();
        rowsOf(a, 3);
        // A fresh MessageActivity loads again from the server, so 3 rows without the shop's name
        // show the delete reached the server and not just the local list.
        ViewGroup again = rowsOf(start(MessageActivity.class, null), 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(!text(again.getChildAt(i), R.id.msgContentTextView).contains("绿源"));
        }
    }

    @Test
    public void theMessageDetailShowsTheContent() {
        login();
        // Title and date arrive as extras; the content is fetched by msgId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("msgId", "2").putExtra("msgTitle", "店铺推荐").putExtra("msgDate", "2024-05-06 09:00:00");
        View d = start(MessageDetailActivity.class, intent).getWindow().getDecorView();
        // The title is set from the extra at once, while the content only appears once the server
        // answers, hence the wait.
        assertEquals("店铺推荐", text(d, R.id.msgTitleTextView));
        waitFor(() -> text(d, R.id.msgContentTextView).equals("绿源厨具专营店新品上架。"));
    }

    @Test
    public void noticesPageAndARowOpensItsDetail() throws Exception {
        // Eight copies of notice 3 make 11 notices: 10 on the first page and 1 after the pull-up.
        ServerData.copy("notices", 3, 8);
        login();
        NoticeActivity a = start(NoticeActivity.class, null);
        rowsOf(a, 10);
        pull(a.findViewById(R.id.dataScrollView), false);
        // Index 10 is the single row that the pull-up added.
        View first = rowsOf(a, 11).getChildAt(10);
        assertEquals("    五一活动安排", text(first, R.id.msgContentTextView));
        NoticeDetailActivity d = start(NoticeDetailActivity.class, open(a, first, NoticeDetailActivity.class));
        View root = d.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.noticeTitleTextView).equals("五一活动安排"));
        assertEquals("2024-04-28 10:00:00", text(root, R.id.noticeDateTextView));
        // The notice body goes to the WebView as data rather than a URL, so getLastLoadData holds
        // the HTML.
        String html = shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadData().data;
        assertTrue(html.startsWith("<p>五一期间平台促销商品全场包邮"));
    }
}
