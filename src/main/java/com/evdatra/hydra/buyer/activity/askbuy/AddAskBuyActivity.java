/*
 * Lets a buyer create or edit a purchase request: subject, category, price range, expiry date,
 * description and up to three photos. Photos come from the camera or the gallery, are scaled to a
 * height of 720, kept in photoMap, shown in photoGridView and uploaded as soon as they are added.
 * Local photos are keyed by file path and photos loaded for editing by server URL. Save waits
 * until every photo in photoMap is flagged as uploaded, joins their server URLs with "|" and posts
 * them with the form. When the launching intent carries an "id" extra, the existing request is
 * fetched first and fills the form and grid, and save then sends that id so the request is
 * modified rather than created.
 */
package com.evdatra.hydra.buyer.activity.askbuy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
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
import com.evdatra.hydra.buyer.model.Photo;
import com.evdatra.hydra.buyer.pub.SinglerPhotoBrowseActivity;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.evdatra.hydra.buyer.utils.DateUtility;
import com.evdatra.hydra.buyer.utils.FileUtility;
import com.evdatra.hydra.buyer.utils.ImageUtility;
import com.evdatra.hydra.buyer.utils.MD5Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 发布求购页面类
 *
 */
public class AddAskBuyActivity extends BaseActivity {

    /**
     * Tag for every log line here, also passed to apiOnFailure when a request fails.
     */
    private static final String TAG = "AddAskBuyActivity";

    /**
     * Reference to this activity so the anonymous click, long-click and HTTP callbacks can hand it
     * to Toast, SharePrefer and jumpActivity.
     */
    private AddAskBuyActivity context;
    private TitleBarFragment titleBarFragment;

    /**
     * 按钮:上传照片
     */
    @ViewInject(R.id.uploadPhotoButton)
    private Button uploadPhotoButton;
    /**
     * Holds one inflated ic_photo_item view per entry in photoMap; views are added in
     * addPhotoToView and removed by a long press.
     */
    @ViewInject(R.id.photoGridView)
    private GridLayout photoGridView;
    @ViewInject(R.id.saveButton)
    private Button saveButton;

    /**
     * 输入框
     */
    @ViewInject(R.id.askbuySubjectEditText)
    private EditText askbuySubjectEditText;
    @ViewInject(R.id.askbuyCategoryEditText)
    private EditText askbuyCategoryEditText;
    @ViewInject(R.id.minPriceEditText)
    private EditText minPriceEditText;
    @ViewInject(R.id.maxPriceEditText)
    private EditText maxPriceEditText;
    @ViewInject(R.id.outDateEditText)
    private EditText outDateEditText;
    @ViewInject(R.id.contentEditText)
    private EditText contentEditText;

    @ViewInject(R.id.chooseDateButton)
    private TextView chooseDateButton;

    /**
     * Slide-up bar holding the album, camera and cancel buttons; uploadPhotoButton toggles it and
     * onActivityResult always closes it.
     */
    @ViewInject(R.id.photoChooseBar)
    private LinearLayout photoChooseBar;

    //是否拍照后返回
    private final static int PHOTO_FROM_CAMERA = 1;
     //是否从相册选择返回
    private final static int PHOTO_FROM_ALBUM = 2;
    //照片结果返回
    private final static int PHOTO_BACK_RESOULT=3;

    /**
     * Equal to 0, the value of RESULT_CANCELED, so onActivityResult skips a pick or capture the
     * user backed out of.
     */
    private static final int NONE = 0;
    /**
     * File URI the camera is told to write to; its path is also stored through SharePrefer, and
     * onActivityResult reads the path back from there rather than from this field.
     */
    public Uri imageURI;

    //压缩后的图片高度
    private final int PHOTO_COMPRESS_HEIGHT = 720;

    //用户磁盘相册路径
    private String userAlbumPath = "";

    //屏幕宽度
    private int screenWidth = 0;

    //求购ID
    int askBuyId;

    /**
     * Kept as a field so the selector's own result handler can dismiss it.
     */
    private TimeSelector timeSelector;

    //照片Map,key为照片路径
    private HashMap<String, Photo> photoMap = new HashMap<>();

    /**
     * context must be assigned before getAskBuyForEdit runs, because that method reads the token
     * and user id through it; ViewUtils.inject must run before any annotated view is touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_askbuy);
        ViewUtils.inject(this);

        context = this;
        //获取屏幕宽度
        screenWidth = getScreenWidth();

        titleBarFragment = (TitleBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.titleBarFragment);

        //设置字体图标
        chooseDateButton.setTypeface(appFontIconTypeface);

        // askBuyId keeps its default 0 when no "id" extra is present, and 0 means create mode
        // throughout the class; a positive id starts the asynchronous fetch of the existing
        // request.
        Bundle bundle = getIntent().getExtras();
        //获取求购ID
        if (bundle != null && bundle.containsKey("id")) {
            askBuyId = bundle.getInt("id");
            getAskBuyForEdit(askBuyId);
        }

        //如果求购ID大于0,表示当前发布求购是修改已有求购
        if (askBuyId > 0) {
            // The title and button text are chosen here from askBuyId alone, before the fetched
            // data arrives.
            titleBarFragment.setTitleLabel("修改求购");
            saveButton.setText("保存修改");
        } else {
            titleBarFragment.setTitleLabel("发布求购");
        }

        titleBarFragment.showLeftButton();

        //设置字体图标
        uploadPhotoButton.setTypeface(baseFontIconTypeface);
    }

    /**
     * 从相册选择
     *
     * @param v
     */
    @OnClick(R.id.fromAlbumButton)
    private void fromAlbumButtonOnClick(View v) {
        try {
            // Opens a gallery picker over external images; the result arrives in onActivityResult
            // as PHOTO_FROM_ALBUM. With no app able to handle it, the exception is swallowed and
            // the tap does nothing.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PHOTO_FROM_ALBUM);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * 拍照
     *
     * @param v
     */
    @OnClick(R.id.fromCameraButton)
    private void fromCameraButton(View v) {
        // The capture is written under AppConfig.FILE_STORE_BASE_PATH, so without mounted external
        // storage only a message dialog is shown.
        String state = Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            showMsgDialog("SD卡不可用,无法保存照片!", this);
        } else {

            String fileName;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // File name is the current time formatted to the second plus ".jpg", so captures in
            // different seconds go to different files.
            fileName = DateUtility.getToday("yyyyMMddHHmmss") + ".jpg";

            //相片保存目录
            File photoDir = new File(AppConfig.FILE_STORE_BASE_PATH);
            if (!photoDir.exists() && !photoDir.isDirectory()) {
                photoDir.mkdirs();
            }
            imageURI = Uri.fromFile(new File(AppConfig.FILE_STORE_BASE_PATH, fileName));
            // The path is persisted so onActivityResult can recover it from SharePrefer when the
            // camera result comes back.
            SharePrefer.setImageUri(this, imageURI.getPath());

            // With EXTRA_OUTPUT the camera writes the full image to imageURI, which is why the
            // camera branch of onActivityResult ignores the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PHOTO_FROM_CAMERA);
        }
    }

    /**
     * 点击上传照片按钮事件
     *
     * @param v
     */
    @OnClick(R.id.uploadPhotoButton)
    private void uploadPhotoButtonOnClick(View v) {
        // Makes sure the photo store directory exists before either source is offered, since both
        // camera and album copies are written there.
        File ph = new File(AppConfig.FILE_STORE_BASE_PATH);
        if (!ph.exists()) {
            LogOut.info(TAG, "创建用户相册目录!");
            FileUtility.createPath(ph.getAbsolutePath());
        }
        LogOut.info(TAG, "用户相册目录:" + userAlbumPath);
        // One button both opens and closes the chooser bar depending on whether it is currently
        // shown.
        if (photoChooseBar.isShown()) {
            closePhotoChooseLayer();
        } else {
            showPhotoChooseLayer();
        }
    }

    /**
     * 取消点击事件
     *
     * @param v
     */
    @OnClick(R.id.cancelButton)
    private void cancelButtonOnClick(View v) {
        closePhotoChooseLayer();
    }

    /**
     * 点击提交事件
     *
     * @param v
     */
    @OnClick(R.id.saveButton)
    private void saveButtonOnClick(View v) {
        //判断照片是否还没有上传完成
        if (checkPhotoUploadFinish()) {
            // Checks run in this order and stop at the first failure. checkPhotoUploadFinish
            // returns true while any photo lacks a server URL and also restarts those uploads, so
            // pressing save again retries failed uploads. Prices are compared as whole numbers:
            // min 50 and max 30 shows the min-greater-than-max toast.
            Toast.makeText(context, "照片还没有上传完成,请稍等...", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(askbuySubjectEditText.getText().toString())) {
            Toast.makeText(context, "求购主题不能为空.", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(askbuyCategoryEditText.getText().toString())) {
            Toast.makeText(context, "求购分类不能为空.", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(minPriceEditText.getText().toString())) {
            Toast.makeText(context, "最低价格不能为空.", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(maxPriceEditText.getText().toString())) {
            Toast.makeText(context, "最高价格不能为空.", Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(minPriceEditText.getText().toString()) > Integer
                .parseInt(maxPriceEditText.getText().toString())) {
            Toast.makeText(context, "最低价格不能大于最高价格.", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(outDateEditText.getText().toString())) {
            Toast.makeText(context, "过期日期不能为空", Toast.LENGTH_SHORT).show();
        } else {

            String subject = askbuySubjectEditText.getText().toString();
            String category = askbuyCategoryEditText.getText().toString();
            String minPrice = minPriceEditText.getText().toString();
            String maxPrice = maxPriceEditText.getText().toString();
            String outDate = outDateEditText.getText().toString();
            String content = contentEditText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                // An empty description is replaced by a single space so the content parameter is
                // never empty.
                content = " ";
            }
            // Joins the server URLs with "|" and no trailing separator, e.g. a, b, c gives
            // "a|b|c", one photo gives just its URL and no photos give an empty string. Order
            // follows HashMap iteration, not the order shown in the grid.
            StringBuffer photoSB = new StringBuffer();
            Iterator<Photo> iterator = photoMap.values().iterator();
            while (iterator.hasNext()) {
                Photo photo = iterator.next();
                photoSB.append(photo.getPhotoUrl());
                //如果不是最后一个元素，则加入包含分隔符 ”|“
                if (iterator.hasNext()) {
                    photoSB.append("|");
                }
            }

            RequestParams requestParams = new RequestParams();
            // token and uid travel as headers, while userId is repeated as a query parameter
            // alongside the form fields.
            requestParams.addHeader("token", SharePrefer.getToken(context));
            requestParams.addHeader("uid", SharePrefer.getUserId(context));
            requestParams.addQueryStringParameter("userId", SharePrefer.getUserId(context));
            requestParams.addQueryStringParameter("subject", subject);
            requestParams.addQueryStringParameter("goodsCategory", category);
            requestParams.addQueryStringParameter("minPrice", minPrice);
            requestParams.addQueryStringParameter("maxPrice", maxPrice);
            requestParams.addQueryStringParameter("expiredDate", outDate);
            requestParams.addQueryStringParameter("content", content);
            requestParams.addQueryStringParameter("photos", photoSB.toString());

            //如果有askBuyId,则为修改模式
            if (askBuyId > 0) {
                // Sending the id is what turns the same POST into a modification of an existing
                // request.
                requestParams.addQueryStringParameter("id", String.valueOf(askBuyId));
            }

            // Logs the query parameters through BaseApplication before the request is sent.
            BaseApplication.getInstance().outRequestParam("AddAskBuyActivity", requestParams.getQueryStringParams());

            BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://api.shop.example:8080/shop/admin/buying_leads",
                    requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            Toast.makeText(context, "正在提交", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String rst = responseInfo.result;
                            LogOut.info(TAG, "API接口返回:" + rst);
                            try {
                                JSONObject jsb = new JSONObject(rst);
                                // Only a "state" of "success" shows the mode-specific toast and
                                // closes the activity; any other state shows the server's "msg".
                                // Unparsable JSON or a missing key lands in the catch, so the page
                                // stays open with no message.
                                if (jsb.getString("state").equals("success")) {
                                    if (askBuyId > 0) {
                                        Toast.makeText(context, "修改求购成功!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "创建求购成功!", Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(context, jsb.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Transport failures are reported through apiOnFailure from
                            // BaseActivity with the exception code and message.
                            apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                        }
                    });
        }
    }

    /**
     * 关闭照片选择层
     */
    private void closePhotoChooseLayer() {
        // setAnimation attaches the slide animation so it plays while the visibility changes.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
        photoChooseBar.setAnimation(animation);
        photoChooseBar.setVisibility(View.GONE);
    }

    /**
     * 显示照片选择层
     */
    private void showPhotoChooseLayer() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        photoChooseBar.setAnimation(animation);
        photoChooseBar.setVisibility(View.VISIBLE);
    }

    /**
     * 拍照或相册选择返回事件处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser bar is closed first, so it closes on every result, cancelled ones included.
        super.onActivityResult(requestCode, resultCode, data);

        //处理完成后,关闭照片选择层
        closePhotoChooseLayer();

        LogOut.info(TAG, "有照片返回");
        // Only RESULT_OK is processed; a cancelled result changes nothing beyond closing the bar.
        if (resultCode != NONE) {
            if (resultCode == RESULT_OK) {
                if (requestCode == PHOTO_FROM_CAMERA) {
                    // The capture path comes from SharePrefer, where fromCameraButton stored it
                    // before launching the camera.
                    String photoPath = SharePrefer.getImageUri(this);

                    // A path already in photoMap only shows a toast, so the same file is never
                    // added or uploaded twice.
                    if (photoMap.containsKey(photoPath)) {
                        LogOut.info(TAG, "拍照取得的照片路径:" + photoPath);
                        Toast.makeText(context, "这张照片已经选择过了", Toast.LENGTH_SHORT).show();
                    } else {
                        //对相机拍摄的照片进行等比例缩放并保存
                        ImageUtility.compressImage(photoPath, PHOTO_COMPRESS_HEIGHT);

                        // compressImage has just rewritten the captured file in place at height
                        // 720, so the upload sends the scaled file.
                        Photo photo = new Photo();
                        photo.setPhotoPath(photoPath);

                        // The entry must be in photoMap before addPhotoToView, which counts the
                        // map for the three-photo limit, and before the upload finishes, because
                        // its callback looks the photo up by this path.
                        photoMap.put(photoPath, photo);

                        addPhotoToView(photo);
                    }

                }
                // Album picks and PHOTO_BACK_RESOULT share one branch, both reading the picked
                // image from the returned Intent.
                if (requestCode == PHOTO_FROM_ALBUM || requestCode == PHOTO_BACK_RESOULT) {

                    if (data != null && !"".equals(data)) {

                        // A URI whose path already contains ".jpg" is used as a file path
                        // directly; any other URI is resolved through MediaStore to its DATA
                        // column, the image's file path on disk.
                        Uri photoURI = data.getData();
                        String img_path = photoURI.getPath();
                        if (img_path.indexOf(".jpg") == -1) {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor actualimagecursor = managedQuery(photoURI, proj,
                                    null, null, null);
                            int actual_image_column_index = actualimagecursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                            // The query is by one image URI, so the first row holds its path.
                            actualimagecursor.moveToFirst();
                            img_path = actualimagecursor
                                    .getString(actual_image_column_index);
                        }

                        LogOut.info(TAG, "相册照片源路径:" + img_path);
                        // The target name is the MD5 of the source file's name plus ".jpg", so
                        // choosing the same gallery image again gives the same target path and is
                        // caught by the duplicate check below.
                        File file = new File(img_path);

                        //生成新文件名
                        String newFileName = MD5Utility.getMD5(file.getName().getBytes()) + ".jpg";

                        //目标文件
                        File objFile = new File(AppConfig.FILE_STORE_BASE_PATH + newFileName);
                        // The duplicate check uses the target path under the photo store, the same
                        // key the photo is stored under.
                        if (photoMap.containsKey(objFile.getPath())) {
                            LogOut.info(TAG, "从相册选择的照片路径:" + objFile.getPath());
                            Toast.makeText(context, "这张照片已经选择过了", Toast.LENGTH_SHORT).show();
                        } else {

                            //复制文件
                            FileUtility.copyFile(file, objFile);
                            //等比例压缩文件,并更新到objFile
                            ImageUtility.compressImage(objFile.getPath(), PHOTO_COMPRESS_HEIGHT);

                            // The gallery image is first copied and only the copy is compressed,
                            // so the original file is left as it was.
                            Photo photo = new Photo();
                            photo.setPhotoPath(objFile.getPath());
                            photoMap.put(objFile.getPath(), photo);
                            addPhotoToView(photo);
                        }
                    }
                }
            }
        }
    }

    /**
     * 把照片添加到相册布局
     *
     * @param photo 照片
     */
    private void addPhotoToView(final Photo photo) {
        // Tile size is ((screenWidth - 10) / 3) - 20 using integer division, e.g. a width of 1080
        // gives 1070 / 3 = 356, then 336 pixels square.
        final View photoView = LayoutInflater.from(this).inflate(R.layout.ic_photo_item, null);
        ImageView photoImageView = (ImageView) photoView.findViewById(R.id.photoImageView);

        //计算单张图片显示高度与宽度:((屏幕宽度-10)/3) - 20
        float singlePhotoViewWidth = Math.round((screenWidth - 10) / 3) - 20;
        photoImageView.getLayoutParams().height = (int) singlePhotoViewWidth;
        photoImageView.getLayoutParams().width = (int) singlePhotoViewWidth;

        // A null photoPath marks a photo loaded by initEdit; it is displayed from the image host
        // prefix plus its relative URL, while local photos are displayed from their file path.
        if (photo.getPhotoPath() == null) {
            LogOut.debug(TAG, "照片:" + "http://img.shop.example" + photo.getPhotoUrl());
            BaseApplication.getInstance().bitmapUtils.display(photoImageView, "http://img.shop.example" + photo.getPhotoUrl());
        } else {
            BaseApplication.getInstance().bitmapUtils.display(photoImageView, photo.getPhotoPath());
        }

        // Removes the map entry using the same key the photo was stored under, URL for server
        // photos and path for local ones, then removes the tile. Dropping below three photos
        // brings the upload button back.
        photoImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (photo.getPhotoPath() == null) {
                    photoMap.remove(photo.getPhotoUrl());
                } else {
                    photoMap.remove(photo.getPhotoPath());
                }
                photoGridView.removeView(photoView);
                LogOut.info(TAG, "照片MAP size:" + photoMap.size());
                //如果已有照片数小于3,则显示上传照片按钮
                if (photoMap.size() < 3) {
                    uploadPhotoButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // Opens the single-photo viewer with the remote URL or the local path, with the title bar
        // shown.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (photo.getPhotoPath() == null) {
                    bundle.putString("photo_url", "http://img.shop.example" + photo.getPhotoUrl());
                } else {
                    bundle.putString("photo_url", photo.getPhotoPath());
                }
                bundle.putBoolean("is_show_title_bar", true);
                jumpActivity(context, SinglerPhotoBrowseActivity.class, bundle);
            }
        });

        // The flag is tagged with the local path so the upload callback can find it with
        // findViewWithTag; server photos get a null tag and are never looked up, as they are not
        // uploaded.
        TextView upFinishFlag = (TextView) photoView.findViewById(R.id.upFinishFlag);
        upFinishFlag.setTag(photo.getPhotoPath());

        photoGridView.addView(photoView);

        //如果已有照片数等于3,则隐藏上传照片按钮
        if (photoMap.size() == 3) {
            // The three-photo limit is kept only by hiding the upload button and chooser once the
            // map reaches three entries.
            uploadPhotoButton.setVisibility(View.GONE);
            closePhotoChooseLayer();
        }

        //如果照片未上传到服务器,进行上传
        if (!photo.isUpOk()) {
            // Server photos arrive with upOk set, so only new local photos are uploaded.
            uploadPhoto(photo.getPhotoPath());
        }
    }

    /**
     * 根据照片路径上传照片
     *
     * @param photoPath 照片路径
     */
    private void uploadPhoto(final String photoPath) {

        //上传商品图片
        RequestParams requestParams = new RequestParams();
        // The compressed file is sent as a multipart body part named "file".
        requestParams.addBodyParameter("file", new File(photoPath));

        //设置超时为50秒
        BaseApplication.getInstance().httpUtils.configTimeout(50 * 1000);
        // The timeout is set on the shared httpUtils before the upload is sent.
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.shop.example:8080/pub/fileupload",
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
                                // The photo is looked up again by path because it may have been
                                // long-pressed away while uploading; in that case the result is
                                // dropped.
                                Photo photo = photoMap.get(photoPath);
                                //照片可能在上传期间已被删除
                                if (photo != null) {
                                    // Storing the returned URL and setting upOk is what lets save
                                    // proceed and include this photo in the "photos" parameter.
                                    photo.setPhotoUrl(jsb.optString("url"));
                                    photo.setUpOk(true);
                                    //显示已上传完成...
                                    TextView upFinishFlag = (TextView) photoGridView.findViewWithTag(photoPath);
                                    if (upFinishFlag != null) {
                                        upFinishFlag.setVisibility(View.VISIBLE);
                                    }
                                }
                                LogOut.info(TAG, "照片:" + photoPath + ",上传完成");
                            } else {
                                // A failed upload leaves upOk false; the next save press restarts
                                // it through checkPhotoUploadFinish.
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

                });
    }

    /**
     * 检测是否还有照片没有上传完成
     *
     * @return true/false
     */
    private boolean checkPhotoUploadFinish() {
        // Scans every photo, restarts the upload of each one not yet flagged, and returns true if
        // any was found; an empty map returns false, so save can proceed with no photos.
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
     * 选择求购有效期事件
     *
     * @param v
     */
    @OnClick(R.id.chooseDateButton)
    private void chooseDateButtonOnClick(View v) {
        try {

            // The handler keeps only the first ten characters of the chosen time for the expiry
            // field and closes the selector.
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    String temp = time;
                    temp = temp.substring(0, 10);
                    outDateEditText.setText(temp);
                    timeSelector.dismiss();
                }
            }, "1970-1-1 00:00", "2099-12-31 00:00");

            // Only year, month and day wheels scroll, since the time of day is dropped anyway.
            timeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.YEAR, TimeSelector.SCROLLTYPE.MONTH, TimeSelector.SCROLLTYPE.DAY);
            timeSelector.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑模式:获取编辑求购信息
     *
     * @param askBuyId
     */
    private void getAskBuyForEdit(int askBuyId) {

        // Edit mode loads the request with a GET to the same endpoint the save posts to, passing
        // only the id.
        LogOut.debug(TAG, "API接口:" + "http://api.shop.example:8080/shop/admin/buying_leads");

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("id", String.valueOf(askBuyId));
        // The query parameters are logged before the token and uid headers are added.
        BaseApplication.getInstance().outRequestParam("AddAskBuyActivity", requestParams.getQueryStringParams());
        requestParams.addHeader("token", SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));

        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.shop.example:8080/shop/admin/buying_leads",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        Toast.makeText(context, "正在初始化修改,请稍等...", Toast.LENGTH_SHORT).show();
                        LogOut.info(TAG, "正在初始化修改");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String rst = responseInfo.result;
                        LogOut.info(TAG, "接口返回:" + rst);
                        try {
                            JSONObject jsb = new JSONObject(rst);
                            // Only a successful state fills the form; otherwise the server's "msg"
                            // is shown and the form stays empty.
                            if (jsb.getString("state").equals("success")) {
                                initEdit(jsb);
                            } else {
                                Toast.makeText(context, jsb.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                    }
                });
    }

    /**
     * 初始化编辑求购接口
     *
     * @param askbuyJsonObj
     * @throws JSONException
     */
    private void initEdit(JSONObject askbuyJsonObj) throws JSONException {
        // optString gives an empty string for missing fields, but a missing "obj" or "photoList"
        // throws and is caught by the caller; the array is read after the text fields are set, so
        // on that error those fields keep their values.
        JSONObject baseInfoJsb = askbuyJsonObj.getJSONObject("obj");
        askbuySubjectEditText.setText(baseInfoJsb.optString("subject"));
        askbuyCategoryEditText.setText(baseInfoJsb.optString("goodsCategory"));
        minPriceEditText.setText(baseInfoJsb.optString("minPrice"));
        maxPriceEditText.setText(baseInfoJsb.optString("maxPrice"));
        outDateEditText.setText(baseInfoJsb.optString("expiredDateFormat"));
        contentEditText.setText(baseInfoJsb.optString("content"));

        JSONArray photoList = askbuyJsonObj.getJSONArray("photoList");

        for (int i = 0; i < photoList.length(); i++) {
            JSONObject jsonObject = photoList.getJSONObject(i);
            Photo photo = new Photo();
            // Server photos are keyed by URL with no local path and marked uploaded, so
            // addPhotoToView shows them from the image host and does not upload them again.
            photo.setPhotoUrl(jsonObject.optString("srcPicUrl"));
            photo.setUpOk(true);
            photoMap.put(photo.getPhotoUrl(), photo);
            addPhotoToView(photo);
        }
    }

}
