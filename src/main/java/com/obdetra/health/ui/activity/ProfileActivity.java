/*
 * Displays the current user model's profile and emergency medical details, lets each field be
 * edited through dialogs, and saves the result through ProfilePresenter. Clicking the save label
 * the first time switches into edit mode: the label becomes 保存, the handler shows the edit icons
 * and isFlag becomes true. Every field handler checks isOnclick, so edits open only in that mode,
 * and the next save click validates and submits. Field dialogs write straight into the shared user
 * model that loadUserView reads at start. An avatar change passes through gallery (request 0) or
 * camera (1), then crop (2), before getImageToView scales, saves and uploads the image on a worker
 * thread whose Result comes back through the handler, and the password change takes the same
 * thread-to-handler path.
 */
package com.obdetra.health.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.calrotra.walle.ble.utils.BleUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserDeviceModel;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.presenter.ProfilePresenter;
import com.obdetra.health.presenter.ProfilePresenterImpl;
import com.obdetra.health.ui.view.ProfileView;
import com.obdetra.health.utils.CircleDrawable;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.ImageUtils;
import com.obdetra.health.view.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tortavia.app.AppException;
import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.ui.BindingAccount;
import net.tortavia.app.ui.EmergencyContactActivity;
import net.tortavia.app.ui.util.MyUtils;
import net.tortavia.app.ui.util.OnClickItem;
import net.velsaro.app.adapter.HospitalAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Weather;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.activity_profile)
public class ProfileActivity extends BaseActivity implements
        View.OnClickListener, OnClickItem, ProfileView {
    private ImageView imgIcon;
    private TextView txtAccount, txtphone, txtBirth, txtHeight, txtWeight;
    private TextView txtSex;
    private TextView bind_Device;
    private TextView txtCity;
    private TextView txtPsw;
    private TextView edit_MyProfile_Title;
    /**
     * Public static flag set to true when the save label is clicked while a network is available,
     * and to false after the server answers a contact deletion.
     */
    public static boolean isResult = true;
    private TextView edit_MyProfile_Save, edit_Myprofile_shengfzheng;
    private View view;
    public final String TAG = getClass().getName();
    /**
     * Output file of the crop activity: startPhotoZoom sets it before launching, and
     * getImageToView opens it when request 2 returns, so a crop must always be started through
     * startPhotoZoom.
     */
    private Uri cropImageUri;
    /**
     * The password strings are copied here from the dialog before validation, so
     * isPswInputStatusOK and the upload thread read the same values; strProvice and strCity hold
     * the names shown in txtCity.
     */
    private String strOldPsw, strNewPsw, strConfirmPsw, strProvice, strCity, strRemark;
    /**
     * Packed region code, province * 10000 + city * 100 + area; loadUserView builds it from the
     * user model and showLinear_Item_City unpacks a chosen code back into the three ids.
     */
    private int cityCode;
    /**
     * Handled in the handler together with 131073; both call showInitImag.
     */
    private final int SHOWIMG = 1101; //显示编辑图标
    private final int PERMISSION_CAMERA = 1;
    /**
     * Each height or weight dialog replaces this picker and the dialog below, so they hold only
     * the most recently opened one.
     */
    private NumberPicker mPicker = null;
    private AlertDialog mAlertDialog = null;
    private LinearLayout linear_basic_myself, linear_hosiptal, addCotactPerson;  //基本信息 家庭急救 this.addcotactperson
    private RadioGroup cardioRadioGroup; //基本信息和家庭急救切换
    /**
     * Shared by the nickname and ID-card dialogs; each dialog creates a new EditText here, and its
     * confirm listener reads the field back, which works because only one of these dialogs is open
     * at a time.
     */
    private EditText oldPsw, newPsw, confirmPsw, inputView; //inputView：设置昵称及身份证
    private ListView hospital_Listview; //家庭急救联系人
    public HospitalAdapter hospitalAdapter;
    /**
     * Edit-mode marker icons, hidden until showInitImag makes all of them visible.
     */
    private ImageView imagTen, imagTen1, imagNight, imagEight, imagServen, imagSix, imagFive, imagFour, imagThree, imagTwo, imagOne;
    private Intent intent;
    @ViewInject(R.id.hospital_bloodgroup)
    TextView tvBloodType;
    @ViewInject(R.id.edit_myprofile_nickname)
    TextView tvNickname;
    @ViewInject(R.id.hospital_year)
    TextView tvAge;
    /**
     * Blood-type choices; RadioOnClick keeps an index into this array, and the chosen text is
     * copied into tvBloodType and the user model.
     */
    private String[] areas = {"A", "AB", "B", "O", "其它"};
    /**
     * Starts at index 1, so the first blood-type dialog preselects the second entry; the same
     * instance keeps the last pick, and later dialogs open on it.
     */
    private RadioOnClick radioOnClick = new RadioOnClick(1);
    private EditText hospital_Allergy, hospital_CaseHistory;
    /**
     * Date fields with a 1-based month; the DatePickerDialog uses a 0-based month, so values are
     * converted on the way in and out.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private AppContext app;
    private ImageOptions imageOptions;
    private String[] proviceNames;
    /**
     * Shared by the avatar and sex dialogs; the sex dialog's listener indexes this array when an
     * item is tapped, so the array must still hold the sex labels at that moment.
     */
    private String[] items;
    /**
     * Static, so the camera output path survives between camera() and onActivityResult case 1;
     * getImageToView also writes the final avatar to it.
     */
    private static String cacheHeadImgPath;
    /**
     * Compressed avatar written by getImageToView and read by the upload thread that it starts
     * afterwards.
     */
    private File file;
    private ProfilePresenter profilePresenter;

    /**
     * Created during field initialisation on the main thread, so it runs there; worker threads
     * post their Result here, and the UI and user-model updates happen on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows an error toast and then, with no break, also runs the edit-mode display of
                // the next cases.
                case -1:
                    Util.toastS(ProfileActivity.this, R.string.unknow_error);
                // 1101 is SHOWIMG, sent by the save click when it enters edit mode.
                case 1101:
                case 131073:
                    showInitImag();
                    break;
                // 换头像
                case 131080:
                    if (msg.obj != null) {
                        Result res = (Result) msg.obj;
                        if (res.OK()) {
                            // On success the returned object is the new image URL: it is bound
                            // into the avatar view, stored in the user model, and persisted with
                            // UserSP.
                            String headImg = (String) res.getObject();
                            if (!TextUtils.isEmpty(headImg)) {
                                x.image().bind(imgIcon, headImg, imageOptions);
                                // The server's message is shown whether or not the upload
                                // succeeded.
                                user.setHeadImg(headImg);
                                UserSP.setUserInfo(getBaseContext(), user);
                            }
                        }
                        Util.toastS(ProfileActivity.this, res.getMessage());
                    } else {
                        Util.toastS(ProfileActivity.this, R.string.connection_error);
                    }
                    break;
                // 修改密码
                case 131096:
                    if (msg.obj != null) {
                        Result res = (Result) msg.obj;
                        if (res.OK()) {
                            Util.setDataToken(getBaseContext(), "config", "data_token", Util.getLoginSeccPwd(user.getId(), strConfirmPsw));
                        }
                        Util.toastS(ProfileActivity.this, res.getMessage());
                    } else {
                        Util.toastS(ProfileActivity.this, R.string.connection_error);
                    }
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter receives this activity in both arguments and reports a finished save
        // through updateUserInfoSuccess.
        profilePresenter = new ProfilePresenterImpl(this, this);
        // The default user drawable wrapped in CircleDrawable serves as both the loading image and
        // the failure image, so the avatar stays circular while a URL loads or when it fails.
        Bitmap common = BitmapFactory.decodeResource(getResources(), R.drawable.user);
        imageOptions = new ImageOptions.Builder().setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawable(new CircleDrawable(common))
                .setFailureDrawable(new CircleDrawable(common))
                .build();
        app = ((AppContext) getApplication());
        //获取省份名称
        proviceNames = new String[Weather.map.keySet().size()];
        Weather.map.keySet().toArray(proviceNames);
        edit_Myprofile_shengfzheng = (TextView) findViewById(R.id.edit_myprofile_txt_shenfenzheng);
        imgIcon = (ImageView) findViewById(R.id.edit_myprofile_img_icon);
        txtAccount = (TextView) findViewById(R.id.edit_myprofile_txt_account);
        txtphone = (TextView) findViewById(R.id.edit_myprofile_txt_phone);
        txtBirth = (TextView) findViewById(R.id.edit_myprofile_txt_birth);
        txtSex = (TextView) findViewById(R.id.edit_myprofile_txtsex);
        txtHeight = (TextView) findViewById(R.id.edit_myprofile_txt_height);
        txtWeight = (TextView) findViewById(R.id.edit_myprofile_txt_weight);
        txtCity = (TextView) findViewById(R.id.edit_myprofile_txt_city);
        txtPsw = (TextView) findViewById(R.id.edit_myprofile_txt_psw);
        edit_MyProfile_Title = (TextView) findViewById(R.id.edit_myprofile_title);
        edit_MyProfile_Save = (TextView) findViewById(R.id.edit_myprofile_save);
        hospital_Allergy = (EditText) findViewById(R.id.hospital_allergy);
        hospital_CaseHistory = (EditText) findViewById(R.id.hospital_casehistory);
        bind_Device = (TextView) findViewById(R.id.bind_device);
        linear_basic_myself = (LinearLayout) findViewById(R.id.linear_basic_myself); //基本信息展示和修改界面
        linear_hosiptal = (LinearLayout) findViewById(R.id.linear_hosiptal);  //家庭应急显示栏信息
        addCotactPerson = (LinearLayout) findViewById(R.id.addcotactperson);  //添加联系人
        hospital_Listview = (ListView) findViewById(R.id.hospital_listview);
        cardioRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        imagOne = (ImageView) findViewById(R.id.imag1);
        imagTwo = (ImageView) findViewById(R.id.imag2);
        imagThree = (ImageView) findViewById(R.id.imag3);
        imagFour = (ImageView) findViewById(R.id.imag4);
        imagFive = (ImageView) findViewById(R.id.imag5);
        imagSix = (ImageView) findViewById(R.id.imag6);
        imagServen = (ImageView) findViewById(R.id.imag7);
        imagEight = (ImageView) findViewById(R.id.imag8);
        imagNight = (ImageView) findViewById(R.id.imag9);
        imagTen = (ImageView) findViewById(R.id.imag10);
        imagTen1 = (ImageView) findViewById(R.id.imagshengf);

        // Logout is the only button wired here that is not gated by edit mode.
        Button btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        // Switches between the basic-info panel and the emergency panel; exactly one of the two is
        // visible after any check change.
        cardioRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.family_radio_tab1:
                        linear_basic_myself.setVisibility(View.VISIBLE);
                        linear_hosiptal.setVisibility(View.GONE);
                        break;
                    case R.id.family_radio_tab2:
                        linear_basic_myself.setVisibility(View.GONE);
                        linear_hosiptal.setVisibility(View.VISIBLE);
                    default:
                        break;
                }
            }
        });
        // Runs after every findViewById above, because it writes into almost all of these views;
        // the two medical text boxes are then disabled and stay so until the save label enables
        // them.
        loadUserView();  //刷新界面显示数据
        hospital_Allergy.setEnabled(false);
        hospital_CaseHistory.setEnabled(false);
        edit_MyProfile_Title.setOnClickListener(this);
        edit_MyProfile_Save.setOnClickListener(this);
        addCotactPerson.setOnClickListener(this);
        // Static, so this resets any edit mode left by an earlier instance of this screen.
        isFlag = false;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onClick(View v) {
        // The label is read before the switch, so the save case below sees the mode that was
        // active at the click, not the 保存 text it sets.
        String tvStatus = edit_MyProfile_Save.getText().toString();
        switch (v.getId()) {
            // Every editing case is gated by isOnclick, so outside edit mode these rows ignore
            // taps.
            case R.id.edit_myprofile_img_icon: //修改头像
                if (isOnclick(tvStatus)) {
                    showMyProfile_Item_Icon();
                }
                break;
            case R.id.edit_myprofile_shenfenzheng: //修改身份证
                if (isOnclick(tvStatus)) {
                    xiugaishenfzheng();
                }
                break;
            case R.id.edit_myprofile_item_nick: //修改昵称
                if (isOnclick(tvStatus)) {
                    showMyProfile_Item_Nick();
                }
                break;
            case R.id.edit_myprofile_item_phone: //修改电话
                if (isOnclick(tvStatus)) {
                    intent = new Intent(ProfileActivity.this, BindingAccount.class);
                    startActivity(intent);
                }
                break;
            case R.id.edit_myprofile_item_birth: //修改出生日期
                if (isOnclick(tvStatus)) {
                    showMyProfile_Item_Birth();
                }
                break;
            case R.id.linear_myprofile_itemsex:  //修改性别
                if (isOnclick(tvStatus)) {
                    showMyProfile_Item_Sex();
                }
                break;
            // Age has no editor of its own; it is derived when the birthday is chosen, so this row
            // only tells the user where to change it.
            case R.id.linear_year:  //修改年龄
                if (isOnclick(tvStatus)) {
                    Util.toastS(app, "请在基本信息选项中修改!");
                }
                break;
            case R.id.linear_bloodgroup:  //修改血型
                if (isOnclick(tvStatus)) {
                    // Preselects radioOnClick's current index; the listener saves the pick and
                    // closes the dialog.
                    new AlertDialog.Builder(this).setTitle("选择血型")
                        .setSingleChoiceItems(areas, radioOnClick.getIndex(), radioOnClick).create().show();
                }
                break;
            case R.id.edit_myprofile_item_city:  //修改地区
                if (isOnclick(tvStatus)) {
                    showLinear_Item_City();
                }
                break;
            case R.id.edit_myprofile_item_height:  //修改身高
                if (isOnclick(tvStatus)) {
                    showMyProfile_Item_Height();
                }
                break;
            case R.id.edit_myprofile_item_weight:  //修改体重
                if (isOnclick(tvStatus)) {
                    showMyProfile_Item_Weight();
                }
                break;
            case R.id.edit_myprofile_item_psw:  //修改密码
                if (isOnclick(tvStatus)) {
                    showLinear_Item_Psw();
                }
                break;
            // With no network nothing changes, not even the mode; otherwise the label is set to
            // 保存, the handler shows the edit icons and the medical boxes become editable.
            case R.id.edit_myprofile_save:  //保存 修改
                if (app.isNetworkConnected()) {
                    edit_MyProfile_Save.setText("保存");
                    Message msg = handler.obtainMessage(SHOWIMG);
                    handler.sendMessage(msg);
                    isResult = true;
                    hospital_Allergy.setEnabled(true);
                    hospital_CaseHistory.setEnabled(true);
                    // First click: tvStatus still held the old label, so only edit mode is
                    // entered. Second click: tvStatus is 保存, so the checks run, and each stops at
                    // the first failing field with one toast.
                    if (isOnclick(tvStatus)) { //按钮为保存时，调保存接口并跳回上个页面
                        if (tvNickname.getText().toString().equals("")) {
                            Util.toastL(this, "昵称不允许为空!");
                        } else if (MyUtils.containsEmoji(edit_Myprofile_shengfzheng.getText().toString())) {
                            Util.toastL(this, "不支持表情输入!");
                        } else if (MyUtils.containsEmoji(tvNickname.getText().toString())) {
                            Util.toastL(this, "不支持表情输入!");
                        } else if (MyUtils.containsEmoji(hospital_CaseHistory.getText().toString())) {
                            Util.toastL(this, "不支持表情输入!");
                        } else if (MyUtils.containsEmoji(hospital_Allergy.getText().toString())) {
                            Util.toastL(this, "不支持表情输入!");
                        } else if (txtBirth.getText().toString().equals("")) {
                            Util.toastL(this, "出生年月不能为空!");
                        } else if (txtWeight.getText().toString().equals("")) {
                            Util.toastL(this, "体重不能为空!");
                        } else if (txtHeight.getText().toString().equals("")) {
                            Util.toastL(this, "身高不能为空!");
                        } else {
                            user.setDrugAllergy(hospital_Allergy.getText().toString());
                            user.setCriticalIllness(hospital_CaseHistory.getText().toString());
                            // On success the presenter calls updateUserInfoSuccess, which closes
                            // the screen.
                            profilePresenter.updateUserInfo(user);
                        }
                    }
                } else {
                    Util.toastL(this, "请连接网络!");
                }
                break;
            case R.id.edit_myprofile_title: // 标题-- 返回按钮
                finish();
                break;
            // The confirm button logs out, clears cookies, cache and shared preferences,
            // disconnects the BLE device, clears the bracelet preferences and returns RESULT_OK
            // before finishing.
            case R.id.btn_logout: { // 退出登录
                ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(this);
                dialog.setMessage("退出帐号无法了解家人状况");
                dialog.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        app.Logout();
                        app.cleanCookie();
                        app.clearAppCache();
                        app.clearSharedPreferences();
                        BleUtil.disConnect(getBaseContext());
                        BleBraceletSP.clear(getBaseContext());
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                });
                dialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
                break;
            }
            // Contacts are added in ContactsActivity; the list here is rebuilt only when
            // loadUserView runs again.
            case R.id.addcotactperson: //添加紧急联系人
                if (isOnclick(tvStatus)) {
                    intent = new Intent().setClass(this, ContactsActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateUserInfoSuccess(UserModel model) {
        ContextUtil.showToastShort(this, R.string.save_success);
        finish();
    }

    /**
     * Makes every edit marker and the add-contact row visible, gives the medical text boxes the
     * framed background with padding, and sets isFlag, which changes what a contact tap does.
     */
    public void showInitImag() {
        imagOne.setVisibility(View.VISIBLE);
        imagTwo.setVisibility(View.VISIBLE);
        imagThree.setVisibility(View.VISIBLE);
        imagFour.setVisibility(View.VISIBLE);
        imagFive.setVisibility(View.VISIBLE);
        imagSix.setVisibility(View.VISIBLE);
        imagServen.setVisibility(View.VISIBLE);
        imagEight.setVisibility(View.VISIBLE);
        imagNight.setVisibility(View.VISIBLE);
        imagTen.setVisibility(View.VISIBLE);
        imagTen1.setVisibility(View.VISIBLE);
        addCotactPerson.setVisibility(View.VISIBLE);
        hospital_Allergy.setBackgroundResource(R.drawable.hosiptal_background);
        hospital_CaseHistory.setBackgroundResource(R.drawable.hosiptal_background);
        hospital_Allergy.setPadding(10, 15, 10, 15);
        hospital_CaseHistory.setPadding(10, 15, 10, 15);
        isFlag = true;
    }

    /**
     * A new EditText is prefilled with the current nickname; empty input is ignored on confirm, so
     * the nickname can't be cleared through this dialog.
     */
    private void showMyProfile_Item_Nick() {
        inputView = new EditText(this);
        inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        inputView.setText(user.getNickname());
        inputView.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setView(inputView).
                setTitle("修改昵称").
                setCancelable(true).
                setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nick = inputView.getText().toString();
                        if (nick != null && nick.length() > 0) {
                            tvNickname.setText(nick);
                            user.setNickname(nick);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Without camera permission this branch only asks for it and opens no dialog, so the chooser
     * appears only on a later tap once the permission is held.
     */
    private void showMyProfile_Item_Icon() {
        if (ContextCompat.checkSelfPermission(ProfileActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
        } else {
            items = new String[]{getString(R.string.media_library), getString(R.string.camera)};
            new AlertDialog.Builder(this).setTitle("修改头像").setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            //从图库中选取照片
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(intent, 0);
                        }
                        break;
                        case 1: { //拍摄照片
                            camera();
                        }
                        break;
                    }
                }
            }).show();
        }
    }

    /**
     * When external storage is mounted, the camera writes to headImg.jpg there and case 1 reads
     * that same static path; without storage no output extra is set, and case 1 shows the
     * no-storage toast instead.
     */
    private void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            cacheHeadImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/headImg.jpg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cacheHeadImgPath)));
        }
        startActivityForResult(intent, 1);
    }

    /**
     * A new EditText is prefilled with the stored ID number; empty input is ignored, and invalid
     * input shows a toast and leaves user unchanged.
     */
    private void xiugaishenfzheng() {
        inputView = new EditText(this);
        inputView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        inputView.setText(user.getCardId());
        inputView.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setView(inputView).
                setTitle("修改身份证号").
                setCancelable(true).
                setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String cardId = inputView.getText().toString();
                        if (cardId != null && cardId.length() > 0) {
                            // Accepts 17 digits followed by a digit or X/x, or exactly 15 digits;
                            // nothing else passes.
                            Pattern pattern = Pattern.compile("(^\\d{17}[\\dXx]$)|(^\\d{15}$)");
                            Matcher matcher = pattern.matcher(cardId);
                            if (matcher.matches()) {
                                // A match has at least 15 characters, so substring(0, 8) can't
                                // fail; only the first eight characters plus ten asterisks are
                                // shown, while the full number goes into user.
                                String strcardid = cardId.substring(0, 8) + "**********";
                                edit_Myprofile_shengfzheng.setText(strcardid);
                                user.setCardId(cardId);
                            } else {
                                Toast.makeText(ProfileActivity.this, "身份证号码输入有误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        builder.show();
    }

    private void showMyProfile_Item_Sex() {  //修改性别
        items = new String[]{getString(R.string.male), getString(R.string.female)};
        new AlertDialog.Builder(this).setTitle("修改性别").setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                txtSex.setText(items[which]);
                // Index 0 (male) is stored as 1 and index 1 (female) as 2, which matches
                // loadUserView, where 2 shows 女 and any other value shows 男.
                user.setSex(which + 1);
            }
        }).show();
    }

    private void showMyProfile_Item_Birth() { //修改出生日期
        // A missing birthday, or one shorter than 8 characters, is replaced with a fixed
        // first-of-January default, and the age is recomputed for it, so the parsing below always
        // has three parts.
        if (user.getBirthday() == null || user.getBirthday().length() < 8) {
            user.setBirthday("1990-01-01");
            Calendar calendar = Calendar.getInstance();
            // With a birthday in month 1 on day 1, neither test below can subtract, so the age is
            // just the current year minus the default year.
            int age = calendar.get(Calendar.YEAR) - 1990;
            // Calendar.MONTH 从0开始
            if (1 > calendar.get(Calendar.MONTH) + 1) {
                age--;
            } else if (1 == calendar.get(Calendar.MONTH) + 1) {
                if (1 > calendar.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
            }
            user.setAge(age);
        }
        // The stored birthday must be three integers separated by '-', such as the year-month-day
        // text that onDateSet writes.
        String birthdays[] = user.getBirthday().split("-");
        mYear = Integer.parseInt(birthdays[0]);
        mMonth = Integer.parseInt(birthdays[1]);
        mDay = Integer.parseInt(birthdays[2]);

        // The picker takes mMonth - 1 because its months start at 0, and onDateSet adds 1 back
        // before storing.
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear + 1;
                        mDay = dayOfMonth;
                        // The date is written without zero padding, so month 3 day 7 becomes
                        // year-3-7.
                        txtBirth.setText(mYear + "-" + mMonth + "-" + mDay);
                        user.setBirthday(mYear + "-" + mMonth + "-" + mDay);

                        Calendar calendar = Calendar.getInstance();
                        // Age is the year difference, minus one if this year's birthday hasn't
                        // come yet: a birth in the current month on day 15, when today is day 10,
                        // turns a difference of 24 into 23.
                        int age = calendar.get(Calendar.YEAR) - mYear;
                        if (mMonth > calendar.get(Calendar.MONTH) + 1) {
                            age--;
                        } else if (mMonth == calendar.get(Calendar.MONTH) + 1) {
                            if (mDay > calendar.get(Calendar.DAY_OF_MONTH)) {
                                age--;
                            }
                        }
                        user.setAge(age);
                    }
                }, mYear, mMonth - 1, mDay);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showMyProfile_Item_Height() { //修改身高
        // The picker spans 120 to 230 and starts at 170 when no height is stored.
        mPicker = new NumberPicker(this);
        mPicker.setMinValue(120);
        mPicker.setMaxValue(230);
        if (user.getHeight() == 0) {
            mPicker.setValue(170);
        } else {
            mPicker.setValue(user.getHeight());
        }
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Each scroll writes straight into user, so the cancel listener below must restore the
        // earlier value.
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                user.setHeight(newVal);
            }
        });
        // Captured before the dialog opens; cancelling by back or touch restores it, while the
        // confirm button keeps the scrolled value.
        final Integer oldHeight = user.getHeight();
        mAlertDialog = new AlertDialog.Builder(this).//修改身高 (cm)
                setTitle("修改身高 (cm)").setView(mPicker).setCancelable(true).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        user.setHeight(oldHeight);
                    }
                }).
                setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the picker was never moved and the stored height was 0, user still
                        // holds 0, so 170, the value the picker showed, is stored and displayed.
                        int height = user.getHeight();
                        if (height == 0) {
                            height = 170;
                        }
                        txtHeight.setText(String.valueOf(height));
                        user.setHeight(height);
                    }
                }).create();
        mAlertDialog.show();
    }

    private void showMyProfile_Item_Weight() {  //修改体重
        // Same pattern as the height dialog: a range of 20 to 200, a shown default of 60 when none
        // is stored, live writes on scroll and a restore on cancel.
        mPicker = new NumberPicker(this);
        mPicker.setMinValue(20);
        mPicker.setMaxValue(200);
        if (user.getWeight() == 0) {
            mPicker.setValue(60);
        } else {
            mPicker.setValue(user.getWeight());
        }
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                user.setWeight(newVal);
            }
        });
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final Integer oldWeight = user.getWeight();
        mAlertDialog = new AlertDialog.Builder(this).setTitle("修改体重 (kg)").// 修改体重 (kg)
                setView(mPicker).setCancelable(true).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        user.setWeight(oldWeight);
                    }
                }).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int weight = user.getWeight();
                        if (weight == 0) {
                            weight = 60;
                        }
                        txtWeight.setText("" + weight);
                        user.setWeight(weight);
                    }
                }).create();
        mAlertDialog.show();
    }

    /**
     * Two-step choice: a province first, then a city list built from that province's submap, whose
     * keys are names and whose values are packed region codes.
     */
    private void showLinear_Item_City() { //修改地区
        new AlertDialog.Builder(this).setItems(proviceNames, new DialogInterface.OnClickListener() {
            private String[] cityNames;
            private Integer[] cityCodes;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                strProvice = proviceNames[which];
                // Names and codes come from keySet and values of the same map, so index i of one
                // lines up with index i of the other.
                cityNames = new String[Weather.map.get(proviceNames[which]).keySet().size()];
                cityCodes = new Integer[Weather.map.get(proviceNames[which]).keySet().size()];
                Weather.map.get(proviceNames[which]).keySet().toArray(cityNames);
                Weather.map.get(proviceNames[which]).values().toArray(cityCodes);
                new AlertDialog.Builder(ProfileActivity.this).setItems(cityNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        strCity = cityNames[which];
                        cityCode = cityCodes[which];
                        txtCity.setText(strProvice + " " + strCity);

                        // Unpacks the code: 110105 gives prv 11, city 1101 - 1100 = 1, area 110105
                        // - 110000 - 100 = 5.
                        int prv = cityCode / 10000;
                        int city = (cityCode / 100) - (prv * 100);
                        int area = cityCode - (prv * 10000) - (city * 100);
                        user.setProvinceId(prv);
                        user.setCityId(city);
                        user.setAreaId(area);
                    }
                }).show();
            }
        }).show();
    }

    @SuppressLint("InflateParams")
    private void showLinear_Item_Psw() { //修改密码
        LayoutInflater inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.edit_password, null);
        oldPsw = (EditText) view.findViewById(R.id.edit_psw_old);
        newPsw = (EditText) view.findViewById(R.id.edit_psw_new);
        confirmPsw = (EditText) view.findViewById(R.id.edit_psw_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("修改密码").setView(view).setCancelable(true).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                strOldPsw = oldPsw.getText().toString();
                strNewPsw = newPsw.getText().toString();
                strConfirmPsw = confirmPsw.getText().toString();
                // Validation runs on the main thread before any network work; on failure it shows
                // its own toast and no thread starts.
                if (isPswInputStatusOK()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage(131096);
                            try {
                                // Double-brace initialisation creates an anonymous HashMap
                                // subclass whose initialiser adds the four request fields;
                                // newPassword takes strConfirmPsw.
                                HashMap<String, Object> map = new HashMap<String, Object>() {
                                    { // new HashMap<String, Object>,内部的括号内初始化操作
                                        put("action", "setpwd");
                                        put("userid", user.getId());
                                        put("oldPassword", strOldPsw);
                                        put("newPassword", strConfirmPsw);
                                    }
                                };
                                // A blocking call, which is why it runs on this worker thread; if
                                // it throws, msg.obj stays null and the handler shows a connection
                                // error.
                                msg.obj = app.getResult("https://api.example/app_api/v2.4.1/json_201411/user.jsp",
                                    map, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        });
        builder.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip the image chain, but super still runs.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0: { //从图库选择照片
                    if (data != null) {
                        Uri originalUri = data.getData(); //原来图片路径
                        // Tries three ways in turn to turn the picked URI into a file path; the
                        // toast and return happen only if all three fail.
                        String absoluteImagePath = ImageUtils.getAbsolutePathFromNoStandardUri(originalUri);
                        //获取路径，兼容4.4以上版本
                        if (StringUtils.isEmpty(absoluteImagePath)) {
                            absoluteImagePath = ImageUtils.getAbsoluteImagePath(this, originalUri);
                        }
                        if (absoluteImagePath == null) {
                            absoluteImagePath = ImageUtils.getPath(this, originalUri);
                        }
                        if (absoluteImagePath == null) { //判断 图片是否存在
                            Util.toastS(this, "获取数据失败!");
                            return;
                        }

                        // Turns the path back into a URI the crop activity accepts; a null result
                        // also aborts with a toast.
                        Uri uri = ImageUtils.queryUriforImage(this, absoluteImagePath);
                        if (uri == null) {
                            Util.toastS(this, "获取数据失败!");
                            return;
                        }
                        startPhotoZoom(uri);
                    }
                    break;
                }
                case 1: { //从拍摄照片
                    if (hasSdcard()) {
                        // Reads the same static path that camera() gave the camera as its output
                        // file.
                        startPhotoZoom(Uri.fromFile(new File(cacheHeadImgPath)));
                    } else {
                        Util.toastL(this, R.string.no_storage);
                    }
                    break;
                }
                case 2: {
                    try {
                        // Request 2 is the crop launched by startPhotoZoom, whose output is at
                        // cropImageUri.
                        getImageToView();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the cropped file, scales it, shows it, writes it as JPEG to cacheHeadImgPath and
     * uploads it on a worker thread; a bitmap that fails to decode ends the chain silently.
     */
    private void getImageToView() throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropImageUri));
        if (bitmap != null) {
            int bmWidth = bitmap.getWidth();
            int bmheight = bitmap.getHeight();
            // Width and height scale independently to 300 pixels, so a 320 x 320 crop is scaled by
            // 0.9375 on both axes, and a non-square image is stretched.
            float scaleWidth = 300.0f / bmWidth;
            float scaleHeight = 300.0f / bmheight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmWidth, bmheight, matrix, true);
            imgIcon.setImageBitmap(newBitmap);
            // On the gallery route camera() never ran, so the path is filled in here before the
            // file is written.
            if (cacheHeadImgPath == null) {
                cacheHeadImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/headImg.jpg";
            }
            file = new File(cacheHeadImgPath);
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG setting; the bytes are buffered in memory
                    // and then written to the file in one call.
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    out.write(baos.toByteArray());
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Util.toastL(this, R.string.no_storage);
                // A failed write returns before the upload thread starts, so nothing is sent.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                Util.toastS(this, R.string.unknow_error);
                return;
            }

            // ApiClient.changeIcon blocks, so it runs off the main thread; an AppException leaves
            // msg.obj null, and the handler then shows a connection error.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage(131080);
                    try {
                        msg.obj = ApiClient.changeIcon(app, user.getId(), file);
                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Launches the system crop action for a 1:1, 320 x 320 JPEG written to small.jpg on external
     * storage, and records that location in cropImageUri for request 2.
     */
    public void startPhotoZoom(Uri uri) {
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // aspectX:aspectY 宽高的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320); //裁剪图片的宽高
        intent.putExtra("outputY", 320);
        String cropImageName = "small.jpg";
        // Built as a file URI by string concatenation; getImageToView opens it through the content
        // resolver.
        cropImageUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + cropImageName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri); //将裁剪的图片保存到SDCARD上
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }

    /**
     * Checks in a fixed order: all three entries present, then each one 3 to 32 characters, then
     * new and confirm equal; only the first failure is reported.
     */
    public boolean isPswInputStatusOK() {
        if (strOldPsw == null || strOldPsw.length() < 1) {
            Util.toastL(this, "密码不能为空");
        } else if (strNewPsw == null || strNewPsw.length() < 1) {
            Util.toastL(this, "密码不能为空");
        } else if (strConfirmPsw == null || strConfirmPsw.length() < 1) {
            Util.toastL(this, "密码不能为空");
        } else if (strOldPsw.length() < 3) {
            Util.toastL(this, "密码最小长度为3");
        } else if (strOldPsw.length() > 32) {
            Util.toastL(this, "密码最大长度为32");
        } else if (strNewPsw.length() < 3) {
            Util.toastL(this, "密码最小长度为3");
        } else if (strNewPsw.length() > 32) {
            Util.toastL(this, "密码最大长度为32");
        } else if (strConfirmPsw.length() < 3) {
            Util.toastL(this, "密码最小长度为3");
        } else if (strConfirmPsw.length() > 32) {
            Util.toastL(this, "密码最大长度为32");
        } else if (!strConfirmPsw.equals(strNewPsw)) {
            Util.toastL(this, "两次密码输入不一致!");
        } else {
            return true;
        }
        return false;
    }

    /**
     * True only when external storage is in the MEDIA_MOUNTED state; read-only or missing storage
     * counts as absent.
     */
    public boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back closes the screen at once and returns true, so the default handling is skipped.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the user model into the views; fields that are zero, null or empty keep whatever the
     * layout shows, except the ID-card text, which is cleared.
     */
    private void loadUserView() {
        tvNickname.setText(user.getNickname());
        x.image().bind(imgIcon, user.getHeadImg(), imageOptions);

        // Packs the region ids: province 11, city 1, area 5 give 110000 + 100 + 5 = 110105, which
        // Weather.getAddress turns into the province and city names.
        cityCode = user.getProvinceId() * 10000 + user.getCityId() * 100 + user.getAreaId();
        String[] res = Weather.getAddress(cityCode);
        strProvice = res[0];
        strCity = res[1];

        // The masked form appears only when the stored number is longer than 8 characters.
        if (!TextUtils.isEmpty(user.getCardId()) && user.getCardId().length() > 8) {
            String sfz = user.getCardId().substring(0, 8) + "**********";
            edit_Myprofile_shengfzheng.setText(sfz);
        } else {
            edit_Myprofile_shengfzheng.setText("");
        }

        txtAccount.setText(user.getAccount());
        txtphone.setText(user.getPhone());
        txtCity.setText(strProvice + " " + strCity);
        if (user.getSex() == 2) {
            txtSex.setText("女");
        } else {
            txtSex.setText("男");
        }
        
        if(user.getHeight() > 0){
        	txtHeight.setText(String.valueOf(user.getHeight()));
        }
        
        if(user.getWeight() > 0){
        	txtWeight.setText(String.valueOf(user.getWeight()));
        }
        
        if (!TextUtils.isEmpty(user.getBirthday())) {
            txtBirth.setText(user.getBirthday());
        }

        if (user.getAge() != null && user.getAge() > 0) {
            tvAge.setText(String.valueOf(user.getAge()));
        }

        if (user.getBloodType() != null) {
            tvBloodType.setText(user.getBloodType());
        }
        if (user.getDrugAllergy() != null) {
            hospital_Allergy.setText(user.getDrugAllergy());
        }
        if (user.getCriticalIllness() != null) {
            hospital_CaseHistory.setText(user.getCriticalIllness());
        }

        // Each bound device name is added with a leading space; with no devices the text is 无.
        StringBuffer buffer = new StringBuffer();
        if (user.getDevices() != null && user.getDevices().size() > 0) {
            Iterator iterator = user.getDevices().iterator();
            while (iterator.hasNext()) {
                buffer.append(" " + ((UserDeviceModel)iterator.next()).getName());
            }
        } else {
            buffer.append("无");
        }
        bind_Device.setText(buffer.toString());

        // The adapter receives isFlag's value at this moment and calls back into this activity for
        // dialling, editing and deleting contacts.
        hospitalAdapter = new HospitalAdapter(this,
            user.getSosContacts(), this, isFlag);
        hospital_Listview.setAdapter(hospitalAdapter);
        MyUtils.setListViewHeightBasedOnChildren(hospital_Listview);
    }

    @Override
    public void IsPlayPhone(View v, int position, final TextView tv1, final TextView tv2, final TextView tv3, ImageView img, long id) {
        if (!isFlag) {
            final String phone = tv3.getText().toString();
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(intent);
        } else {
            deleteEditProfile(id);
            hospitalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the contact editor only in edit mode, passing relation, name, phone and the contact id
     * as string extras.
     */
    public void addOnClidkItem(View v, int p, final TextView tv1, final TextView tv2,
                               final TextView tv3, long id) {
        if (edit_MyProfile_Save.getText().toString().equals("保存")) {
            intent = new Intent().setClass(this, EmergencyContactActivity.class);
            intent.putExtra("relation", tv1.getText().toString());
            intent.putExtra("name", tv2.getText().toString());
            intent.putExtra("phone", tv3.getText().toString());
            intent.putExtra("family_id", id + "");
            startActivity(intent);
        }
    }

    public void deleteMyFamilyMember(View v, int p) {
    }

    /**
     * Listener for the blood-type dialog that also remembers the last picked index, which the next
     * dialog preselects.
     */
    class RadioOnClick implements DialogInterface.OnClickListener {
        private int index;

        public RadioOnClick(int index) {
            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // The tapped item is stored before it is used, so tvBloodType and user get the same
            // value that later dialogs preselect.
            setIndex(whichButton);
            tvBloodType.setText(areas[index]);
            user.setBloodType(areas[index]);
            dialog.dismiss();
        }
    }

    /**
     * Sends a delEmergencyContactPerson request with the user and contact ids; on a response it
     * toasts the server message and clears isResult, and on a network error it toasts a connection
     * error.
     */
    public void deleteEditProfile(long id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "delEmergencyContactPerson");
        map.put("userid", String.valueOf(user.getId()));
        map.put("contactid", id + "");
        String url = "https://api.example/app_api/v2.4.1/json_201411/userdata.jsp";
        app.httpPostNormalEx(url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject r) {
                        try {
                            Util.toastS(app, r.getString("msg"));
                            isResult = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        Util.toastS(ProfileActivity.this, R.string.connection_error);
                    }
                });
    }

    /**
     * Sends the blood type shown on screen and the two medical text boxes as
     * setEmergencyMedicalInfo, and toasts the server message on a response; network errors show
     * nothing.
     */
    public void saveEditProfile(int position) { //保存按钮接口 修改个人信息
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "setEmergencyMedicalInfo");
        map.put("userid", String.valueOf(user.getId()));
        map.put("bloodtype", tvBloodType.getText().toString());
        map.put("drug_allergy", hospital_Allergy.getText().toString());
        map.put("critical_illness", hospital_CaseHistory.getText().toString());
        String url = "https://api.example/app_api/v2.4.1/json_201411/userdata.jsp";
        app.httpPostNormalEx(url, map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject r) {
                        try {
                            Util.toastS(app, r.getString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                    }
                });
    }

    /**
     * Edit mode exists only as the save label's text: true only when it reads exactly 保存.
     */
    public boolean isOnclick(String tvstatus) { //判断按钮内容，解决adapter传值
        return tvstatus.equals("保存");
    }

    @Override
    public void familyConferManage(View view, int position, boolean b) {

    }

    @Override
    public void repeatRefuseSend(View v, String relation, TextView name, int family_id) {

    }

    @Override
    public void repeatSend(View v, String relation, TextView name, int family_id) {

    }

    /**
     * Static edit-mode flag: cleared in onCreate and set in showInitImag; IsPlayPhone reads it to
     * choose between dialling and deleting.
     */
    public static boolean isFlag;
}
