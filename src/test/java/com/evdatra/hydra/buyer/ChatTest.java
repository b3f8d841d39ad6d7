package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.evdatra.hydra.buyer.activity.chat.ChatActivity;
import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;
import com.evdatra.hydra.buyer.activity.chat.SearchContactsActivity;
import com.evdatra.hydra.buyer.common.SharePrefer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import stubserver.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatTest extends AppTest {

    static final String MAKER = "13900000001";  // the IM id of the partner of room-10-21

    @Test
    public void chatListShowsTheRoomsAndARowOpensItsConversation() {
        login();
        MainActivity main = start(MainActivity.class, null);
        // The home tab's right button asks for the chat list, which is built here so its rows can
        // be checked later.
        fragmentView(main, "home").findViewById(R.id.rightButton).performClick();
        ChatActivity chat = (ChatActivity) startNext(main);
        // The user centre tab is a second way in. The chat row embedded there must also ask for
        // ChatActivity.
        main.findViewById(R.id.userCenterTab).performClick();
        waitFor(() -> fragmentView(main, "user_center") != null);
        Fragment row = main.getSupportFragmentManager().findFragmentByTag("user_center")
                .getChildFragmentManager().findFragmentById(R.id.chatFragment);
        row.getView().findViewById(R.id.itemBtn).performClick();
        assertEquals(ChatActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        LinearLayout rows = waitForRows(chat, 2);
        assertEquals("阳光电器旗舰店", ((TextView) rows.getChildAt(0).findViewById(R.id.userNameTextView)).getText());
        rows.getChildAt(1).findViewById(R.id.itemView).performClick();
        Intent open = nextStarted(chat);
        // A row hands its room id, partner name and head image path to the conversation screen as
        // extras.
        assertEquals("room-10-21", open.getStringExtra("chat_room_id"));
        assertEquals("绿源厨具专营店", open.getStringExtra("chat_user_name"));
        assertEquals("/img/shop2.png", open.getStringExtra("chat_user_head"));
    }

    @Test
    public void searchFiltersContactsByName() {
        login();
        ChatActivity chat = start(ChatActivity.class, null);
        chat.findViewById(R.id.rightButton).performClick();
        SearchContactsActivity search = (SearchContactsActivity) startNext(chat);
        // A search with an empty key lists every contact, two here.
        search.findViewById(R.id.searchButton).performClick();
        LinearLayout rows = waitForRows(search, 2);
        // a search that finds nobody leaves none of the last search's rows under its hint
        ((EditText) search.findViewById(R.id.searchKeyEditText)).setText("无此店");
        search.findViewById(R.id.searchButton).performClick();
        View hint = search.findViewById(R.id.noFoundView);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        // rows is the same view as before, so a count of zero shows the earlier search's rows were
        // removed.
        assertEquals(0, rows.getChildCount());
        ((EditText) search.findViewById(R.id.searchKeyEditText)).setText("绿源");
        search.findViewById(R.id.searchButton).performClick();
        waitForRows(search, 1);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.itemView).performClick();
        assertEquals("room-10-21", nextStarted(search).getStringExtra("chat_room_id"));
        // Picking a contact opens its room and also closes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void leavingTheChatListBeforeItsAnswerArrivesIsNoCrash() throws Exception {
        login();
        // With the login ended, the server answers the list call with a 401, and that answer
        // arrives after the screen is destroyed.
        ServerData.sessions(false);
        Robolectric.buildActivity(ChatActivity.class).setup().pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // Turns the looper for about a second so the late answer is handled. The test passes if
        // nothing throws.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void historyShowsOldestFirstAndATextIsSentAndStored() throws Exception {
        login();
        // nanoTime makes the texts unique, so messages the IM service kept from earlier runs
        // cannot match.
        String a = "早" + System.nanoTime(), b = "晚" + System.nanoTime(), c = "回复" + System.nanoTime();
        say(MAKER, "room-10-21", a);
        say(MAKER, "room-10-21", b);
        final ConversationActivity conv = openRoom("room-10-21", "绿源厨具专营店");
        // History shows oldest first: b, sent last, must be the final bubble, with a just before
        // it.
        waitFor(() -> count(conv) >= 2 && shown(conv, count(conv) - 1).equals("绿源厨具专营店:" + b));
        assertEquals("绿源厨具专营店:" + a, shown(conv, count(conv) - 2));
        assertEquals("绿源厨具专营店", ((TextView) conv.findViewById(R.id.titleTextView)).getText());
        // Opening the room brings the room's manuNewMsg count on the server back to 0.
        waitFor(() -> room("room-10-21").getInt("manuNewMsg") == 0);

        // A text of only spaces counts as empty and is refused with a toast.
        send(conv, "  ");
        waitForToast("发送内容不能为空");
        send(conv, c);
        waitFor(() -> shown(conv, count(conv) - 1).equals("我:" + c));
        assertEquals("", ((EditText) conv.findViewById(R.id.et_contentView)).getText().toString());
        // The text is read back from the IM service, not from the screen, so this shows it was
        // stored.
        assertEquals(c, newest("room-10-21").getString("_lctext"));
        // The buyer's send raises the room's dealerNewMsg count to 1.
        waitFor(() -> room("room-10-21").getInt("dealerNewMsg") == 1);
    }

    @Test
    public void aMessageFromTheOtherSideAppearsAndOwnSendsShowOnce() throws Exception {
        login();
        String roomId = "room-in-" + System.nanoTime();
        final ConversationActivity conv = openRoom(roomId, "阳光电器旗舰店");
        // A room id that is new every run starts with no history, which the app reports with this
        // toast.
        waitForToast("没有找到聊天历史记录");
        // say needs that client open, so it runs in the open callback once the IM service has
        // answered.
        AVIMClient.getInstance("13900000000").open(new AVIMClientCallback() {
            public void done(AVIMClient client, AVIMException e) {
                say("13900000000", roomId, "你好");
            }
        });
        waitFor(() -> count(conv) == 1);
        assertEquals("阳光电器旗舰店:你好", shown(conv, 0));

        send(conv, "在");
        waitFor(() -> count(conv) >= 2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Turning the looper once more after the count reaches two gives an echoed copy of the
        // buyer's own message time to show up; the count must still be exactly 2.
        assertEquals(2, count(conv));
        assertEquals("我:在", shown(conv, 1));
    }

    // ---- helpers ----

    static View fragmentView(FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null while the fragment is not added or has no view yet, so waitFor can keep
        // polling it.
        return f == null ? null : f.getView();
    }

    /** Starts, as the app would, the activity that the given one asked for. */
    static Activity startNext(Activity from) {
        Intent intent = nextStarted(from);
        try {
            // The Intent's component class name picks the activity class, and the activity is
            // built with that same Intent so it gets its extras.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static LinearLayout waitForRows(Activity a, final int n) {
        final LinearLayout rows = (LinearLayout) a.findViewById(R.id.dataListView);
        // Waits for at least n rows, not exactly n; callers check exact counts themselves.
        waitFor(() -> rows.getChildCount() >= n);
        return rows;
    }

    static ConversationActivity openRoom(String roomId, String name) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConversationActivity.class);
        // An empty head path is passed; the name is what the title shows.
        intent.putExtra("chat_room_id", roomId).putExtra("chat_user_name", name).putExtra("chat_user_head", "");
        ConversationActivity a = start(ConversationActivity.class, intent);
        // on a device the window gives the focus to its first focusable view, the input
        org.robolectric.Shadows.shadowOf(a).setCurrentFocus(a.findViewById(R.id.et_contentView));
        return a;
    }

    static void send(ConversationActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_contentView)).setText(text);
        a.findViewById(R.id.sendMsgBtn).performClick();
    }

    static int count(ConversationActivity a) {
        // Counts the adapter's items rather than drawn children, so the result does not depend on
        // how much the list has laid out.
        return ((RecyclerView) a.findViewById(R.id.dataListView)).getAdapter().getItemCount();
    }

    /** Bubble i as the list draws it: "sender:text" (an image shows as "[img]"). */
    static String shown(ConversationActivity a, int i) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.dataListView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a holder for position i directly, so any item can be read whether or
        // not the list has laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        StringBuilder sb = new StringBuilder(((TextView) holder.itemView.findViewById(R.id.userNameTextView)).getText() + ":");
        ViewGroup content = (ViewGroup) holder.itemView.findViewById(R.id.msgContentView);
        for (int k = 0; k < content.getChildCount(); k++) {
            View v = content.getChildAt(k);
            // Each child of the content area adds its text, or "[img]" for a view that is not a
            // TextView.
            sb.append(v instanceof TextView ? ((TextView) v).getText() : "[img]");
        }
        return sb.toString();
    }

    /** Another IM client sends a text into the room. */
    static void say(String from, String roomId, String text) {
        AVIMTextMessage m = new AVIMTextMessage();
        m.setText(text);
        // Any send error is ignored here; callers wait on what the app shows instead.
        AVIMClient.getInstance(from).getConversation(roomId).sendMessage(m, new AVIMConversationCallback() {
            public void done(AVIMException e) {
            }
        });
    }

    /** The content of the room's newest message as the IM service keeps it. */
    static JSONObject newest(String roomId) throws Exception {
        final AVIMMessage[] found = new AVIMMessage[1];
        // A separate "reader" client asks for the single newest message. waitFor turns the looper
        // until the callback has filled found.
        AVIMClient.getInstance("reader").getConversation(roomId).queryMessages(1, new AVIMMessagesQueryCallback() {
            public void done(List<AVIMMessage> list, AVIMException e) {
                found[0] = list.get(0);
            }
        });
        waitFor(() -> found[0] != null);
        // The message content is JSON, and its _lctext field holds the text.
        return new JSONObject(found[0].getContent());
    }

    /** The server's chat room row, as the contacts list call answers it. */
    static JSONObject room(String roomId) throws Exception {
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:8080/shop/admin/chat_room_list_for_dealer?duid=10").openConnection();
        // Sends the same token and uid headers as the app, read from what SharePrefer stored at
        // login.
        c.setRequestProperty("token", SharePrefer.getToken(ctx));
        c.setRequestProperty("uid", SharePrefer.getUserId(ctx));
        org.json.JSONArray list = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("chatRoomId").equals(roomId)) {
                return list.getJSONObject(i);
            }
        }
        // Fails the test when the answer holds no row for the room.
        throw new AssertionError("no room " + roomId);
    }

}
