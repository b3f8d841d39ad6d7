/*
 * Implements a one-to-one chat screen on top of the AVIM instant-messaging client. It resolves a
 * chat room from the launching extras, either directly or through an HTTP request keyed by user
 * id. It then loads the latest page of history and pages older messages in on pull-down. Live
 * messages arrive through EventBus, and outgoing text or photo messages go through the room's
 * conversation. Every message is held as a Conversation in one list shared with the RecyclerView
 * adapter, and its HTML body is split into text and image pieces by getContentFromHtml. Photos are
 * picked from the camera or album, compressed, uploaded at once and sent as img tags once checked
 * and fully uploaded.
 */
package com.evdatra.hydra.buyer.activity.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.AppConfig;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.event.ChatMessageEvent;
import com.evdatra.hydra.buyer.model.ChatMessage;
import com.evdatra.hydra.buyer.model.Conversation;
import com.evdatra.hydra.buyer.model.NewsType;
import com.evdatra.hydra.buyer.model.Photo;
import com.evdatra.hydra.buyer.pub.SinglerPhotoBrowseActivity;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.evdatra.hydra.buyer.utils.DateUtility;
import com.evdatra.hydra.buyer.utils.FileUtility;
import com.evdatra.hydra.buyer.utils.ImageUtility;
import com.evdatra.hydra.buyer.utils.MD5Utility;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own BGARefreshLayout delegate: top pull-down fetches older history, and
 * load-more at the bottom is switched off and returns false.
 */
public class ConversationActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

	private static final String TAG = "ConversationActivity";

	/**
	 * Static reference set in onCreate and used by async callbacks, toasts and the adapter as
	 * their Context.
	 */
	public static ConversationActivity context;

	/**
	 * Request codes for startActivityForResult; onActivityResult treats PHOTO_FROM_ALBUM and
	 * PHOTO_BACK_RESOULT the same way.
	 */
	private static final int PHOTO_FROM_CAMERA = 1;
	private static final int PHOTO_FROM_ALBUM = 2;
	private static final int PHOTO_BACK_RESOULT = 3;
	/**
	 * Equals the platform's RESULT_CANCELED value, so a cancelled picker or camera is ignored in
	 * onActivityResult.
	 */
	private static final int NONE = 0;

	/**
	 * Selects which flag setMessageStatus posts: SEND_MSG sets dealerNewMsg, READ_MSG sets
	 * manuNewMsg.
	 */
	private static final String SEND_MSG = "send_msg";
	private static final String READ_MSG = "read_msg";

	/**
	 * getContentFromHtml splits messages on these markers; imgEnd only matches tags that close
	 * with a quote directly followed by '>'.
	 */
	private static String imgStart = "<img src=\"";
	private static String imgEnd = "\">";

	@ViewInject(R.id.pwSpinner)
	private ProgressWheel pwSpinner;

	@ViewInject(R.id.dataListView)
	private RecyclerView dataListView;

	@ViewInject(R.id.dataScrollView)
	private BGARefreshLayout dataScrollView;

	@ViewInject(R.id.et_contentView)
	private EditText etContentView;

	/**
	 * Client keyed by the last used phone; the same phone is compared with each message's sender
	 * to decide whether it was sent by this user.
	 */
	AVIMClient sendClient;

	InputMethodManager inputMethodManager;

	private ViewAdapter viewAdapter;

	//个人相册目录
	private final int PHOTO_COMPRESS_HEIGHT = 720;
	private String userAlbumPath = "";

	//屏幕长度
	private int screenWidth = 0;

	//用户选择和拍照的照片
	private HashMap<String, Photo> photoMap = new HashMap<String, Photo>();

	/**
	 * Subset of photoMap whose checkboxes are ticked, keyed by local path; only these are sent.
	 */
	private HashMap<String, Photo> sendPhotoMap = new HashMap<String, Photo>();

	@ViewInject(R.id.choosePhotoButton)
	private Button choosePhotoButton;

	@ViewInject(R.id.photoChooseBar)
	private LinearLayout photoChooseBar;

	//消息图片预览
	@ViewInject(R.id.photoGridView)
	private GridLayout photoGridView;

	@ViewInject(R.id.sendPhotoButton)
	private Button sendPhotoButton;

	@ViewInject(R.id.imageChooseView)
	private LinearLayout imageChooseView;

	@ViewInject(R.id.openPhotoButton)
	private Button openPhotoButton;

	private TitleBarFragment titleBarFragment;

	/**
	 * The same list object is handed to ViewAdapter, so every add, insert or clear here must be
	 * followed by a notify call on viewAdapter.
	 */
	private List<Conversation> conversations = new ArrayList<Conversation>();

	public static final String CHAT_USER_NAME = "chat_user_name";
	public static final String CHAT_USER_HEAD = "chat_user_head";
	public static final String CHAT_ROOM_ID = "chat_room_id";

	private int position = 0;
	/**
	 * Page size for both the first history load and each pull-down page.
	 */
	private int limit = 20;

	/**
	 * Camera output target; its path is also saved in SharePrefer, and onActivityResult reads that
	 * saved path back.
	 */
	public Uri imageURI;

	private String curChatUserId;
	private String curChatUserName;
	private String curChatUserHead;
	private String curChatRoomId;

	@Subscribe
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The whole setup runs inside one try block, so a failure only prints a stack trace and
		// the activity stays open, possibly half initialised.
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_conversation);
			ViewUtils.inject(this);
			context = this;
			screenWidth = getScreenWidth();
			LogOut.info(TAG, "当前聊天用户电话: " + SharePrefer.getLastUsePhone(ConversationActivity.this));
			// The client id must match the id used as message sender, otherwise every message
			// would render on the other party's side.
			sendClient = AVIMClient.getInstance(SharePrefer.getLastUsePhone(ConversationActivity.this));
			// 当前类注册EventBus
			EventBus.getDefault().register(this);
			// 获取系统软键盘服务
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 初始化界面
			initView();
			// 初始化
			handler();
			// 获取上一个界面传递过来的参数
			Bundle bundle = this.getIntent().getExtras();
			// Two entry paths: user_id alone triggers a room lookup, and chat_room_id alone uses
			// the passed name and head directly. If both keys are present neither branch runs and
			// nothing loads. If neither is present, the activity finishes.
			if (bundle != null && (bundle.containsKey("user_id") || bundle.containsKey(CHAT_ROOM_ID))) {
				if (bundle.containsKey("user_id") && !bundle.containsKey(CHAT_ROOM_ID)) {
					curChatUserId = bundle.getString("user_id");
					// curChatRoomId is still null here; getChatRoomInfo fills it in before it
					// loads history.
					getChatRoomInfo();
				} else if (!bundle.containsKey("user_id") && bundle.containsKey(CHAT_ROOM_ID)) {
					//聊天室ID
					curChatRoomId = bundle.getString(CHAT_ROOM_ID);
					curChatUserName = bundle.getString(CHAT_USER_NAME);
					curChatUserHead = bundle.getString(CHAT_USER_HEAD);
					titleBarFragment.setTitleLabel(curChatUserName);
					//加载聊天历史记录
					loadConversationRecord();
					//设置为已读
					setMessageStatus(0, READ_MSG);
				}
			} else {
				LogOut.debug(TAG, "参数错误,返回");
				this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		//标题栏fragment
		titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
		titleBarFragment.setTitleLabel("对话");
		titleBarFragment.showLeftButton();
		// appFontIconTypeface comes from BaseActivity; it lets the button's text show an icon
		// glyph.
		openPhotoButton.setTypeface(appFontIconTypeface);

		dataListView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		dataListView.setLayoutManager(layoutManager); //设置为竖排列表
		viewAdapter = new ViewAdapter(conversations);
		dataListView.setAdapter(viewAdapter);

		dataScrollView.setDelegate(this);

		BGANormalRefreshViewHolder viewHolder = new BGANormalRefreshViewHolder(getApplicationContext(), true);
		viewHolder.setRefreshingText("正在加载...");
		viewHolder.setPullDownRefreshText("下拉加载更多聊天历史记录");
		viewHolder.setReleaseRefreshText("释放以加载更多聊天历史记录");
		dataScrollView.setRefreshViewHolder(viewHolder);
		//只使用顶部下拉刷新,不显示加载更多
		dataScrollView.setIsShowLoadingMoreView(false);
	}

	AVIMConversation conv;

	private void handler() {
	}

	/**
	 * 初始化加载聊天历史记录
	 */
	private void loadConversationRecord() {
		//初始化聊天请求提示
		pwSpinner.startSpinning();
		// open must complete before the conversation can be queried; conv is stored here and
		// reused by the pull-down pager, so history paging only works after this callback has run.
		sendClient.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient avimClient, AVIMException e) {
				if (e == null) {
					conv = avimClient.getConversation(curChatRoomId);
					conv.queryMessages(limit, new AVIMMessagesQueryCallback() {
						@Override
						public void done(List<AVIMMessage> messageList, AVIMException e) {
							// 发生异常说明查询失败
							if (e == null) {
								// A non-empty result replaces the whole list, so calling this
								// again reloads rather than duplicating.
								if (messageList != null && messageList.size() > 0) {
									conversations.clear();
									// Index 0 is the earliest message of the page; its id and
									// timestamp are the anchor for the next older page.
									historyFirstMessage = messageList.get(0);
									for (int i = 0; i < messageList.size(); i++) {
										AVIMMessage avimMessage = messageList.get(i);
										JSONObject msgObj = null;
										try {
											msgObj = new JSONObject(avimMessage.getContent());
										} catch (JSONException e1) {
											e1 .printStackTrace();
										}
										Conversation con = new Conversation();
										con.setSendDate(avimMessage.getTimestamp());
										// The message body is JSON whose "_lctext" field carries
										// the text or HTML that getContentFromHtml parses.
										con.setContent(msgObj.optString("_lctext"));
										if (!TextUtil.isEmpty(msgObj.optString("_lctext"))) {
											List<NewsType> newsList = getContentFromHtml(msgObj.optString("_lctext"));
											con.setNewsList(newsList);
										}
										// Type 1 marks a message from this user and type 0 a
										// message from the other party; ViewAdapter picks the
										// layout from this value.
										con.setType(avimMessage.getFrom().equals(SharePrefer.getLastUsePhone(ConversationActivity.context)) ? 1 : 0);
										conversations.add(con);
									}
									LogOut.debug(TAG, "聊天历史记录总数:" + conversations.size());
									viewAdapter.notifyDataSetChanged();
									// Jumps to the newest message at the bottom.
									dataListView.scrollToPosition(conversations.size() - 1);
								} else {
									//提示
									Toast.makeText(ConversationActivity.context, "没有找到聊天历史记录", Toast.LENGTH_SHORT).show();
								}
							} else {
								// something wrong
								LogOut.debug(TAG, "获取聊天历史记录发生异常");
								e.printStackTrace();
							}
						}
					});
				} else {
					LogOut.debug(TAG, "获取聊天历史记录时连接异常:" + e.getMessage());
					e.printStackTrace();
				}
				// Runs once the client callback returns, which is before the message query
				// callback has delivered results.
				pwSpinner.stopSpinning();
			}
		});
	}

	@OnClick(R.id.sendMsgBtn)
	public void sendMsgBtnOnClick(View view) {
		String content = etContentView.getText().toString();
		// A message made only of whitespace is rejected as well, because the trimmed text is
		// checked too.
		if (TextUtil.isEmpty(content) || TextUtil.isEmpty(content.trim())) {
			Toast.makeText(context, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			sendMessage(content);
		}
	}

	@OnClick(R.id.sendPhotoButton)
	public void sendPhotoButtonOnClick(View view) {
		// With nothing checked, the toast tells apart "no photos picked at all" from "photos
		// picked but none ticked".
		if (sendPhotoMap.size() == 0) {
			if (photoMap.size() == 0){
				Toast.makeText(context, "请先 [选择图片] -> 勾选图片,然后点击 [发送]", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "请先勾选要发送的照片,然后点击 [发送],", Toast.LENGTH_SHORT).show();
			}
		} else if (checkPhotoUploadFinish()) {
			Toast.makeText(context, "照片还没有上传完成,请稍等...", Toast.LENGTH_SHORT).show();
		} else {
			// Each checked photo becomes an img tag with the image host prepended to its uploaded
			// relative URL, followed by a <p>. For two photos, the message is two such tags back
			// to back.
			StringBuffer msgSB = new StringBuffer();
			for (Photo photo : sendPhotoMap.values()) {
				msgSB.append("<img src=\"").append("http://img.market.example").append(photo.getPhotoUrl()).append("\" style=\"width:200px\"/><p>");
			}
			LogOut.debug(TAG, "图片消息HTML:" + msgSB.toString());
			sendMessage(msgSB.toString());
			// After sending, the whole picker state is reset: the panel is hidden, both maps and
			// the grid are cleared, the count label is reset and the choose button comes back.
			imageChooseView.setVisibility(View.GONE);
			photoMap.clear();
			sendPhotoMap.clear();
			photoGridView.removeAllViews();
			sendPhotoButton.setText("发送(0)");
			choosePhotoButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends text or HTML as a text message in the current room. The local list is updated only in
	 * the success callback, so a failed send adds nothing and only shows the error text.
	 */
	private void sendMessage(final String message) {
		try {
			final AVIMTextMessage msg = new AVIMTextMessage();
			msg.setText(message);
			sendClient.getConversation(curChatRoomId).sendMessage(msg, new AVIMConversationCallback() {
				@Override
				public void done(AVIMException e) {
					if (e == null) {
						//更改聊天记录状态为用户回复
						setMessageStatus(1, SEND_MSG);
						etContentView.setText("");
						Conversation con = new Conversation();
						// The local copy is parsed the same way as received messages, so its
						// rendering matches what the other side sees after a reload.
						List<NewsType> newsList = getContentFromHtml(message);
						con.setNewsList(newsList);
						con.setType(1);
						// Local time is used here, while history and live messages use the server
						// timestamp.
						con.setSendDate(System.currentTimeMillis());
						conversations.add(con);
						viewAdapter.notifyDataSetChanged();
						// Hides the soft keyboard using the window token of whichever view
						// currently has focus.
						inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						dataListView.scrollToPosition(conversations.size() -1);
					} else {
						Toast.makeText(ConversationActivity.context, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Posts a per-room new-message flag. The type picks the parameter name, and any other type
	 * sends only chatRoomId. The response is only logged, and failures go to apiOnFailure.
	 */
	private void setMessageStatus(int status, final String type){
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("chatRoomId", curChatRoomId);
		if (type.equals(SEND_MSG)) {
			requestParams.addQueryStringParameter("dealerNewMsg", String.valueOf(status));
		} else if (type.equals(READ_MSG)) {
			requestParams.addQueryStringParameter("manuNewMsg", String.valueOf(status));
		}
		// The token and uid headers are attached only when a token is stored, so a request without
		// a login goes out unauthenticated.
		if (!SharePrefer.getToken(ConversationActivity.context).isEmpty()) {
			requestParams.addHeader("token", SharePrefer.getToken(ConversationActivity.context));
			requestParams.addHeader("uid", SharePrefer.getUserId(ConversationActivity.context));
		}
		BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
		BaseApplication.getInstance().httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://api.market.example:8080/shop/admin/set_user_chatroom_msg_status",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
						try {
							JSONObject response = new JSONObject(responseInfo.result);
							LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
							if (response.getString("state").equals("success")) {
								LogOut.debug(TAG, "设置新消息提醒状态成功!");
							}
						} catch (JSONException e){
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						apiOnFailure(TAG, getApplicationContext(), 1, msg);
					}
				}
		);
	}

	/**
	 * 获取聊天内容中的HTML格式的信息转为Object
	 *
	 * @param html
	 * @return
	 */
	public static List<NewsType> getContentFromHtml(String html) {
		// Splits message HTML into an ordered list of NewsType pieces, type 1 for text and type 0
		// for image URLs. For "hi<img src=\"u\">bye" the result is text "hi", image "u", then text
		// "bye".
		List<NewsType> list = new ArrayList<NewsType>();

		// Group 1 captures the src value inside single or double quotes; the matcher runs over the
		// original string, while html below is trimmed separately.
		String regEx_img = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		Pattern pImage = Pattern.compile(regEx_img);
		Matcher mImage = pImage.matcher(html);

		// Leading text before the first img tag, or the whole message if there is none, becomes
		// the first text piece. An empty input yields one empty text piece.
		if (!html.startsWith(imgStart)) {
			NewsType news = new NewsType();
			String content;
			if (!html.contains(imgStart)) {
				//整条消息都是文字
				content = html;
			} else {
				//利用<img正则来分割文字
				content = html.substring(0, html.indexOf(imgStart));
			}
			news.setContent(content);
			news.setType(1);
			list.add(news);
			// Removes the consumed text from html, so that html then starts at the next tag;
			// replace removes every occurrence of that text, not only the first.
			html = html.replace(content, "");
		}

		// Each regex match adds an image piece, then strips the tag from html and takes any text
		// up to the next tag as a text piece.
		while (mImage.find()) {
			NewsType news = new NewsType();
			String img = mImage.group(1);
			news.setContent(img);
			news.setType(0);
			list.add(news);

			// The tag is stripped only when html contains the exact quote-then-'>' ending. For
			// tags ending in "/>", as built by sendPhotoButtonOnClick, html keeps starting with
			// the tag and no text piece is added between images.
			if (html.contains(imgStart) && html.contains(imgEnd)) {
				// The +2 keeps the two closing characters of imgEnd inside the removed substring.
				String imgPath = html.substring(html.indexOf(imgStart), html.indexOf(imgEnd) + 2);
				html = html.replace(imgPath, "");
			}

			if (!html.startsWith(imgStart)) {
				NewsType news1 = new NewsType();
				String content;
				if (!html.contains(imgStart)) {
					//整条消息都是文字
					content = html;
				} else {
					//利用<img正则来分割文字
					content = html.substring(0, html.indexOf(imgStart));
				}
				news1.setContent(content);
				news1.setType(1);
				list.add(news1);
				html = html.replace(content, "");
			}

		}

		return list;
	}

	/**
	 * 获取用来聊天室信息
	 */
	private void getChatRoomInfo() {
		// duid is the root user of this account and muid is the user being chatted with; the
		// server replies with the room id plus the seller's name and logo.
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("duid", SharePrefer.getRootUserId(ConversationActivity.context));
		requestParams.addQueryStringParameter("muid", curChatUserId);
		if (!SharePrefer.getToken(ConversationActivity.context).isEmpty()) {
			requestParams.addHeader("token", SharePrefer.getToken(ConversationActivity.context));
			requestParams.addHeader("uid", SharePrefer.getUserId(ConversationActivity.context));
		}
		BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
		BaseApplication.getInstance().httpUtils.send(
				HttpRequest.HttpMethod.GET,
				"http://api.market.example:8080/shop/admin/create_chat_room",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
						try {
							JSONObject response = new JSONObject(responseInfo.result);
							LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
							// The room id must be assigned before loadConversationRecord and
							// setMessageStatus, because both read curChatRoomId. Nothing happens
							// when state is not "success".
							if (response.getString("state").equals("success")) {
								curChatUserName = response.optString("sellerName");
								titleBarFragment.setTitleLabel(curChatUserName);
								curChatUserHead = response.optString("sellerLogo");
								curChatRoomId = response.optString("roomId");
								LogOut.debug(TAG, "加载聊天历史记录");
								loadConversationRecord();
								LogOut.debug(TAG, "设置消息状态");
								setMessageStatus(0, READ_MSG);
							}
						} catch (JSONException e){
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						apiOnFailure(TAG, getApplicationContext(), 1, msg);
					}
				}
		);
	}

	/**
	 * 已加载的最早一条消息,查询更多历史记录时以其 Message ID 与 Timestamp 作为查询点
	 */
	private AVIMMessage historyFirstMessage;

	@Override
	public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
		try {
			sendClient.open(new AVIMClientCallback() {
				@Override
				public void done(AVIMClient client, AVIMException e) {
					try {
						// If no first page was ever loaded, historyFirstMessage is null and the
						// user is told there is no more history.
						if (e == null && historyFirstMessage == null) {
							Toast.makeText(ConversationActivity.context, "没有更多聊天历史记录了", Toast.LENGTH_SHORT).show();
						} else if (e == null) {
							// Fetches up to limit messages that come before the anchor message,
							// using its id and timestamp.
							conv.queryMessages(historyFirstMessage.getMessageId(), historyFirstMessage.getTimestamp(), limit, new AVIMMessagesQueryCallback() {
								@Override
								public void done(List<AVIMMessage> messageList, AVIMException e) {
									if (e == null) {
										if (messageList != null && messageList.size() > 0) {
											historyFirstMessage = messageList.get(0);
											// Iterating from the end while inserting at index 0
											// keeps chronological order. With 20 older messages
											// they occupy indexes 0–19, and the old first row
											// moves to 20.
											for (int i = messageList.size() - 1; i >= 0; i--) {
												AVIMMessage avimMessage = messageList.get(i);
												JSONObject msgObj = null;
												try {
													msgObj = new JSONObject(avimMessage.getContent());
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
												Conversation con = new Conversation();
												con.setSendDate(avimMessage.getTimestamp());
												con.setContent(msgObj.optString("_lctext"));
												if (!TextUtil.isEmpty(msgObj.optString("_lctext"))) {
													List<NewsType> newsList = getContentFromHtml(msgObj.optString("_lctext"));
													con.setNewsList(newsList);
												}
												con.setType(avimMessage.getFrom().equals(SharePrefer.getLastUsePhone(ConversationActivity.context)) ? 1 : 0);
												conversations.add(0, con);
											}
											viewAdapter.notifyDataSetChanged();
											// Scrolls to the row that was on top before the
											// insert, so the view does not jump to the start of
											// the list.
											dataListView.scrollToPosition(messageList.size());
											// position counts the messages added by paging and
											// grows by each page size.
											position = position + messageList.size();
										} else {
											Toast.makeText(ConversationActivity.context, "没有更多聊天历史记录了", Toast.LENGTH_SHORT).show();
										}
									} else {
										LogOut.debug(TAG, "获取更多聊天历史记录发生异常:" + e.getMessage());
										Toast.makeText(context, "获取更多聊天历史记录失败,请稍候再试", Toast.LENGTH_SHORT).show();
										e.printStackTrace();
									}
								}
							});
						} else {
							// something wrong
							LogOut.debug(TAG, "获取更多聊天历史记录时连接异常" + e.getMessage());
							e.printStackTrace();
						}
						// The refresh indicator is closed as soon as the query has been issued,
						// without waiting for its result callback.
						dataScrollView.endRefreshing();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the destroyed activity stops receiving
		// ChatMessageEvent.
		EventBus.getDefault().unregister(this);
	}

	/* 接收ChatMessageEvent类型的消息发送来的EventBus，并将最新消息显示到界面上  */
	@Subscribe
	public void onEvent(ChatMessageEvent messageEvent) {
		ChatMessage chatMessage = messageEvent.getChatMessage();
		showMessage(chatMessage);
	}

	/**
	 * 根据冲提示管理接收到的消息 把新消息显示到界面上
	 *
	 * @param chatMessage
	 */
	private void showMessage(ChatMessage chatMessage) {
		LogOut.info(TAG, "收到消息:" + chatMessage.getMessage().getContent() + ",来自:" + chatMessage.getMessage().getFrom());
		// Events for other rooms are ignored; only messages whose conversation id equals the open
		// room are appended.
		if (chatMessage.getMessage().getConversationId().equals(curChatRoomId)) {
			JSONObject response = null;
			try {
				response = new JSONObject(chatMessage.getMessage().getContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both branches build the same Conversation, with type decided by the sender, so own
			// and incoming messages are added the same way.
			if (chatMessage.getMessage().getFrom().equals(SharePrefer.getLastUsePhone(context))) {
				Conversation con = new Conversation();
				con.setSendDate(chatMessage.getMessage().getTimestamp());
				con.setContent(response.optString("_lctext"));
				con.setType(chatMessage.getMessage().getFrom().equals(SharePrefer.getLastUsePhone(context)) ? 1 : 0);
				if (!TextUtil.isEmpty(response.optString("_lctext"))) {
					List<NewsType> newsList = getContentFromHtml(response.optString("_lctext"));
					con.setNewsList(newsList);
				}
				conversations.add(con);
			} else {
				Conversation con = new Conversation();
				con.setContent(response.optString("_lctext"));
				con.setSendDate(chatMessage.getMessage().getTimestamp());
				if (!TextUtil.isEmpty(response.optString("_lctext"))) {
					List<NewsType> newsList = getContentFromHtml(response.optString("_lctext"));
					con.setNewsList(newsList);
				}
				con.setType(chatMessage.getMessage().getFrom().equals(SharePrefer.getLastUsePhone(this)) ? 1 : 0);
				conversations.add(con);
			}
			viewAdapter.notifyDataSetChanged();
			dataListView.scrollToPosition(conversations.size() - 1);
		}
	}

	@OnClick(R.id.openPhotoButton)
	private void openPhotoButtonOnClick(View view) {
		// Toggles the image panel; isShown is false when any ancestor is hidden as well.
		if (imageChooseView.isShown()){
			imageChooseView.setVisibility(View.GONE);
		} else {
			imageChooseView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 从相册获取
	 *
	 * @param view
	 */
	@OnClick(R.id.fromAlbumButton)
	private void fromAlbumButtonOnClick(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// ActivityNotFoundException is swallowed, so with no gallery app the tap does nothing.
			startActivityForResult(intent, PHOTO_FROM_ALBUM);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 从相机获取
	 *
	 * @param view
	 */
	@OnClick(R.id.fromCameraButton)
	private void fromCameraButton(View view) {
		// The camera writes to a timestamp-named file in the app store directory, which is created
		// first if missing. Without mounted external storage a dialog is shown instead.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = DateUtility.getToday("yyyyMMddHHmmss") + ".jpg";
			//检查SD卡上是否有此照片目录,如果没有则创建
			File ph = new File(AppConfig.FILE_STORE_BASE_PATH);
			if (!ph.exists() && !ph.isDirectory()) {
				ph.mkdirs();
			}
			imageURI = Uri.fromFile(new File(AppConfig.FILE_STORE_BASE_PATH, fileName));
			// The path is persisted because onActivityResult reads it back from SharePrefer rather
			// than from the imageURI field.
			SharePrefer.setImageUri(this, imageURI.getPath());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, PHOTO_FROM_CAMERA);
		} else {
			showMsgDialog("SD卡不可用,无法保存照片!", this);
		}
	}

	@OnClick(R.id.choosePhotoButton)
	private void choosePhotoButtonOnClick(View view) {
		File ph = new File(AppConfig.FILE_STORE_BASE_PATH);
		if (!ph.exists()) {
			LogOut.info(TAG, "创建用户相册目录!");
			FileUtility.createPath(ph.getAbsolutePath());
		}
		LogOut.info(TAG, "用户相册目录:" + userAlbumPath);
		if (photoChooseBar.isShown()) {
			closePhotoChooseLayer();
		} else {
			showPhotoChooseLayer();
		}
	}

	@OnClick(R.id.cancelButton)
	private void cancelButtonOnClick(View view) {
		closePhotoChooseLayer();
	}

	private void closePhotoChooseLayer() {
		Animation reduceAnim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
		photoChooseBar.setAnimation(reduceAnim);
		photoChooseBar.setVisibility(View.GONE);
	}

	private void showPhotoChooseLayer() {
		//打开动画
		Animation reduceAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		photoChooseBar.setAnimation(reduceAnim);
		photoChooseBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		closePhotoChooseLayer();
		LogOut.info(TAG, "有照片返回");
		// Only a RESULT_OK result is handled; the choose panel is closed first in every case.
		if (resultCode != NONE) {
			if (resultCode == RESULT_OK) {
				if (requestCode == PHOTO_FROM_CAMERA) {
					String photoPath = SharePrefer.getImageUri(this);
					// photoMap is keyed by local path, so the same camera file cannot be added
					// twice.
					if (photoMap.containsKey(photoPath)) {
						LogOut.info(TAG, "拍照取得的照片路径:" + photoPath);
						Toast.makeText(context, "这张照片已经选择过了", Toast.LENGTH_SHORT).show();
						return;
					}
					// Compresses the image in place to PHOTO_COMPRESS_HEIGHT before it is shown or
					// uploaded.
					ImageUtility.compressImage(photoPath, PHOTO_COMPRESS_HEIGHT);

					Photo photo = new Photo();
					photo.setPhotoPath(photoPath);

					photoMap.put(photoPath, photo);

					addPhotoToView(photo);
				}
				if (requestCode == PHOTO_FROM_ALBUM || requestCode == PHOTO_BACK_RESOULT) {
					if (data != null && !"".equals(data)) {
						Uri photoURI = data.getData();
						String img_path = photoURI.getPath();
						// A picker URI whose path lacks ".jpg" is resolved through MediaStore to
						// the real file path in the DATA column.
						if (img_path.indexOf(".jpg") == -1) {
							String[] proj = {MediaStore.Images.Media.DATA};
							//好像是android多媒体数据库的封装接口
							Cursor actualimagecursor = managedQuery(photoURI, proj, null, null, null);
							//获得用户选择的图片的索引值
							int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							//将光标移至开头
							actualimagecursor.moveToFirst();
							//获取图片的完整路径
							img_path = actualimagecursor.getString(actual_image_column_index);
						}
						LogOut.info(TAG, "相册照片源路径:" + img_path);
						File file = new File(img_path);
						// The copy is named by the MD5 of the source file name plus ".jpg". Two
						// picks of a file with the same name therefore map to the same target
						// path, and the second is rejected as a duplicate.
						String newFileName = MD5Utility.getMD5(file.getName().getBytes()) + ".jpg";
						File objFile = new File(AppConfig.FILE_STORE_BASE_PATH + newFileName);

						if (photoMap.containsKey(objFile.getPath())) {
							LogOut.info(TAG, "从相册选择的照片路径:" + objFile.getPath());
							Toast.makeText(context, "这张照片已经选择过了", Toast.LENGTH_SHORT).show();
						} else {
							// The original is copied into the app store directory and only the
							// copy is compressed, so the user's gallery file is left unchanged.
							FileUtility.copyFile(file, objFile); //复制源图片到用户相册
							//压缩图片
							ImageUtility.compressImage(objFile.getPath(), PHOTO_COMPRESS_HEIGHT);
							Photo photo = new Photo();
							photo.setPhotoPath(objFile.getPath());
							photoMap.put(objFile.getPath(), photo);
							//UI添加照片
							addPhotoToView(photo);
						}
					}
				}
			}
		}
	}

	/**
	 * when photo add to chooese bar then ad it to product photo tab panel
	 *
	 * @param photo
	 */
	private void addPhotoToView(final Photo photo) {
		//布局填充器
		final View photoView = LayoutInflater.from(this).inflate(R.layout.ic_photo_item_2, null);
		// Each picked photo gets a grid tile with a thumbnail, an upload-done flag and a send
		// checkbox, wired to photoMap, sendPhotoMap and the upload.
		final ImageView photoImageView = (ImageView) photoView.findViewById(R.id.photoImageView);
		//设置显示大小
		float singlePhotoViewWidth = Math.round((screenWidth - 10) / 3) - 20;
		photoImageView.getLayoutParams().height = (int) singlePhotoViewWidth;
		photoImageView.getLayoutParams().width = (int) singlePhotoViewWidth;

		//设置图片显示
		if (photo.getPhotoPath() == null) {
			LogOut.debug(TAG, "照片:http://img.market.example" + photo.getPhotoUrl());
			BaseApplication.getInstance().bitmapUtils.display(photoImageView, "http://img.market.example" + photo.getPhotoUrl());
		} else {
			BaseApplication.getInstance().bitmapUtils.display(photoImageView, photo.getPhotoPath());
		}
		//长按事件,删除
		photoImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// The map key matches the one used when the photo was added: the URL for
				// remote-only photos, otherwise the local path.
				if (photo.getPhotoPath() == null) {
					photoMap.remove(photo.getPhotoUrl());
				} else {
					photoMap.remove(photo.getPhotoPath());
				}
				((CheckBox) photoView.findViewById(R.id.imageCheckBox)).setChecked(false);
				photoGridView.removeView(photoView);
				LogOut.info(TAG, "照片MAP size:" + photoMap.size());
				// Removing a photo below the limit of three makes the choose button available
				// again.
				if (photoMap.size() < 3) {
					choosePhotoButton.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		//单击事件,大图浏览
		photoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				if (photo.getPhotoPath() == null) {
					bundle.putString("photo_url", "http://img.market.example" + photo.getPhotoUrl());
				} else {
					bundle.putString("photo_url", photo.getPhotoPath());
				}
				bundle.putBoolean("is_show_title_bar", true);
				jumpActivity(ConversationActivity.context, SinglerPhotoBrowseActivity.class, bundle);
			}
		});
		TextView upFinishFlag = (TextView) photoView.findViewById(R.id.upFinishFlag);
		// The flag is tagged with the local path so the upload callback can find this tile through
		// findViewWithTag.
		upFinishFlag.setTag(photo.getPhotoPath());
		CheckBox imageCheckBox = (CheckBox)photoView.findViewById(R.id.imageCheckBox);
		imageCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// sendPhotoMap is keyed by local path, like photoMap, and the button label
					// shows its current size.
					sendPhotoMap.put(photo.getPhotoPath(), photo);
				} else {
					sendPhotoMap.remove(photo.getPhotoPath());
				}
				sendPhotoButton.setText("发送("+sendPhotoMap.size()+")");
				LogOut.debug(TAG, "待发送照片数量:" + sendPhotoMap.size());
			}
		});

		//添加照片到photoGridView容器
		photoGridView.addView(photoView);

		// At three photos the choose button is hidden and the panel closed, which limits a message
		// to three photos.
		if (photoMap.size() == 3) {
			choosePhotoButton.setVisibility(View.INVISIBLE);
			closePhotoChooseLayer();
		}

		// The upload starts as soon as the tile is added, so it usually finishes before the user
		// taps send.
		if (!photo.isUpOk()) {
			uploadPhoto(photo.getPhotoPath());
		}
	}

	/**
	 * 上传照片,成功后记录照片地址并显示上传完成标记
	 *
	 * @param photoPath
	 */
	private void uploadPhoto(final String photoPath) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("file", new File(photoPath));
		//上传超时时间设置为50秒
		BaseApplication.getInstance().httpUtils.configTimeout(50000);
		BaseApplication.getInstance().httpUtils.send(
				HttpRequest.HttpMethod.POST,
				"http://api.market.example:8080/pub/fileupload",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogOut.info(TAG, "正在上传照片:" + photoPath);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String rst = responseInfo.result;
						LogOut.info(TAG, "照片上传返回:" + rst);
						try {
							JSONObject jsb = new JSONObject(rst);
							if (jsb.getString("state").equals("success")) {
								// The photo is looked up again by path because the user may have
								// long-pressed it away during the upload; a missing entry means
								// the result is dropped.
								Photo photo = photoMap.get(photoPath);
								//照片可能在上传期间已被删除
								if (photo != null) {
									// The returned relative URL is what sendPhotoButtonOnClick
									// appends to the image host, and upOk lets
									// checkPhotoUploadFinish pass.
									photo.setPhotoUrl(jsb.optString("url"));
									photo.setUpOk(true);
									TextView upFinishFlag = (TextView) photoGridView.findViewWithTag(photoPath);
									upFinishFlag.setVisibility(View.VISIBLE);
								}
								LogOut.info(TAG, "照片:" + photoPath + ",上传完成");
							} else {
								LogOut.info(TAG, "照片:" + photoPath + ",上传失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						LogOut.info(TAG, "照片:" + photoPath + ",上传失败");
					}
				}
		);
	}

	/**
	 * Returns true when at least one photo in photoMap, checked or not, is still not uploaded, and
	 * starts its upload again. It returns false for an empty map.
	 */
	private boolean checkPhotoUploadFinish() {
		boolean existNoUpd = false;
		Iterator<Photo> iterator = photoMap.values().iterator();
		while (iterator.hasNext()) {
			Photo photo = iterator.next();
			if (!photo.isUpOk()) {
				existNoUpd = true;
				uploadPhoto(photo.getPhotoPath());
			}
		}
		return existNoUpd;
	}

	/**
	 * Renders the shared conversation list. View type 1 uses the "me" bubble layout and any other
	 * type uses the other party's layout, and each row's body is rebuilt from its NewsType pieces.
	 */
	class ViewAdapter extends RecyclerView.Adapter<ViewAdapter.ConversationViewHolder> {

		private final String TAG = ViewAdapter.class.getSimpleName();
		private List<Conversation> list;

		public ViewAdapter(List<Conversation> list) {
			this.list = list;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type is the Conversation type: 1 for this user's messages and 0 for the
			// other party's.
			return list.get(position).getType();
		}

		@Override
		public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			LogOut.debug(TAG, "onCreateViewHolder, i: " + i);
			View view;
			if (i == 1) { //向ViewHolder设置根View
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ic_chat_me_msg_frame, null);
			} else {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ic_chat_he_msg_frame, null);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
			return new ConversationViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ConversationViewHolder holder, int i) {
			try {
				Conversation conversation = list.get(i);
				// Own rows show the stored user head image and the label "我"; other rows show the
				// chat partner's head and name from the room data, with the app icon when no head
				// is set.
				if (conversation.getType() == 1) {
					if (TextUtil.isEmpty(SharePrefer.getUserHeadImg(context))) {
						holder.userHeadImageView.setImageDrawable(getResources().getDrawable(R.mipmap.app_icon));
					} else {
						BaseApplication.getInstance().bitmapUtils.display(holder.userHeadImageView, "http://img.market.example" + SharePrefer.getUserHeadImg(context));
					}
					holder.userNameTextView.setText("我");
				} else {
					if (TextUtil.isEmpty(curChatUserHead)) {
						holder.userHeadImageView.setImageDrawable(getResources().getDrawable(R.mipmap.app_icon));
					} else {
						BaseApplication.getInstance().bitmapUtils.display(holder.userHeadImageView, "http://img.market.example" + curChatUserHead);
					}
					holder.userNameTextView.setText(curChatUserName);
				}
				String sendDate = DateUtility.getDateFormatForUnixTimestamp(conversation.getSendDate(), "yyyy-MM-dd HH:mm:ss");
				holder.sendDateTextView.setText(sendDate);
				// Rows are recycled, so the body container is cleared before the pieces of this
				// message are added.
				holder.msgContentView.removeAllViews();
				if (conversation.getNewsList() != null && conversation.getNewsList().size() > 0) {
					for (final NewsType newsType : conversation.getNewsList()) {
						if (newsType.getType() == 0) {
							if (newsType.getContent().indexOf("http://") >= 0) {
								ImageView imageView = new ImageView(context);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 5, 0, 5);
								imageView.setLayoutParams(lp);
								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Bundle bundle =  new Bundle();
										bundle.putString("photo_url" , newsType.getContent());
										jumpActivity(context, SinglerPhotoBrowseActivity.class, bundle);
									}
								});
								//显示消息发送的图片
								if(newsType.getContent().indexOf("img.legacy.example:8099") >=0){
									newsType.setContent(newsType.getContent().replace("img.legacy.example:8099", "img.market.example"));
								}
								BaseApplication.getInstance().bitmapUtils.display(
										imageView,
										newsType.getContent(),
										new BitmapLoadCallBack<ImageView>() {
											@Override
											public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
												container.setImageBitmap(bitmap);
											}
											@Override
											public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
												LogOut.debug(TAG, "加载消息图片失败:" + newsType.getContent());
												// A failed image load shows the pic_load_fail
												// placeholder instead of an empty view.
												container.setImageResource(R.mipmap.pic_load_fail);
											}
										}
								);
								holder.msgContentView.addView(imageView);
							}
						} else {
							TextView wordTextView = new TextView(context);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 5, 0, 5);
							wordTextView.setLayoutParams(lp);
							wordTextView.setTextColor(getResources().getColor(R.color.gray_100));
							wordTextView.setTextSize(14);
							// Text pieces may hold HTML such as <p>, so they are passed through
							// Html.fromHtml rather than set as plain text.
							wordTextView.setText(Html.fromHtml(newsType.getContent()));
							holder.msgContentView.addView(wordTextView);
						}
					}
				} else {
					// Messages without parsed pieces, such as an empty "_lctext", fall back to
					// rendering the raw content as HTML.
					TextView wordTextView = new TextView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 5, 0, 5);
					wordTextView.setLayoutParams(lp);
					wordTextView.setTextColor(getResources().getColor(R.color.gray_100));
					wordTextView.setTextSize(14);
					wordTextView.setText(Html.fromHtml(conversation.getContent()));
					holder.msgContentView.addView(wordTextView);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		/**
		 * Holds the four views both bubble layouts must provide under the same ids, so either
		 * layout can be bound by onBindViewHolder.
		 */
		class ConversationViewHolder extends RecyclerView.ViewHolder {
			public ImageView userHeadImageView;//用户头像
			public TextView userNameTextView; //用户名
			public TextView sendDateTextView; //发送时间
			public LinearLayout msgContentView;  //消息内容
			public ConversationViewHolder(View itemView) {
				super(itemView);
				userHeadImageView = (ImageView)itemView.findViewById(R.id.userHeadImageView);
				userNameTextView = (TextView)itemView.findViewById(R.id.userNameTextView);
				sendDateTextView = (TextView)itemView.findViewById(R.id.sendDateTextView);
				msgContentView = (LinearLayout)itemView.findViewById(R.id.msgContentView);
			}
		}
	}

}
