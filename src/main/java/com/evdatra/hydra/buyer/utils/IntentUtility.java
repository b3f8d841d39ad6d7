/*
 * Builds ready-made Intents for common system actions such as picking images, the camera, the
 * dialer, the browser, maps, contacts, mail, SMS and MMS, package removal and audio playback. None
 * of them is started here; each static method only fills in the action, data URI, MIME type or
 * extras and returns the Intent. The methods share no state and never call each other. String
 * arguments are joined straight into URIs, so callers must pass values already in a form the
 * target scheme accepts.
 */
package com.evdatra.hydra.buyer.utils;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intent用法
 *
 */
public class IntentUtility {
	
	/**
	 * 从气泡（或图库）获取图片
	 * content://media/external/images/media/20
	 * 必须要这样使用intent.setType("image/*");
	 */
	public static Intent invokeGallery(){
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);  
		 getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
		 getAlbum.setType("image/*"); 
		 getAlbum.putExtra("return-data",true);
		 return getAlbum;
	}

	/**
	 * 调用系统的拍照功能
	 */
	public static Intent invokeCamera(){
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 return intent;
	}
	
	/**
	 * 拨打电话(不用权限)
	 */
	public static Intent invokeCallDialog(String phoneNum){
		// ACTION_DIAL only fills the number into the dialer and leaves the call to the user, so no
		// CALL_PHONE permission is needed.
		Uri uri = Uri.parse("tel:"+phoneNum);   
		Intent addintent = new Intent(Intent.ACTION_DIAL, uri);
		return addintent;
	}
	
	/**
	 * 拨打电话(需要权限)
	 */
	public static Intent invokeCall(String phoneNum){
		Uri uri = Uri.parse("tel:"+phoneNum);   
		// ACTION_CALL places the call at once, so the calling app must hold the CALL_PHONE
		// permission.
		Intent addintent = new Intent(Intent.ACTION_CALL, uri);   
		return addintent;
	}
	
	/**
	 * Google本地搜索
	 */
	public static Intent invokeGoogleSearch(String search){
		 Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		 intent.putExtra(SearchManager.QUERY, search); // query contains search string
		 return intent;
	}
	
	/**
	 * 访问网页  http://www.baidu.com
	 */
	public static Intent invokeWeb(String url){
		Uri uri = Uri.parse(url);   
		Intent addintent = new Intent(Intent.ACTION_VIEW, uri);			
		return addintent;
	}
	
	/**
	 * 地图,参数例如 35.681601,139.725967
	 */
	public static Intent invokeGoogleMap(String coordinate){
		// For example, "35.681601,139.725967" becomes the URI "geo:35.681601,139.725967", latitude
		// first.
		Uri uri = Uri.parse("geo:"+coordinate);   
		return new Intent(Intent.ACTION_VIEW, uri); 
	}
	
	/**
	 * 向联系人添加一个新记录，包括电话，电子邮件
	 */
	public static Intent invokeAddContact(String name,String phoneNum,String email){
		Intent addIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		addIntent.setType("vnd.android.cursor.item/person");
		addIntent.putExtra("name", name);
		addIntent.putExtra("phone", phoneNum);
		// 电话类型
		addIntent.putExtra("phone_type", 2);
		addIntent.putExtra("email", email); 
		// 邮件类型
		addIntent.putExtra("email_type", 2);
		return addIntent;
	}
	
	/**
	 * 调用其它包的任意Activity，需要包名和类名
	 */
	public static Intent invokeOtherApp(String pkg , String cls){
		 // The explicit ComponentName picks the exact activity by package and class, so the action
		 // set after it plays no part in choosing the target.
		 Intent intent = new Intent();
		 ComponentName cn = new ComponentName(pkg, cls);
		 		 
		 intent.setComponent(cn); 
		 intent.setAction(Intent.ACTION_MAIN);
		 return intent;
	}
	
	
	/**
	 * 选择联系人
	 */
	public static Intent invokeContactList(){
		Uri uri = Uri.parse("content://contacts/people");
		Intent contactlisting = new Intent(Intent.ACTION_PICK, uri);
		return contactlisting;
	}
	
	/**
	 * 录制声音
	 */
	public static Intent invokeRecordSound(){
		return new Intent("android.provider.MediaStore.RECORD_SOUND");
	}
	
	/**
	 * 发送Mail
	 */
	public static Intent invokeMailTo(String emadr){
		Uri uri = Uri.parse("mailto:"+emadr);   
		Intent addintent = new Intent(Intent.ACTION_SENDTO, uri);			
		return addintent;
	}
	
	/**
	 * 添加插入package
	 */
	public static Intent invokeAddPackage(String packageName){
		// Uri.fromParts builds an opaque URI, so a name like "com.example.app" gives
		// "package:com.example.app".
		Uri installUri = Uri.fromParts("package", packageName, null);
		return new Intent(Intent.ACTION_PACKAGE_ADDED, installUri); 	
	}
	
	/**
	 * 删除package
	 */
	public static Intent invokeDeletePackage(String packageName){
		Uri installUri = Uri.fromParts("package", packageName, null);
		return new Intent(Intent.ACTION_DELETE, installUri);   	
	}
	
	/**
	 * 打开媒体文件  player
	 */
	public static Intent invokeMediaFile(String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://"+path);
		intent.setDataAndType(uri, "audio/mp3");
		return intent;
	}
	
	/**
	 * 调用发信息功能  sendNum: 发给谁
	 * smsBody: 信息内容
	 */
	public static Intent invokeSendSMS(String sendNum,String smsBody){
		// "smsto:" plus the number opens a message composer for that recipient, and the body goes
		// in the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:"+sendNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		return intent;
	}
	
	/**
	 *调用发彩信功能
	 */
	public static Intent invokeSendMMS(String sendNum,String text,String media){
		Uri mmsUri = Uri.parse("mmsto:"+sendNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, mmsUri);
		intent.putExtra("sms_body", text);
		// media must be a parseable URI string; it is attached as EXTRA_STREAM beside the text.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(media));
		return intent;
	}
}
