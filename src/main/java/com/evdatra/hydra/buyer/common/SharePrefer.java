/*
 * Keeps the buyer app's small persistent settings and session values in one private
 * SharedPreferences file. Each key has a static setter and getter, and a few methods clear groups
 * of keys at once. Every method opens the file by the same name with MODE_PRIVATE, so all callers
 * share one key space and a value written by any method is visible to all the others. Writes go
 * through an Editor and end with commit(), so a getter called right after a setter sees the new
 * value. Missing keys read back as an empty string, as false, or as 0 for the store id.
 */
package com.evdatra.hydra.buyer.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evdatra.hydra.buyer.alipay.Base64;

public class SharePrefer {
	
	/**
	 * Name of the one preferences file every method here opens. Renaming it would make the getters
	 * read a new, empty file, and previously saved values would no longer be found.
	 */
	private static final String SHARED_PER_FILE = "TRIANGULUM_SHARED_PREFERENCES";
    /**
     * These strings are the key names stored on disk. Changing one leaves the value saved under
     * the old name behind, and the getter then returns its default.
     */
    private static final String TOKEN = "token";
	private static final String IS_READ_GUIDE = "is_read_guide";
	private static final String IS_INITED = "is_inited";
	/**
	 * LAST_USE_PHONE and USER_PHONE both receive the same number from setUserPhone, but they are
	 * cleared by different methods: clearUserLogin removes USER_PHONE and clearUserWeiXinLoginInfo
	 * removes LAST_USE_PHONE.
	 */
	private static final String LAST_USE_PHONE = "last_use_phone";
	private static final String USER_PHONE = "user_phone";
	private static final String DEVICE_TOKEN = "deviceToken";
	private static final String USER_NAME = "user_name";
	private static final String USER_CONTACT_NAME = "user_contact_name";
    private static final String USER_HEAD_IMG = "user_head_img";

    private static final String CITY_ID = "city_id";
	private static final String CITY_NAME = "city_name";
	private static final String CITY_LNG = "city_lng";
	private static final String CITY_LAT = "city_lat";
	private static final String CITY_PINYIN = "city_pinyin";
	private static final String WEI_XIN_USER_INFO_JSON = "weixin_user_json";
	private static final String WEI_XIN_USER_NICKNAME = "wei_xin_user_nickname";
	private static final String WEI_XIN_USER_HEAD_ICON = "wei_xin_user_headicon";
	private static final String USER_WEIXIN_ACCOUNT = "user_weixin_account";
	private static final String USER_WEIXIN_HEAD_URL = "user_weixin_head_url";
	private static final String USER_WEIXIN_NICKNAME = "user_weixin_nickname";
	private static final String IS_JUMPED_SWITCH_CITY = "is_jumped_switch_city";
	private static final String IS_SKIP_PHONE_INPUT = "is_skip_phone_input";
	private static final String I_KNOW = "i_know";

	private static final String PLATFORM_CHAT_ROOM_ID = "platform_chat_room_id";

	private static final String USER_ID = "user_id";

	private static final String ROOT_USER_ID = "root_user_id";

	/**
	 * Holds the password in its Base64-encoded form, written by setPassword and decoded again in
	 * getPassword.
	 */
	private static final String USER_PASSWORD = "pwd";

	private static final String APP_IS_EXIT = "app_is_exit";
	
	/**
	 * Public, unlike the other keys, so other classes can refer to this key name directly.
	 */
	public static final String IMGURI = "imguri";
	private static final String STORE_ID = "store_id";

	public static void setGuideReadState(Context context, boolean isRead) {
		// Looks the file up by name on every call. Within one process the platform hands back the
		// same SharedPreferences instance for the same name, so repeated lookups share cached
		// state.
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putBoolean(IS_READ_GUIDE, isRead);
		// commit() writes synchronously, so the flag is already saved to disk when this method
		// returns.
		editor.commit();
	}
	
	public static boolean getGudieReadState(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// False until setGuideReadState(true) has been called, so a fresh install reads as guide
		// not yet read.
		boolean data = pres.getBoolean(IS_READ_GUIDE, false);
		return data;
	}
	
	
	public static void setAppInitState(Context context, boolean initState) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putBoolean(IS_INITED, initState);
		editor.commit();
	}
	
	public static boolean getAppInitState(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		boolean data = pres.getBoolean(IS_INITED, false);
		return data;
	}
	
	
	public static void setUserPhone(Context context, String phone) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// Both keys are written in one commit. For example, setUserPhone(ctx, "138") makes
		// getLastUsePhone return "138", and it still returns "138" after clearUserLogin, because
		// that method removes only USER_PHONE.
		editor.putString(LAST_USE_PHONE, phone);
		editor.putString(USER_PHONE, phone);
		editor.commit();
	}
	
	public static String getLastUsePhone(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// Returns an empty string when no phone was ever saved or after clearUserWeiXinLoginInfo
		// removed it.
		String data = pres.getString(LAST_USE_PHONE, "");
		return data;
	}
	
	public static void setDeviceToken(Context context, String deviceToken) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// Editor.putString treats a null value like remove, so passing null here makes
		// getDeviceToken return an empty string afterwards.
		editor.putString(DEVICE_TOKEN, deviceToken);
		editor.commit();
	}
	
	public static String getDeviceToken(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(DEVICE_TOKEN, "");
		return data;
	}	
	
	public static void setUserName(Context context, String userName) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putString(USER_NAME, userName);
		editor.commit();
	}
	
	
	public static String getUserName(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(USER_NAME, "");
		return data;
	}
	
	public static void setUserContactName(Context context, String userName) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// Stored apart from USER_NAME. Both are removed by clearUserLogin.
		editor.putString(USER_CONTACT_NAME, userName);
		editor.commit();
	}
	
	
	public static String getUserContactName(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(USER_CONTACT_NAME, "");
		return data;
	}
	
	public static void setCity(Context context, String cityId, String cityName, String lng, String lat, String cityPinyin) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// All five city values are applied together in one commit, and clearCity removes the same
		// five keys, so the city fields are set and cleared as a group.
		editor.putString(CITY_ID, cityId);
		editor.putString(CITY_NAME, cityName);
		// Longitude and latitude are kept as the strings passed in. Callers that need numbers must
		// parse them themselves.
		editor.putString(CITY_LNG, lng);
		editor.putString(CITY_LAT, lat);
		editor.putString(CITY_PINYIN, cityPinyin);
		editor.commit();
	}
	
	public static String getCityId(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(CITY_ID, "");
		return data;
	}
	
	public static String getCityName(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(CITY_NAME, "");
		return data;
	}

    public static String getUserHeadImg(Context context) {
        SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
        String data = pres.getString(USER_HEAD_IMG, "");
        return data;
    }

    public static void setUserHeadImg(Context context, String headImgUrl) {
        SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
        Editor editor = pres.edit();
        editor.putString(USER_HEAD_IMG, headImgUrl);
        editor.commit();
    }

	public static String getCityLng(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// Returns an empty string when no city is saved, so any numeric parse of the result must
		// handle that case.
		String data = pres.getString(CITY_LNG, "");
		return data;
	}
	
	public static String getCityLat(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(CITY_LAT, "");
		return data;
	}
	
	public static String getCityPinyin(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(CITY_PINYIN, "");
		return data;
	}
	
	/**
	 * 设置微信用户信息
	 * @param context    所属环境
	 * @param jsonString 微信用户信息
	 */
	public static void setUserWeiXinInfo(Context context, String jsonString, String nickName, String headIcon) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// The raw JSON, nickname and head icon are written together, and clearUserWeiXinLoginInfo
		// removes these same three keys.
		editor.putString(WEI_XIN_USER_INFO_JSON, jsonString);
		editor.putString(WEI_XIN_USER_NICKNAME, nickName);
		editor.putString(WEI_XIN_USER_HEAD_ICON, headIcon);
		editor.commit();
	}
	
	/**
	 * 获取微信用户昵称
	 * @param context    所属环境
	 */
	public static String getUserWeiXinNickName(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(WEI_XIN_USER_NICKNAME, "");
		return data;
	}
	
	/**
	 * 获取微信用户头像
	 * @param context    所属环境
	 */
	public static String getUserWeiXinHeadIcon(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(WEI_XIN_USER_HEAD_ICON, "");
		return data;
	}
	
	/**
	 * 注销微信登录信息
	 * @param context
	 */
	public static void clearUserWeiXinLoginInfo(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.remove(WEI_XIN_USER_INFO_JSON);
		editor.remove(WEI_XIN_USER_NICKNAME);
		editor.remove(WEI_XIN_USER_HEAD_ICON);
		// Also drops the last used phone, which clearUserLogin leaves in place.
		editor.remove(LAST_USE_PHONE);
		editor.commit();
	}
	
	/**
	 * 清除城市相关信息
	 * @param context
	 */
	public static void clearCity(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.remove(CITY_ID);
		editor.remove(CITY_NAME);
		editor.remove(CITY_LAT);
		editor.remove(CITY_LNG);
		editor.remove(CITY_PINYIN);
		editor.commit();
	}
	
	/**
	 * 设置是否跳转过城市选择
	 * @param context
	 * @param isJumped
	 */
	public static void setIsJumpedSwitchCity(Context context, boolean isJumped) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// Saved as a plain boolean. Until it is set, getIsJumpedSwitchCity reads false, so a first
		// launch counts as not yet jumped.
		editor.putBoolean(IS_JUMPED_SWITCH_CITY, isJumped);
		editor.commit();
	}
	
	/**
	 * 获取是否跳转过城市选择
	 * @param context
	 */
	public static boolean getIsJumpedSwitchCity(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		boolean data = pres.getBoolean(IS_JUMPED_SWITCH_CITY, false);
		return data;
	}
	
	/**
	 * 设置是否要跳转填写用户电话
	 * @param context
	 */
	public static void setIsSkipPhoneInput(Context context, boolean isSkip) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putBoolean(IS_SKIP_PHONE_INPUT, isSkip);
		editor.commit();
	}
	
	/**
	 * 获取是否要跳转填写用户电话
	 * @param context
	 */
	public static boolean getIsSkipPhoneInput(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// Reads false when the flag was never written.
		boolean data = pres.getBoolean(IS_SKIP_PHONE_INPUT, false);
		return data;
	}
	
	public static void setiKnow(Context context, boolean iKnow) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putBoolean(I_KNOW, iKnow);
		editor.commit();
	}
	
	public static boolean getiKnow(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		boolean data = pres.getBoolean(I_KNOW, false);
		return data;
	}

    public static void setToken(Context context, String token) {
        SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
        Editor editor = pres.edit();
        // No clear method here removes TOKEN. Only a later setToken call changes it, and
        // setToken(null) removes it.
        editor.putString(TOKEN, token);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
        String data = pres.getString(TOKEN, "");
        return data;
    }

	public static void setPlatformChatRoomId(Context context, String platformChatRoomId) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putString(PLATFORM_CHAT_ROOM_ID, platformChatRoomId);
		editor.commit();
	}

	public static String getPlatformChatRoomId(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// Returns an empty string when unset. clearUserLogin removes this key.
		String data = pres.getString(PLATFORM_CHAT_ROOM_ID, "");
		return data;
	}

	public static void setUserId(Context context, String userId) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putString(USER_ID, userId);
		editor.commit();
	}

	public static String getUserId(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(USER_ID, "");
		return data;
	}

	public static String getRootUserId(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// ROOT_USER_ID is kept separately from USER_ID and survives clearUserLogin, which removes
		// only USER_ID.
		String data = pres.getString(ROOT_USER_ID, "");
		return data;
	}

	public static void setRootUserId(Context context, String userId) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		editor.putString(ROOT_USER_ID, userId);
		editor.commit();
	}

	/**
	 * 清除用户登录相关信息
	 * @param context
	 */
	public static void clearUserLogin(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// Removes phone, user id, names, password, chat room id and device token in one commit.
		// TOKEN, ROOT_USER_ID, LAST_USE_PHONE, USER_HEAD_IMG, the city keys, the store id and the
		// boolean flags are kept.
		editor.remove(USER_PHONE);
		editor.remove(USER_ID);
		editor.remove(USER_NAME);
		editor.remove(USER_PASSWORD);
		editor.remove(USER_CONTACT_NAME);
		editor.remove(PLATFORM_CHAT_ROOM_ID);
		editor.remove(DEVICE_TOKEN);
		editor.commit();
	}

	public static void setPassword(Context context, String password) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// password must not be null, because getBytes() is called on it. The bytes use the
		// platform default charset, and getPassword uses the same charset when it rebuilds the
		// string.
		editor.putString(USER_PASSWORD, Base64.encode(password.getBytes()));
		editor.commit();
	}

	public static String getPassword(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		String data = pres.getString(USER_PASSWORD, "");
		// An empty stored value skips decoding and is returned as it is. For example, before any
		// setPassword call, or after clearUserLogin, the result is an empty string.
		if (!data.isEmpty()) {
			byte[] ds = Base64.decode(data);
			// new String uses the default charset, which matches the getBytes() call in
			// setPassword.
			data = new String(ds);
		}
		return data;
	}

	public static void setAppIsExit(Context context, boolean isExit) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// Saved synchronously like the other flags, so getAppIsExit sees the new value
		// immediately.
		editor.putBoolean(APP_IS_EXIT, isExit);
		editor.commit();
	}

	public static boolean getAppIsExit(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		boolean data = pres.getBoolean(APP_IS_EXIT, false);
		return data;
	}

	public static void setStoreId(Context context, int data) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// Stored with putInt, so the key must be read with getInt. Reading it as another type
		// throws ClassCastException.
		editor.putInt(STORE_ID, data);
		editor.commit();
	}

	public static int getStoreId(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// Returns 0 both when no store id was saved and when 0 was saved, so callers cannot tell
		// those two cases apart.
		int data = pres.getInt(STORE_ID, 0);
		return data;
	}

	public static void setImageUri(Context context, String uri) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		Editor editor = pres.edit();
		// The string is stored exactly as given. No parsing into a Uri happens here.
		editor.putString(IMGURI, uri);
		editor.commit();
	}

	public static String getImageUri(Context context) {
		SharedPreferences pres = context.getSharedPreferences(SHARED_PER_FILE, Context.MODE_PRIVATE);
		// Returns an empty string when no image uri has been saved.
		String data = pres.getString(IMGURI, "");
		return data;
	}

	public static void main(String[] args) {}

}
