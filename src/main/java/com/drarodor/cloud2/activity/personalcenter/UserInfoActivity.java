/*
 * Shows the signed-in user's profile and lets the user change the avatar, edit the name, open
 * identity verification and reach the visit-card list. onCreate binds the views and calls
 * queryUserInfo. responseListener handles the query reply by writing the fields into AppPrefs, and
 * showUserInfo then renders the screen from AppPrefs rather than from the reply. The avatar flow
 * runs through getCameraPermission, the chooser dialog, the camera or gallery, the system crop
 * screen and then uploadImage. photoPath and tempFileName are set by the dialog buttons and read
 * later in onActivityResult and uploadImage. In the callback, serverCode 1 handles the upload
 * reply and 2 handles the query reply, the same values passed as the last argument of
 * networkClient.request.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.request2.PathUtils;
import com.drarodor.cloud2.request2.StoragePaths;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    public static final int REQUEST_CAPTURE_IMAGE = 1; //请求拍照
    public static final int REQUEST_CHOOSE_IMAGE = 2; //请求从相册选择
    public static final int REQUEST_CROP_IMAGE = 3; //裁剪图片
    public static final String IMAGE_MIME_TYPE = "image/*"; //图片MIME类型
    public static final int NO_REQUEST = 0; //无请求

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The crop flow uses
     * the public REQUEST_CROP_IMAGE (3), so none of the codes used there may equal 3.
     */
    private static final int REQUEST_TAKE_PHOTO = 1; //选择拍照
    private static final int REQUEST_PICK_PHOTO = 2; //选择本地图片
    private static final int REQUEST_EDIT_NAME = 4; //从编辑姓名返回
    private static final int REQUEST_REFRESH_ID_CARD = 5; //刷新身份证信息请求
    private static final int REQUEST_VERIFICATION = 6; //身份认证请求
    private static final int REQUEST_VISIT_CARD = 7; //就诊卡信息
    /**
     * Used only with requestPermissions and onRequestPermissionsResult, a separate path from
     * onActivityResult.
     */
    private static final int REQUEST_PERMISSIONS = 5; //请求权限

    /**
     * Both entries must be granted before the chooser dialog opens. Index 0 (camera) decides
     * whether a denial toast says camera or storage.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};   //存储卡+相机

    private TextView usernameText; //用户姓名
    private TextView idCardNumText; //用户身份证号
    private TextView sexText; //性别
    private TextView birthdayText; //出生日期
    private TextView phoneText; //手机号码
    private TextView accountTypeText; //就诊卡类型
    private TextView hospitalText; //医院名称
    private TextView accountNumText; //就诊卡号
    private TextView idVerificationText; //身份认证文字
    private RelativeLayout visitCardLayout, userPicLayout, usernameLayout, idCardLayout, idVerificationLayout; //就诊卡/头像/姓名/身份证/身份认证--容器
    /**
     * Set by the take-photo button and read in onActivityResult to find the file the camera wrote.
     */
    private String photoPath; //照片存储路径
    /**
     * Set by both dialog buttons and sent as fileName by uploadImage, so it names the most recent
     * pick.
     */
    private String tempFileName; //临时文件名
    private long captureTime; //拍照时间，作为中间文件名使用
    public Dialog photoDialog; //照片选择对话框
    private ImageView patientImage; //显示用户选择照片
    private ImageView verifiedIcon, verificationIcon; //已认证/未认证
    private final LoadingDialog loadingDialog = new LoadingDialog(); //加载等待对话框
    protected HttpRequester networkClient = new HttpRequester();

    private int requestType = 1;

    /**
     * 上传头像、查询用户信息接口回调
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        // Both requests share this callback. The loading dialog is dismissed first, so it closes
        // whatever the outcome.
        @Override
        public void onResponse(String responseBody, int serverCode) {
            JSONObject json = JsonUtils.parseObject(responseBody);
            loadingDialog.dismiss();

            switch (serverCode) {
                case 1: // 上传头像

                    // Code "0" means success, "501" calls getCaptcha, and any other code shows
                    // messageOut if the reply has one.
                    if (null != json) {
                        String code = JsonUtils.getString(json, "code");
                        if ("0".equals(code)) {
                            json = JsonUtils.getJSONObject(json, "data");
                            if (null != json) {
                                // The same URL goes to loadAvatar, which adds a timestamp, and to
                                // UserSession, which gets it without the timestamp.
                                String photoUrl = JsonUtils.getString(json, "imgUrl");
                                //加载新上传的头像
                                loadAvatar(photoUrl);

                                //同步刷新用户中心头像
                                UserSession.getInstance().setAvatarUrl(photoUrl);

                            }
                        } else if ((JsonUtils.getString(json, "code")).equals("501")) {
                            //会话过期
                            getCaptcha();
                        } else {
                            // An empty messageOut shows nothing, so that failure stays silent.
                            String data = JsonUtils.getString(json, "messageOut");
                            if (StringUtils2.isNotEmpty(data)) {
                                alertMyDialog(data);
                            }
                        }
                    }
                    break;
                case 2: // 查询
                    // On success every field is stored in AppPrefs before showUserInfo runs,
                    // because showUserInfo reads only from AppPrefs.
                    if ("0".equals(JsonUtils.getString(json, "code"))) {

                        json = JsonUtils.getJSONObject(json, "data");
                        if (null != json) {

                            String picture = JsonUtils.getString(json, "picture");//图片
                            String name = JsonUtils.getString(json, "name");//姓名
                            String idcard = JsonUtils.getString(json, "idCard");//证件号
                            String phoneNumber = JsonUtils.getString(json, "mobile");//手机号
                            String userAuthFlag = JsonUtils.getString(json, "userAuthFlag");//认证状态

                            AppPrefs.putString("idcard", idcard);
                            AppPrefs.putString("phoneNumber", phoneNumber);
                            AppPrefs.putString("name", name);
                            AppPrefs.putString("picture", picture);
                            AppPrefs.putString("userAuthFlag", userAuthFlag);

                            // An empty picture leaves the avatar that is already shown.
                            if (StringUtils2.isNotEmpty(picture)) {
                                loadAvatar(picture);
                            }

                            showUserInfo();

                            JSONArray jsonArray = JsonUtils.getJSONArray(json, "cardList");//就诊卡列表

                            // Every card with defaultFlag "1" writes to the three text views. If
                            // several are flagged, the last one wins; if none is, the views keep
                            // their previous text.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // A bad entry prints a stack trace and the loop moves on to
                                    // the next card.
                                    try {
                                        json = jsonArray.getJSONObject(i);

                                        //显示默认就诊卡信息
                                        String defaultFlag = JsonUtils.getString(json, "defaultFlag");
                                        if (defaultFlag != null && defaultFlag.equals("1")) {

                                            accountTypeText.setText(JsonUtils.getString(json, "cardTypeName"));/*就诊卡类型*/
                                            hospitalText.setText(JsonUtils.getString(json, "hosName")); /*医院名称*/
                                            accountNumText.setText(JsonUtils.getString(json, "cardNumber"));/*就诊卡号*/
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                        }

                    } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                        //会话过期
                        getCaptcha();
                    } else {
                        String data = JsonUtils.getString(json, "messageOut");
                        if (StringUtils2.isNotEmpty(data)) {
                            alertMyDialog(data);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds the title bar. Its button starts MyServiceActivity and then finishes this screen, the
     * same as onKeyDown does for Back.
     */
    @Override
    public void setTitle(String title) {
        // 标题栏
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        rightButton = (Button) findViewById(R.id.iv_backtitle);

        titleView.setText(title);

        // 标题栏---返回点击
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, MyServiceActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setTitle and initView, since both look up views in it.
        setContentView(R.layout.activity_userinfo_layout);
        setTitle("个人信息");
        // initView must run before queryUserInfo, because the reply writes into the views it
        // binds.
        initView();
        //查询用户信息
        queryUserInfo();
    }

    /**
     * 初始化
     */
    private void initView() {

        usernameText = (TextView) findViewById(R.id.username);
        idCardNumText = (TextView) findViewById(R.id.idCardNum);
        sexText = (TextView) findViewById(R.id.sex);
        birthdayText = (TextView) findViewById(R.id.birthday);
        phoneText = (TextView) findViewById(R.id.phone);
        accountTypeText = (TextView) findViewById(R.id.tv_accoutn_type);
        hospitalText = (TextView) findViewById(R.id.tv_card_hospital);
        accountNumText = (TextView) findViewById(R.id.tv_accoutn_num);

        //头像
        patientImage = (ImageView) findViewById(R.id.patient_img);

        userPicLayout = (RelativeLayout) findViewById(R.id.rl_user_pic);//上传照片
        visitCardLayout = (RelativeLayout) findViewById(R.id.choose_visitcard);//就诊卡
        usernameLayout = (RelativeLayout) findViewById(R.id.rl_username);//用户名

        idCardLayout = (RelativeLayout) findViewById(R.id.rl_idcard);//身份证号
        idVerificationText = (TextView) findViewById(R.id.tv_id_verification);// 身份验证文字
        idVerificationLayout = (RelativeLayout) findViewById(R.id.rl_id_verification);//身份验证

        verifiedIcon = (ImageView) findViewById(R.id.iv_id_verified);//已认证
        verificationIcon = (ImageView) findViewById(R.id.iv_verification);//待认证

        // 判断是否显示或隐藏就诊卡
        String hosId = AppPrefs.getString("hosId", "");
        // Hospital settings are looked up per hosId; an empty stored hosId is still passed
        // through.
        String hos_must_card = AppPrefs.getHospitalString("HOS_MUST_CARD", hosId, "");

        // 必建卡或可建卡时设置就诊卡点击事件，就诊卡区域均隐藏
        if (hos_must_card != null
                && (hos_must_card.equals(CommonCodes.RequirementLevel.MUST.getCode()) || hos_must_card
                .equals(CommonCodes.RequirementLevel.MAYBE.getCode()))) {
            // The click handler is attached only when the setting matches the MUST or MAYBE code.
            // VisitCardListActivity gets chooseCardType 1, and a RESULT_OK return re-queries the
            // profile.
            visitCardLayout.setVisibility(View.GONE);
            visitCardLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, VisitCardListActivity.class);
                    intent.putExtra("isVisitCardSelfFlag", true);
                    intent.putExtra("chooseCardType", 1);
                    startActivityForResult(intent, REQUEST_VISIT_CARD);
                }
            });
        } else {
            visitCardLayout.setVisibility(View.GONE);
        }

        //更换头像
        userPicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoChooseDialog();
            }
        });

        //编辑姓名
        usernameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this,EditUserNameActivity.class);
                intent.putExtra("UserEditTip", "编辑姓名");
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }
        });

        //身份验证 控制开关
        String hos_card = AppPrefs.getHospitalString("IF_OPEN_HEALTH", hosId, "");
        // The verification entry is shown only when IF_OPEN_HEALTH equals the YES code. AppConfig
        // below can still hide it.
        if (!TextUtils.isEmpty(hos_card) && hos_card.equals(CommonCodes.YesNoFlag.YES.getCode())) {

            idVerificationLayout.setVisibility(View.VISIBLE);
        } else {
            idVerificationLayout.setVisibility(View.GONE);
        }

        //按配置隐藏实名认证的入口
        if (AppConfig.isHealthVerifyHidden()) {
            idVerificationLayout.setVisibility(View.GONE);
        }

        // The listener is attached even when the entry is hidden. When the entry is shown as
        // verified, showUserInfo disables the layout so the click stops working.
        idVerificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserInfoActivity.this, UserVerifyActivity.class);
                startActivityForResult(intent, REQUEST_VERIFICATION);
            }
        });
    }

    /**
     * 显示 用户个人信息
     */
    private void showUserInfo() {
        //姓名
        usernameText.setText(AppPrefs.getString("name", ""));

        //身份证号
        String idCard = AppPrefs.getString("idcard", "");
        // Keeps characters 0–7, puts six stars in place of 8–13, and keeps 14 to the end. For
        // example, "123456789012345678" becomes "12345678******5678". An ID of 17 characters or
        // fewer leaves the view unchanged.
        if (StringUtils2.isNotEmpty(idCard) && idCard.length() > 17) {
            StringBuilder card = new StringBuilder();
            String front = idCard.substring(0, 8);
            String end = idCard.substring(14, idCard.length());
            card.append(front).append("******").append(end);

            idCardNumText.setText(card);
        }

        //性别
        String sex;
        // A getSex result of "2" shows 女, and any other result shows 男.
        if (IdCardUtils.getSex(idCard).equals("2")) {
            sex = "女";
        } else {
            sex = "男";
        }
        sexText.setText(sex);

        //出生日期
        String birthday = IdCardUtils.getBirthday(idCard);
        birthdayText.setText(birthday);

        //手机号
        String phoneNumber = AppPrefs.getString("phoneNumber", "");
        // An 11-digit number keeps digits 0–2 and 7–10, so "13812345678" becomes "138*****5678".
        // Other lengths are shown in full, and an empty number leaves the view as it was.
        if (StringUtils2.isNotEmpty(phoneNumber)) {
            if (phoneNumber.length() == 11) {
                StringBuilder phone = new StringBuilder();
                String front = phoneNumber.substring(0, 3);
                String end = phoneNumber.substring(7, phoneNumber.length());
                phone.append(front).append("*****").append(end);

                phoneText.setText(phone);
            } else {
                phoneText.setText(phoneNumber);
            }
        }

        //身份认证状态显示
        String userAuthFlag = AppPrefs.getString("userAuthFlag", "");
        // The verified state is shown only when the entry is visible and the flag equals the
        // VERIFIED code. In that case the layout is disabled so UserVerifyActivity can't be
        // reopened. Every other case shows the unverified text and keeps the layout enabled.
        if (idVerificationLayout.getVisibility() == View.VISIBLE && idVerificationLayout.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(userAuthFlag)) {
            if (userAuthFlag.equals(CommonCodes.VerificationStatus.VERIFIED.getCode())) {/*已认证*/
                idVerificationText.setText(getString(R.string.info_verified));
                verifiedIcon.setVisibility(View.VISIBLE);
                setViewGoneBySynchronization(verificationIcon);
                idVerificationLayout.setEnabled(false);
            } else {/*未认证*/
                idVerificationText.setText(getString(R.string.info_un_verified));
                verifiedIcon.setVisibility(View.GONE);
                setViewVisiableBySynchronization(verificationIcon);
                idVerificationLayout.setEnabled(true);
            }
        } else {/*未显示认证入口或无认证状态*/
            idVerificationText.setText(getString(R.string.info_un_verified));
            verifiedIcon.setVisibility(View.GONE);
            setViewVisiableBySynchronization(verificationIcon);
            idVerificationLayout.setEnabled(true);
        }
    }

    /**
     * 查询用户信息
     */
    private void queryUserInfo() {

        // With no network it shows a toast and returns before the loading dialog opens.
        if (!NetworkUtils.isNetworkAvailable(UserInfoActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        JSONObject json = new JSONObject();
        String url = "";
        try {

            json.put("psnId", AppPrefs.getString("psnId", ""));
            // If the stored value comes back as null, org.json's put leaves the sysCode key out of
            // the body.
            json.put("sysCode", AppPrefs.getString("sysCode", null));
            url = "100203";
            // The dialog opens before the request so that cancelling it can call
            // networkClient.cancel through dialogCallback.
            loadingDialog.show(this, "查询中...", dialogCallback);
            networkClient.request(url, json.toString(), AppPrefs.getString("token", ""), responseListener, 2);
        } catch (JSONException e) {
            // If a put throws, neither the dialog nor the request is started.
            LogUtils.log("修改失败" + e.getMessage());
        }

    }

    /**
     * 处理编辑姓名、身份认证、就诊卡返回，以及拍照、相册选择、裁剪头像的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The name is read again from AppPrefs, so the view shows whatever value is stored there.
        if ((resultCode == RESULT_OK && requestCode == REQUEST_EDIT_NAME)
                || (resultCode == -5 && requestCode == REQUEST_VERIFICATION)) {
            usernameText.setText(AppPrefs.getString("name", ""));
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_REFRESH_ID_CARD) {
            //刷新用户信息
            //身份证号
            String idCard = AppPrefs.getString("idcard", "");
            // Same masking as in showUserInfo: the first 8 characters, six stars, then the
            // characters from index 14 on.
            if (StringUtils2.isNotEmpty(idCard) && idCard.length() > 17) {
                StringBuilder card = new StringBuilder();
                String front = idCard.substring(0, 8);
                String end = idCard.substring(14, idCard.length());
                card.append(front).append("******").append(end);

                idCardNumText.setText(card);
            }

            //性别
            String sex;
            if (IdCardUtils.getSex(idCard).equals("2")) {
                sex = "女";
            } else {
                sex = "男";
            }
            sexText.setText(sex);

            //出生日期
            String birthday = IdCardUtils.getBirthday(idCard);
            birthdayText.setText(birthday);
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_VERIFICATION) {
            queryUserInfo();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_VISIT_CARD) {
            queryUserInfo();
        }

        // The chooser dialog is closed on every result, so it is gone after the camera, gallery or
        // crop screen returns.
        if (photoDialog != null) {
            photoDialog.cancel();
        }

        // Only the photo steps check for cancellation; the chain above has already run by this
        // point.
        if (resultCode != RESULT_CANCELED) {
            //拍照回调，裁剪照片
            if (requestCode == REQUEST_TAKE_PHOTO) {
                File file = new File(photoPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
                    cropImage(contentUri);
                } else {
                    cropImage(Uri.fromFile(file));
                }

            }

            // Gallery and crop results carry data; a null intent skips both steps and the super
            // call.
            if (data != null) {
                //从相册选择,裁剪图片
                if (requestCode == REQUEST_PICK_PHOTO) {
                    cropImage(data.getData());
                }

                //裁剪后上传
                if (requestCode == REQUEST_CROP_IMAGE) {
                    // Because cropImage sets return-data, the cropped bitmap comes back under the
                    // "data" extra.
                    Bundle bundle = data.getExtras();//bundle，Intent附加extra数据，它们是以"键-值"形式被储存
                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
                        String headerPic = bitmapToBase64(bitmap);
                        uploadImage(headerPic);
                    }
                }
                // The super call is reached only when the result is not cancelled and data is not
                // null.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 头像上传
     *
     * @param img
     */
    public void uploadImage(String img) {
        // Like queryUserInfo, it returns before showing the dialog when there is no network.
        if (!NetworkUtils.isNetworkAvailable(UserInfoActivity.this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        String url = "100205";
        JSONObject json = new JSONObject();
        try {
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
            json.put("psnId", AppPrefs.getString("psnId", ""));
            // tempFileName is the one set when the chooser button was pressed.
            json.put("fileName", tempFileName);
            json.put("img", img);
            json.put("hosId", AppPrefs.getString("hosId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tag 1 sends the reply to the upload branch of responseListener.
        loadingDialog.show(this, "图像上传中...", dialogCallback);
        networkClient.request(url, json.toString(),
                AppPrefs.getString("token", null), responseListener, 1);

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed so it doesn't outlive the
        // window.
        loadingDialog.dismiss();

        super.onDestroy();
    }

    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //uri和类型是一一对应的
        // 授予裁剪界面读取该Uri的权限
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // The 150×150 result is returned inside the intent rather than written to a file.
        // onActivityResult reads it back under "data".
        intent.putExtra("return-data", true);

        // The result comes back as REQUEST_CROP_IMAGE, which is where the upload starts.
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 上传个人照片
     */
    private void showPhotoChooseDialog() {
        //获取相机权限成功
        if (getCameraPermission()) {
            // The dialog is built only when both permissions are already held. Otherwise
            // getCameraPermission has asked for them, and onRequestPermissionsResult calls this
            // method again.
            View popView = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
            Button btnTakePhoto, btnChoosePhoto, btnCancle;
            btnTakePhoto = (Button) popView.findViewById(R.id.btn_takephoto);
            btnChoosePhoto = (Button) popView.findViewById(R.id.btn_picture);
            btnCancle = (Button) popView.findViewById(R.id.btn_cancle);
            //从相册选择
            btnChoosePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery path sets only tempFileName; photoPath keeps its old value
                    // because this path doesn't use it.
                    tempFileName = System.currentTimeMillis() + "_temp.jpg";
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
                    startActivityForResult(intent, REQUEST_PICK_PHOTO);
                }
            });
            //拍照
            btnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureTime = System.currentTimeMillis();
                    // With a captureTime of 123, the name is "123_temp.jpg", placed in the image
                    // directory returned by PathUtils.
                    tempFileName = captureTime + "_temp.jpg";
                    photoPath = PathUtils.getImageDir() + StoragePaths.separator + tempFileName;
                    //Android 7.0及以上通过FileProvider提供Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The authority, the package name plus ".fileProvider", must match the one
                        // used in onActivityResult so both refer to the same file.
                        Uri contentUri = FileProvider.getUriForFile(UserInfoActivity.this, getPackageName() + ".fileProvider", new File(photoPath));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    }
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                }
            });

            photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
            photoDialog.setContentView(popView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = photoDialog.getWindow();
            window.setWindowAnimations(R.style.main_menu_animstyle);
            // getAttributes returns the window's params; they are changed here and then applied
            // through onWindowAttributesChanged.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.y = getWindowManager().getDefaultDisplay().getHeight();
            // 设置显示的宽高属性
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            photoDialog.onWindowAttributesChanged(wl);
            // 设置点击外围解散
            photoDialog.setCanceledOnTouchOutside(true);
            photoDialog.show();
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.cancel();
                }
            });
        }
    }

    /**
     * 获取相机权限
     *
     * @return
     */
    private boolean getCameraPermission() {
        // Returns true only when every entry in CAMERA_PERMISSIONS is already granted. A single
        // missing one makes it false.
        boolean canTakePhoto = true;

        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                canTakePhoto = false;
                break;
            }
        }

        //如果有权限没有被授予
        if (!canTakePhoto) {
            // Below API 23 permissions can't be requested at runtime, so this branch only shows a
            // toast and logs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                for (String permission : CAMERA_PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_DENIED) {
                        showToastNow("请开启" + ((permission.equals(CAMERA_PERMISSIONS[0])) ? "相机" : "存储") + "权限!");
                        Log.e("头像权限", "失败:" + ((permission.equals(CAMERA_PERMISSIONS[0])) ? "相机" : "存储") + "权限未打开");
                        break;
                    }
                }
            } else {
                // The answer arrives asynchronously in onRequestPermissionsResult; this call still
                // returns false.
                ActivityCompat.requestPermissions(this,
                        CAMERA_PERMISSIONS,
                        REQUEST_PERMISSIONS);
            }
        }

        return canTakePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // The first denied permission shows a toast and returns, so the dialog opens only
                // when every permission was granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToastNow("请开启" + ((permissions[i].equals(CAMERA_PERMISSIONS[0])) ? "相机" : "存储") + "权限!");
                        Log.e("头像权限", "失败:" + ((permissions[i].equals(CAMERA_PERMISSIONS[0])) ? "相机" : "存储") + "权限未打开");
                        return;
                    }
                }

                // showPhotoChooseDialog checks the permissions again before building the dialog.
                showPhotoChooseDialog();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 修改更新图片地址
     */
    private void loadAvatar(String photoUrl) {
        // 更新头像，加时间戳避免使用缓存
        photoUrl = photoUrl + "?t=" + new Date().getTime();
        // The stored picture keeps the "?t=" suffix, so AppPrefs holds the stamped URL. Each call
        // adds a new stamp, which forces a fresh load instead of a cached image.
        AppPrefs.putString("picture", photoUrl);
        ImageLoader.displayImage(patientImage, photoUrl, AppDataStore.getDownloadDir(), 0);
    }

    /**
     * 加载对话框回调对象
     */
    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {

        // When the user cancels the dialog, the request in flight is cancelled along with it.
        @Override
        public void onCancel() {
            // 取消加载时释放请求
            networkClient.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press, with repeat count 0, is handled here; repeats and other keys
        // go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 返回时断开请求
            this.networkClient.cancel();
            Intent intent = new Intent(this, MyServiceActivity.class);
            startActivity(intent);
            finish();
            // Returning false after finish() does not stop the screen from closing.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
