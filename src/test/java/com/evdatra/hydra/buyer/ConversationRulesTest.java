/*
 * Exercises the chat screen against the test server. It covers four behaviours: opening it with
 * neither a room nor a user closes it, a user id alone resolves the pair's room, pulling down
 * pages older history in above, and album photos are uploaded and then sent as image messages.
 * Messages are seeded through ChatTest.say as the manufacturer account, and the list is read back
 * through ChatTest's count and shown. The pick helper drives the album flow through the
 * Robolectric shadow, and tick and uploaded read one grid cell's checkbox and upload flag.
 */
package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.evdatra.hydra.buyer.ChatTest.count;
import static com.evdatra.hydra.buyer.ChatTest.newest;
import static com.evdatra.hydra.buyer.ChatTest.openRoom;
import static com.evdatra.hydra.buyer.ChatTest.say;
import static com.evdatra.hydra.buyer.ChatTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the conversation screen: how it is opened, the older pages, photo messages. */
public class ConversationRulesTest extends AppTest {

    @Test
    public void withoutARoomOrUserTheScreenCloses() {
        login();
        // A null intent carries no extras at all, so the screen has nothing to open and must
        // already be finishing once start returns.
        assertTrue(start(ConversationActivity.class, null).isFinishing());
    }

    @Test
    public void aUserIdOpensTheRoomTheServerMakesForThePair() {
        login();
        // The nanoTime suffix makes the text unique, so the wait cannot be satisfied by a message
        // left in this room by an earlier run.
        String text = "店铺" + System.nanoTime();
        say("13900000000", "room-10-20", text);
        // Only the other user's id is given; the messages seeded into room-10-20 must appear, so
        // the screen has to reach the room shared by the logged-in user 10 and user 20.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("user_id", "20");
        final ConversationActivity conv = start(ConversationActivity.class, intent);
        // The newest row is the last one and shows the sender's shop name before the text.
        waitFor(() -> count(conv) > 0 && shown(conv, count(conv) - 1).equals("阳光电器旗舰店:" + text));
        assertEquals("阳光电器旗舰店", ((TextView) conv.findViewById(R.id.titleTextView)).getText());
    }

    @Test
    public void pullingDownAddsTheOlderMessagesAboveUntilNoneAreLeft() {
        login();
        String roomId = "room-page-" + System.nanoTime();
        // Twenty-five messages are seeded so that the first page of 20 holds m5 to m24 and exactly
        // m0 to m4 remain for one older page.
        for (int i = 0; i < 25; i++) {
            say("13900000000", roomId, "m" + i);
        }
        final ConversationActivity conv = openRoom(roomId, "厂家");
        waitFor(() -> count(conv) == 20);
        // Rows run oldest first, so the first page starts at m5.
        assertEquals("厂家:m5", shown(conv, 0));
        BGARefreshLayout layout = (BGARefreshLayout) conv.findViewById(R.id.dataScrollView);
        // beginRefreshing starts the same load a pull-down gesture would.
        layout.beginRefreshing();
        waitFor(() -> count(conv) == 25);
        assertEquals("厂家:m0", shown(conv, 0));
        // The five older rows are inserted above, so the former first row m5 moves from index 0 to
        // index 5.
        assertEquals("厂家:m5", shown(conv, 5));
        assertEquals("厂家:m24", shown(conv, 24));
        // the list stays at the message that was the first before
        RecyclerView list = (RecyclerView) conv.findViewById(R.id.dataListView);
        assertEquals(5, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        // A second pull finds nothing older: it only toasts, and the count stays 25.
        layout.beginRefreshing();
        waitForToast("没有更多聊天历史记录了");
        assertEquals(25, count(conv));

        // a room without history has none older either, and the pull ends
        final ConversationActivity empty = openRoom("room-empty-" + System.nanoTime(), "厂家");
        // An empty room already toasts on opening that no history was found.
        waitForToast("没有找到聊天历史记录");
        BGARefreshLayout emptyLayout = (BGARefreshLayout) empty.findViewById(R.id.dataScrollView);
        emptyLayout.beginRefreshing();
        waitForToast("没有更多聊天历史记录了");
        // Even though the pull added nothing, the layout must return to IDLE, so the refresh is
        // ended on the empty path too.
        assertEquals(BGARefreshLayout.RefreshStatus.IDLE, emptyLayout.getCurrentRefreshStatus());
    }

    @Test
    public void aChosenPhotoIsUploadedAndSentAsAnImageMessage() throws Exception {
        login();
        String roomId = "room-photo-" + System.nanoTime();
        final ConversationActivity conv = openRoom(roomId, "厂家");
        // With nothing chosen, send only shows the hint toast.
        conv.findViewById(R.id.openPhotoButton).performClick();
        conv.findViewById(R.id.sendPhotoButton).performClick();
        assertEquals("请先 [选择图片] -> 勾选图片,然后点击 [发送]", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // These are the fixture bytes that pick copies, kept so the uploaded file can be compared
        // with them byte for byte.
        byte[] bytes = Files.readAllBytes(new File("stubs/server/img/shop1.png").toPath());
        pick(conv);

        final View item = ((android.view.ViewGroup) conv.findViewById(R.id.photoGridView)).getChildAt(0);
        // Wait for this cell's upload-finished flag before ticking it.
        waitFor(() -> item.findViewById(R.id.upFinishFlag).getVisibility() == View.VISIBLE);
        ((CheckBox) item.findViewById(R.id.imageCheckBox)).setChecked(true);
        // The send label counts the ticked photos.
        assertEquals("发送(1)", ((TextView) conv.findViewById(R.id.sendPhotoButton)).getText());
        conv.findViewById(R.id.sendPhotoButton).performClick();
        waitFor(() -> count(conv) == 1);
        // An image message is listed as one [img] per image, with the sender shown as 我.
        assertEquals("我:[img]", shown(conv, 0));

        // newest returns the room's latest stored message; its _lctext field holds the HTML the
        // screen sent.
        String html = newest(roomId).getString("_lctext");
        assertTrue(html, html.matches("<img src=\"http://img\\.market\\.example/upload/[^\"]+\" style=\"width:200px\"/><p>"));
        // Splitting on quotes makes element 1 the src URL; fetching it must return exactly the
        // picked bytes.
        try (InputStream in = new URL(html.split("\"")[1]).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void onlyTheTickedPhotosStillChosenAreSentAndEachOnce() throws Exception {
        login();
        final ConversationActivity conv = openRoom("room-photos-" + System.nanoTime(), "厂家");
        conv.findViewById(R.id.openPhotoButton).performClick();
        final ViewGroup grid = (ViewGroup) conv.findViewById(R.id.photoGridView);
        TextView send = (TextView) conv.findViewById(R.id.sendPhotoButton);

        // deleted before its upload answers
        pick(conv);
        // A long click removes the photo while its upload is still pending, so the two photos
        // picked next take grid positions 0 and 1.
        grid.getChildAt(0).findViewById(R.id.photoImageView).performLongClick();
        // two ticked before their uploads answer: both count, and they go once uploaded
        pick(conv);
        pick(conv);
        tick(grid, 0);
        tick(grid, 1);
        // Photos ticked before their uploads answer already count toward the label.
        assertEquals("发送(2)", send.getText());
        send.performClick();
        // Sending while an upload is unfinished is refused with a wait toast, and nothing is sent.
        assertEquals("照片还没有上传完成,请稍等...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        waitFor(() -> uploaded(grid, 0) && uploaded(grid, 1));
        send.performClick();
        waitFor(() -> count(conv) == 1);
        // Both ticked photos go out in one message, and the deleted one is not among them.
        assertEquals("我:[img][img]", shown(conv, 0));
        // sent photos leave the choice; a ticked photo deleted is not sent with the next one
        assertEquals(0, grid.getChildCount());
        assertEquals("发送(0)", send.getText());
        pick(conv);
        tick(grid, 0);
        grid.getChildAt(0).findViewById(R.id.photoImageView).performLongClick();
        // Deleting a ticked photo also removes it from the count.
        assertEquals("发送(0)", send.getText());
        pick(conv);
        // The deleted photo is gone, so the new pick sits at index 0.
        waitFor(() -> uploaded(grid, 0));
        tick(grid, 0);
        send.performClick();
        waitFor(() -> count(conv) == 2);
        // The second message carries exactly one image.
        assertEquals("我:[img]", shown(conv, 1));
    }

    /** Chooses a new picture from the album, as the user does; its upload starts at once. */
    private static void pick(ConversationActivity conv) throws Exception {
        // The temp file has a .jpg name but holds the PNG fixture bytes; only the content matters
        // for the comparison after upload.
        File picture = File.createTempFile("pic", ".jpg");
        Files.write(picture.toPath(), Files.readAllBytes(new File("stubs/server/img/shop1.png").toPath()));
        conv.findViewById(R.id.choosePhotoButton).performClick();
        conv.findViewById(R.id.fromAlbumButton).performClick();
        // Taking the next started-for-result intent consumes it, so each later pick reads its own
        // request.
        Intent pick = shadowOf(conv).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering with RESULT_OK and a file Uri is how the screen learns which picture was
        // chosen.
        shadowOf(conv).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Ticks the checkbox of grid cell i, which updates the send counter.
     */
    private static void tick(ViewGroup grid, int i) {
        ((CheckBox) grid.getChildAt(i).findViewById(R.id.imageCheckBox)).setChecked(true);
    }

    /**
     * A cell counts as uploaded once its finish flag is visible.
     */
    private static boolean uploaded(ViewGroup grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.upFinishFlag).getVisibility() == View.VISIBLE;
    }
}
