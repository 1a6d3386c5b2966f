/*
 * Runs a shop-registration form. It pre-fills the fields from the shared GlobalInfo shop record
 * and the cached shop types, lets the user pick a logo (camera then crop, or gallery with crop)
 * and a province/city, and then sends the shop to the server. A submit follows a fixed chain:
 * createShop validates the fields, saves them locally and disables the register button. It then
 * either posts right away through uploadShopInfo, or first uploads the logo with UploadManager,
 * which needs an upload token from getQiniuToken and calls uploadShopInfo when it succeeds. The
 * disabled state of the register button also serves as the "submission pending" flag that the
 * token callback reads. A Handler applies UI changes from the callbacks by message code: 0/1 show
 * or hide the loading dialog, 10/11 disable or enable the button, and 21 rebuilds the type radio
 * buttons.
 */
package com.raldatec.weishang.fragment.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldatec.uil.util.UniversalImageLoadTool;
import com.raldatec.weishang.R;
import com.raldatec.weishang.activity.ChooseCityActivity;
import com.raldatec.weishang.activity.goods.CreateGoodsActivity;
import com.raldatec.weishang.activity.shop.CreateShopActivity;
import com.raldatec.weishang.http.HttpUtil;
import com.raldatec.weishang.http.MyHttpTool;
import com.raldatec.weishang.util.BitmapUtil;
import com.raldatec.weishang.util.FileIOUtil;
import com.raldatec.weishang.util.FilePathUtil;
import com.raldatec.weishang.util.GlobalCache;
import com.raldatec.weishang.util.GlobalInfo;
import com.raldatec.weishang.util.GlobalMethod;
import com.raldatec.weishang.util.SharedPreferencesHelper;
import com.raldatec.weishang.vo.CityInfo;
import com.raldatec.weishang.vo.ProvinceInfo;
import com.raldatec.weishang.vo.ShopInfo;
import com.raldatec.weishang.vo.ShopType;
import com.raldatec.weishang.vo.ShopTypeSerializable;
import com.raldatec.weishang.widget.ActionSheetChoosePic;
import com.raldatec.weishang.widget.tips.LoadingDialog;
import com.raldatec.weishang.widget.tips.ToastTool;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the back row, the logo row, the address row and field, and the register
 * button. The host activity must be a CreateShopActivity, because the logo click casts
 * getActivity() to that type.
 */
public class CreateShopFragment extends Fragment implements View.OnClickListener {

    /**
     * Request codes for the picture flow. TAKE_BIG_PICTURE is always followed by a crop that
     * reports as CROP_BIG_PICTURE, while CHOOSE_BIG_PICTURE and CROP_BIG_PICTURE both end in
     * setPicToView.
     */
    private final static int CHOOSE_BIG_PICTURE = 2;
    private final static int CROP_BIG_PICTURE = 3;
    private final static int TAKE_BIG_PICTURE = 1;

    private LinearLayout llBack;
    private LinearLayout llLogo;
    private Button btnRegister;
    private ImageView ivLogo;
    private EditText etShopName;
    private EditText etUserName;
    private EditText etSlogon;
    private EditText etUserIdNum;
    private EditText etPhoneNum;
    private RadioGroup rgShopNature;
    /**
     * True while a newly chosen or restored local logo is waiting to be uploaded; createShop reads
     * it to decide whether to upload the logo before posting the shop, and uploadLogo clears it.
     */
    private boolean m_flagPic = false;
    /**
     * Position in GlobalInfo.g_lShopType, not a type id; the default 0 picks the first listed
     * type, and any value at or past the list size makes the submitted category -1.
     */
    private int m_selectedShopType = 0;
    private LoadingDialog dlgWait;
    /**
     * Target file for camera or crop output; it must keep its value from startActivityForResult
     * until onActivityResult reads it.
     */
    private Uri imageUri;
    /**
     * Fixed cache location for the uploaded logo, set in initData; after each successful upload
     * the image is copied here so the next opening of the form can show it again.
     */
    private String m_strLogoPath;
    /**
     * Path of the image currently shown but not yet uploaded; uploadLogo uploads this file and
     * fails early when it is null or empty.
     */
    private String m_strLogoPathTemp;
    private UploadManager uploadManager;
    /**
     * Upload token and URL prefix returned by the getUptoken request; both must be non-null before
     * createShop skips fetching them again.
     */
    private String m_qiniuToken;
    private String m_qiniuDomain;
    /**
     * Public logo URL built as domain plus returned key; it is sent and stored only when
     * non-empty, so a logo that was not uploaded in this session is never re-sent.
     */
    private String m_logo_server_url;
    /**
     * Crop settings: a 1:1 aspect ratio scaled to a 200 by 200 output.
     */
    private final static int outputX = 200;
    private final static int outputY = 200;
    private final static int aspectX = 1;
    private final static int aspectY = 1;
    private LinearLayout llAddress;
    private EditText etAddress;
    /**
     * Chosen province and city, kept as deepClone results; each is sent to the server only when
     * non-null, and both must be set before the local record is updated.
     */
    private ProvinceInfo m_selectedProvince;
    private CityInfo m_selectedCity;
    private final static int CREATE_SHOP_REQUEST_CHOOSE_CITY = 13;

    /**
     * Serializes UI changes from the network callbacks by message code, so every show, hide and
     * enable step goes through one place.
     */
    private Handler dlgHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Replaces any dialog that is already showing, so dlgWait never refers to more
                // than one open dialog.
                case 0:
                    if (dlgWait != null && dlgWait.isShowing()) {
                        dlgWait.dismiss();
                        dlgWait = null;
                    }
                    dlgWait = new LoadingDialog(getActivity());
                    dlgWait.show();
                    break;
                case 1:
                    // Dismisses only while the host activity exists and is not finishing;
                    // otherwise the reference is kept.
                    if (dlgWait != null && dlgWait.isShowing() &&
                            getActivity() != null && !getActivity().isFinishing()) {
                        dlgWait.dismiss();
                        dlgWait = null;
                    }
                    break;
                case 21:// 显示店铺类型信息
                    initShopType();
                    break;
                // Code 10 marks the start of a submission; every end path of the upload chain
                // sends 11, and getQiniuToken treats a disabled button as a submission waiting for
                // its token.
                case 10:
                    btnRegister.setEnabled(false);
                    break;
                case 11:
                    btnRegister.setEnabled(true);
                    break;
            }
        }

        ;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; controls are looked up in onActivityCreated, where getView() already
        // returns this layout.
        return inflater.inflate(R.layout.fragment_create_shop, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initCtrl must run first because initData writes into the views it binds. The token is
        // fetched early so a later submit with a logo can upload at once; if it arrives while the
        // button is enabled, it is only stored.
        initCtrl();
        initData();
        getQiniuToken();
    }

    @Override
    public void onPause() {
        // Analytics page tracking, paired with the onResume call below.
        MobclickAgent.onPause(this.getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this.getActivity());
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initCtrl() {
        llBack = (LinearLayout) getView().findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);

        llLogo = (LinearLayout) getView().findViewById(R.id.ll_logo);
        llLogo.setOnClickListener(this);

        btnRegister = (Button) getView().findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        ivLogo = (ImageView) getView().findViewById(R.id.iv_logo);
        etShopName = (EditText) getView().findViewById(R.id.et_shop_name);
        etUserName = (EditText) getView().findViewById(R.id.et_user_name);
        etSlogon = (EditText) getView().findViewById(R.id.et_shop_slogon);
        etUserIdNum = (EditText) getView().findViewById(R.id.et_user_id_card_num);
        etPhoneNum = (EditText) getView().findViewById(R.id.et_phone_num);

        etAddress = (EditText) getView().findViewById(R.id.et_shop_address);
        etAddress.setOnClickListener(this);

        rgShopNature = (RadioGroup) getView().findViewById(R.id.rg_nature);
        // Maps the checked button back to a list position by comparing its label with each type
        // name. The first matching name wins, and if no name matches, the previous selection is
        // kept.
        rgShopNature.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton tempButton = (RadioButton) getView().findViewById(checkedId);
                String strContent = tempButton.getText().toString();
                for (int i = 0; i < GlobalInfo.g_lShopType.size(); i++) {
                    ShopType type = GlobalInfo.g_lShopType.get(i);
                    if (type.getType_name().equals(strContent)) {
                        m_selectedShopType = i;
                        break;
                    }
                }
            }
        });
        llAddress = (LinearLayout) getView().findViewById(R.id.ll_shop_address);
        llAddress.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        uploadManager = new UploadManager();

        // Pre-fills the phone field with the stored account name; a non-null service phone in the
        // shop record overwrites it further down.
        SharedPreferencesHelper sp = new SharedPreferencesHelper(getActivity(), "YIJI_WEISHANG");
        String strPhoneTemp = sp.getValue("PREFERENCE_ITEM_ACCOUNT_NAME");
        if (strPhoneTemp != null && strPhoneTemp.length() > 0) {
            etPhoneNum.setText(strPhoneTemp);
        }

        // Creates the shop picture directory if needed so the cached logo copy in uploadLogo has
        // somewhere to go.
        String strDirLogo = FilePathUtil.getPicturePath(getActivity()) + File.separator + "shop";
        File fileDirLogo = new File(strDirLogo);
        if (!fileDirLogo.exists()) {
            fileDirLogo.mkdirs();
        }
        m_strLogoPath = strDirLogo + File.separator + "shop_logo.jpg";

        // 初始化已有的商户信息
        if (GlobalInfo.g_shop_info != null) {
            String strShopName = GlobalInfo.g_shop_info.getShop_name();
            String strUserName = GlobalInfo.g_shop_info.getUser_name();
            String strUserIDNum = GlobalInfo.g_shop_info.getUser_id_num();
            String strPhoneNum = GlobalInfo.g_shop_info.getService_phone();
            String strShopDesc = GlobalInfo.g_shop_info.getShop_desc();
            int iTypeID = GlobalInfo.g_shop_info.getType_id();
            if (strShopName != null) {
                etShopName.setText(strShopName);
            }
            if (strUserName != null) {
                etUserName.setText(strUserName);
            }
            if (strUserIDNum != null) {
                etUserIdNum.setText(strUserIDNum);
            }
            if (strPhoneNum != null) {
                etPhoneNum.setText(strPhoneNum);
            }
            if (strShopDesc != null) {
                etSlogon.setText(strShopDesc);
            }
            // Looks up the list position of the saved type id: for example, type id 5 stored at
            // position 2 sets the selection to 2. If the id is not found, or the type list is
            // still empty because it will be downloaded later, the selection stays 0.
            if (iTypeID >= 0) {
                if (GlobalInfo.g_lShopType != null && GlobalInfo.g_lShopType.size() > 0) {
                    for (int i = 0; i < GlobalInfo.g_lShopType.size(); i++) {
                        if (GlobalInfo.g_lShopType.get(i).getType_id() == iTypeID) {
                            m_selectedShopType = i;
                            break;
                        }
                    }
                }
            }
            // Needs both ids to be non-negative and a non-empty region list. The inner loop has no
            // break, so if two cities share an id, the last one sets the text; the outer break
            // stops after the first province whose id matches.
            if (GlobalInfo.g_shop_info.getProvince_id() >= 0 &&
                    GlobalInfo.g_shop_info.getCity_id() >= 0 &&
                    GlobalInfo.g_adminInfo != null &&
                    !GlobalInfo.g_adminInfo.getList().isEmpty()) {
                List<ProvinceInfo> lProvince = GlobalInfo.g_adminInfo.getList();
                for (ProvinceInfo provinceInfo : lProvince) {
                    if (provinceInfo.getProvince_id() == GlobalInfo.g_shop_info.getProvince_id()) {
                        String strProvince = provinceInfo.getProvince_name();
                        List<CityInfo> lCity = provinceInfo.getlCity();
                        for (CityInfo cityInfo : lCity) {
                            if (cityInfo.getCity_id() == GlobalInfo.g_shop_info.getCity_id()) {
                                String strCity = cityInfo.getCity_name();
                                String strContent = strProvince + "/" + strCity;
                                etAddress.setText(strContent);
                                m_selectedProvince = (ProvinceInfo) provinceInfo.deepClone();
                                m_selectedCity = (CityInfo) cityInfo.deepClone();
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            // A new empty record keeps GlobalInfo.g_shop_info non-null, which saveShopInfoLocally
            // depends on.
            GlobalInfo.g_shop_info = new ShopInfo();
        }

        // Prefers the logo path of the record: http URLs are shown through their small-image
        // variant, and other paths as given. Only when there is none does it fall back to the
        // cached local file. Only that fallback sets m_flagPic, so a logo already in the record is
        // not uploaded again unless the user picks a new one.
        m_flagPic = false;
        if (GlobalInfo.g_shop_info != null && GlobalInfo.g_shop_info.getLogo_path() != null) {
            if (GlobalInfo.g_shop_info.getLogo_path().startsWith("http://")) {
                UniversalImageLoadTool.display_default(BitmapUtil.getSmallImageUrl(GlobalInfo.g_shop_info.getLogo_path()),
                        ivLogo, R.drawable.sel_btn_add);
            } else {
                UniversalImageLoadTool.display_default(GlobalInfo.g_shop_info.getLogo_path(), ivLogo
                        , R.drawable.sel_btn_add);
            }
        } else if (new File(m_strLogoPath).exists()) {
            Bitmap bm = BitmapFactory.decodeFile(m_strLogoPath);
            if (bm != null) {
                ivLogo.setImageBitmap(bm);
                m_strLogoPathTemp = new String(m_strLogoPath);
                m_flagPic = true;
            }
        }

        // 初始化店铺类型选择列表
        if (GlobalInfo.g_lShopType != null && GlobalInfo.g_lShopType.size() > 0) {
            initShopType();
        } else {
            if (!GlobalMethod.isNetworkAvailable(getActivity())) {
                ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
                getActivity().finish();
            } else {
                requestShopType();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the address row and the address field open the same city chooser.
        switch (v.getId()) {
            case R.id.ll_back:
                getActivity().onBackPressed();
                break;
            case R.id.ll_logo:
                CreateShopActivity act = (CreateShopActivity) getActivity();
                // The host activity is passed as the context and as both listeners, so the
                // activity receives the sheet's choice.
                ActionSheetChoosePic.showSheet(act, act, act);
                break;
            case R.id.ll_shop_address:
                chooseAddress();
                break;
            case R.id.et_shop_address:
                chooseAddress();
                break;
            case R.id.btn_register:
                createShop();
                break;
            default:
                break;
        }
    }

    private void chooseAddress() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChooseCityActivity.class);
        // Started from the fragment so the result, with request code 13, comes back to this
        // fragment's onActivityResult.
        startActivityForResult(intent, CREATE_SHOP_REQUEST_CHOOSE_CITY);
    }

    private void initShopType() {
        // Rebuilds the group from scratch so repeated calls do not duplicate buttons; a button is
        // checked only when its position equals m_selectedShopType.
        rgShopNature.removeAllViews();
        int index = 0;
        for (ShopType shopType : GlobalInfo.g_lShopType) {
            RadioButton tempButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.my_radio_button, null);
            tempButton.setText(shopType.getType_name());
            rgShopNature.addView(tempButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (m_selectedShopType == index) {
                tempButton.setChecked(true);
            }
            index++;
        }
    }

    /**
     * 下载所有的店铺类型
     */
    private void requestShopType() {
        // Message 0 shows the loading dialog; both onSuccess and onFailure send 1 to hide it.
        dlgHandler.sendEmptyMessage(0);
        String strURL = "http://api.storefront.example/shop/getShopType";

        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dlgHandler.sendEmptyMessage(1);
                // Only a success status with a non-empty data array replaces the global list,
                // persists it and sends 21. Every other outcome leaves the radio group unbuilt,
                // and only the exception path shows a toast.
                if (responseInfo != null && responseInfo.statusCode == 200) {
                    Object result = responseInfo.result;
                    if (result != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(responseInfo.result);
                            JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                            if (jsonMeta != null) {
                                String strStatus = jsonMeta.optString("status");
                                if (strStatus != null && "N000000".equals(strStatus)) {
                                    JSONArray arrData = jsonResponse.optJSONArray("data");
                                    if (arrData != null && arrData.length() > 0) {
                                        int len = arrData.length();
                                        // The list is cleared only after a non-empty array is
                                        // confirmed, so an empty reply keeps the old types.
                                        GlobalInfo.g_lShopType.clear();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject obj = arrData.getJSONObject(i);
                                            // optInt gives 0 and optString gives "" for missing
                                            // keys, so incomplete entries are still added with
                                            // those defaults.
                                            int iTypeID = obj.optInt("type_id");
                                            String strTypeName = obj.optString("type_name");
                                            String strTypeDesc = obj.optString("type_desc");
                                            ShopType shopType = new ShopType();
                                            shopType.setType_id(iTypeID);
                                            shopType.setType_name(strTypeName);
                                            shopType.setType_desc(strTypeDesc);
                                            GlobalInfo.g_lShopType.add(shopType);
                                        }
                                        // Saves the list to the shop-type file through a
                                        // serializable wrapper, which lets a later opening find
                                        // GlobalInfo.g_lShopType already filled.
                                        ShopTypeSerializable ser = new ShopTypeSerializable();
                                        ser.setList(GlobalInfo.g_lShopType);
                                        String strShopTypePath = FilePathUtil.getShopTypeFilePath(getActivity());
                                        FileIOUtil.saveObject(strShopTypePath, ser);
                                        dlgHandler.sendEmptyMessage(21); // 显示数据
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastTool.showErrorTips(getActivity(), R.string.string_error_get_data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dlgHandler.sendEmptyMessage(1);
            }
        });
    }

    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Maps the action sheet choice to a picture source: 0 for the camera and 1 for the album; any
     * other index does nothing.
     */
    public void onClick(int whichButton) {
        switch (whichButton) {
            case 0:
                openCamera();
                break;
            case 1:
                openAlbum();
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        // A millisecond timestamp gives each capture its own file name under the picture save
        // path.
        String strPath = FilePathUtil.getPicturePath4Save(getActivity())
                + File.separator + System.currentTimeMillis() + ".jpg";
        imageUri = Uri.fromFile(new File(strPath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_BIG_PICTURE);
    }

    private void openAlbum() {
        String strPath = FilePathUtil.getPicturePath4Save(getActivity())
                + File.separator + System.currentTimeMillis() + ".jpg";
        imageUri = Uri.fromFile(new File(strPath));
        // Asks the picker to crop to 1:1 at 200 by 200 and to write a JPEG to imageUri instead of
        // returning the data, so setPicToView reads the result from that file.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出格式
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, CHOOSE_BIG_PICTURE);
    }

    /**
     * URI转为Bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the stream cannot be opened or the bytes do not decode; the stream is
        // closed in finally on every path.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 裁剪图片
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Input and output are the same URI, so the crop overwrites the captured photo with the
        // 200 by 200 result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示图片。目前使用方式是保存到URI里再读取出来
     */
    private void setPicToView() {
        // Changes the shown logo and sets the pending flag only when decoding succeeds; the
        // gallery is notified about the file either way.
        if (imageUri != null) {
            Bitmap bitmap = decodeUriAsBitmap(imageUri);
            if (bitmap != null) {
                ivLogo.setImageBitmap(bitmap);
                m_strLogoPathTemp = imageUri.getPath();
                m_flagPic = true;
            }
            BitmapUtil.notifySystemGallery(getActivity(), imageUri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored, so the previous picture
        // and address stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_BIG_PICTURE:
                    // A camera photo reaches the view only after the crop step reports back with
                    // CROP_BIG_PICTURE.
                    cropImageUri(imageUri, outputX, outputY, CROP_BIG_PICTURE);
                    break;
                case CHOOSE_BIG_PICTURE:
                    setPicToView();
                    break;
                case CROP_BIG_PICTURE:
                    setPicToView();
                    break;
                case CREATE_SHOP_REQUEST_CHOOSE_CITY: {
                    // Both the selected_province and selected_city extras must be present;
                    // otherwise the earlier choice is kept.
                    Bundle bdl = data.getExtras();
                    if (bdl != null) {
                        ProvinceInfo tempProvince = (ProvinceInfo) bdl.getSerializable("selected_province");
                        CityInfo tempCity = (CityInfo) bdl.getSerializable("selected_city");
                        if (tempProvince != null && tempCity != null) {
                            m_selectedProvince = (ProvinceInfo) tempProvince.deepClone();
                            m_selectedCity = (CityInfo) tempCity.deepClone();
                            etAddress.setText(tempProvince.getProvince_name() + "/" + tempCity.getCity_name());
                        }
                    }
                }
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传店铺信息
     */
    private void uploadShopInfo() {

        // Reads the form again at send time instead of using the values checked in createShop.
        String strShopName = etShopName.getText().toString().trim();
        String strUserName = etUserName.getText().toString().trim();
        String strUserIDNum = etUserIdNum.getText().toString().trim();
        String strPhoneNum = etPhoneNum.getText().toString().trim();
        String strSlogon = etSlogon.getText().toString().trim();
        // Falls back to -1 when the stored position is outside the type list, for example when the
        // list is empty; "" + -1 then sends "-1" as shop_category.
        int iShopType = -1;
        if (m_selectedShopType < GlobalInfo.g_lShopType.size()) {
            iShopType = GlobalInfo.g_lShopType.get(m_selectedShopType).getType_id();
        }
        int iShopCategoryID = iShopType;

        String strURL = "http://api.storefront.example/shop/createShop";
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        params.addBodyParameter("shop_name", strShopName);
        params.addBodyParameter("user_name", strUserName);
        params.addBodyParameter("id_num", strUserIDNum);
        params.addBodyParameter("phone_num", strPhoneNum);
        params.addBodyParameter("shop_category", "" + iShopCategoryID);
        params.addBodyParameter("shop_desc", strSlogon);
        if (m_selectedProvince != null) {
            params.addBodyParameter("province_id", "" + m_selectedProvince.getProvince_id());
        }
        if (m_selectedCity != null) {
            params.addBodyParameter("city_id", "" + m_selectedCity.getCity_id());
        }
        // area_id is always sent, and always empty.
        params.addBodyParameter("area_id", "");

        if (m_logo_server_url != null && m_logo_server_url.length() > 0) {
            params.addBodyParameter("logo_path", m_logo_server_url);
        }
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Re-enables the register button on every reply, whatever its outcome.
                dlgHandler.sendEmptyMessage(11);
                // bFlag records that a message has already been shown. A success status without a
                // shop_id, a parse error or a non-200 reply falls through to the generic error; a
                // non-success status shows the server's info text instead.
                boolean bFlag = false;
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null) {
                                String strInfo = jsonMeta.optString("info");
                                if ("N000000".equals(strStatus)) {
                                    JSONObject jsonData = jsonResponse.optJSONObject("data");
                                    if (jsonData != null) {
                                        String shop_id = jsonData.optString("shop_id");
                                        if (shop_id != null && shop_id.length() > 0) {
                                            bFlag = true;
                                            ToastTool.showSuccessTips(getActivity(), R.string.string_success_create_shop);
                                            // Stores the returned id in the local record before
                                            // offering to add the first goods.
                                            saveShopInfoLocally(shop_id);
                                            showCreateGoodsDlg();
                                        }
                                    }
                                } else {
                                    bFlag = true;
                                    ToastTool.showErrorTips(getActivity(), strInfo);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (!bFlag) {
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_create_shop);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dlgHandler.sendEmptyMessage(11);
                ToastTool.showErrorTips(getActivity(), R.string.string_error_create_shop);
            }
        });
    }

    private void showCreateGoodsDlg() {
        // Waits one second before showing the dialog; the null check skips it if the fragment has
        // been detached in the meantime.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.myCustomizedDialog);
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.dialog_yes_no);
                    TextView tvNotice = (TextView) window.findViewById(R.id.tv_notice);
                    tvNotice.setText(getActivity().getResources().getString(R.string.string_notice_create_first_goods));
                    TextView tvOK = (TextView) window.findViewById(R.id.tv_ok);
                    TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
                    tvOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Sets the shared flag before opening goods creation, then finishes
                            // the host so the register screen is not left behind.
                            GlobalCache.g_flag_create_goods_first = true;
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CreateGoodsActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Called in two situations: as a prefetch from onActivityCreated, and from createShop when the
     * token is missing. The callbacks tell them apart by the button state: a disabled button means
     * a submission is waiting, so success continues with uploadLogo and failure ends the
     * submission with message 11 and an error toast, while during a prefetch failures stay silent.
     */
    private void getQiniuToken() {
        String strURL = "http://api.storefront.example/basic/getUptoken";
        RequestParams params = HttpUtil.getHttpRequestBasicParam();
        MyHttpTool http = new MyHttpTool();
        http.send(getActivity(), HttpRequest.HttpMethod.POST, strURL, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                boolean bFlag = false;
                if (responseInfo != null && responseInfo.statusCode == 200 && responseInfo.result != null) {
                    try {
                        JSONObject jsonResponse = new JSONObject(responseInfo.result);
                        JSONObject jsonMeta = jsonResponse.optJSONObject("meta");
                        if (jsonMeta != null) {
                            String strStatus = jsonMeta.optString("status");
                            if (strStatus != null && "N000000".equals(strStatus)) {
                                JSONObject jsonData = jsonResponse.optJSONObject("data");
                                if (jsonData != null) {
                                    String domain = jsonData.optString("domain");
                                    String uptoken = jsonData.optString("uptoken");
                                    // Both domain and token must be non-empty; otherwise bFlag
                                    // stays false and the failure path below runs.
                                    if (domain != null && domain.length() > 0 && uptoken != null && uptoken.length() > 0) {
                                        bFlag = true;
                                        m_qiniuDomain = domain;
                                        m_qiniuToken = uptoken;
                                        if (!btnRegister.isEnabled()) {
                                            uploadLogo();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (!btnRegister.isEnabled()) {
                            dlgHandler.sendEmptyMessage(11);
                            ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_shop_logo_failed);
                        }
                    }
                }
                if (!bFlag) {
                    if (!btnRegister.isEnabled()) {
                        dlgHandler.sendEmptyMessage(11);
                        ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_shop_logo_failed);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!btnRegister.isEnabled()) {
                    dlgHandler.sendEmptyMessage(11);
                    ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_shop_logo_failed);
                }
            }
        });

    }

    private void uploadLogo() {
        // With no image path, the upload is abandoned and the pending flag is cleared, so the next
        // createShop posts the shop without a logo.
        if (m_strLogoPathTemp == null || m_strLogoPathTemp.length() == 0) {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_shop_logo_failed);
            m_flagPic = false;
            dlgHandler.sendEmptyMessage(11);
            return;
        }
        File file = new File(m_strLogoPathTemp);
        if (file.exists()) {
            // Passes a null key and reads the stored name from the key field of the response.
            uploadManager.put(m_strLogoPathTemp, null, m_qiniuToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                    if (info.statusCode == 200) {
                        boolean bFlag = false;
                        if (response != null) {
                            String keyTemp = response.optString("key");
                            if (keyTemp != null && keyTemp.length() > 0) {
                                bFlag = true;
                                // Plain concatenation, so a domain of "d/" and a key of "k" give
                                // "d/k"; the domain must already end with its separator.
                                String img_url = m_qiniuDomain + keyTemp;
                                // Copies the image to the cache path for the next opening, clears
                                // the flag so a retry after a failed shop request does not upload
                                // again, and saves the new URL locally before posting the shop.
                                FileIOUtil.copyFile(m_strLogoPathTemp, m_strLogoPath, true);
                                m_logo_server_url = img_url;
                                m_flagPic = false;
                                saveShopInfoLocally(null);
                                uploadShopInfo();
                            }
                        }
                        if (!bFlag) {
                            dlgHandler.sendEmptyMessage(11);
                            ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_shop_logo_failed);
                        }
                    } else {
                        dlgHandler.sendEmptyMessage(11);
                        ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_shop_logo_failed);
                    }
                }
            }, null);
        } else {
            dlgHandler.sendEmptyMessage(11);
            ToastTool.showErrorTips(getActivity(), R.string.string_error_upload_shop_logo_failed);
        }
    }

    /**
     * 创建店铺
     */
    private void createShop() {
        // Checks the network first, then the required fields in order; the first empty one shows
        // its message and takes focus. The slogan is optional.
        if (!GlobalMethod.isNetworkAvailable(getActivity())) {
            ToastTool.showWarningTips(getActivity(), R.string.string_error_no_network);
            return;
        }
        String strShopName = etShopName.getText().toString().trim();
        String strUserName = etUserName.getText().toString().trim();
        String strUserIDNum = etUserIdNum.getText().toString().trim();
        String strPhoneNum = etPhoneNum.getText().toString().trim();
        String strSlogon = etSlogon.getText().toString().trim();

        if (strShopName.length() == 0) {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_shop_name_missing);
            etShopName.requestFocus();
        } else if (strUserName.length() == 0) {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_shop_user_name_missing);
            etUserName.requestFocus();
        } else if (strUserIDNum.length() == 0) {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_shop_user_id_num_missing);
            etUserIdNum.requestFocus();
        } else if (strPhoneNum.length() == 0) {
            ToastTool.showErrorTips(getActivity(), R.string.string_error_shop_phone_num_missing);
            etPhoneNum.requestFocus();
        } else {
            // 先存到本地
            saveShopInfoLocally(null);
            // Queued before the token request starts, so the button is already disabled by the
            // time that request's callback checks it.
            dlgHandler.sendEmptyMessage(10);
            if (m_flagPic) {
                // A missing domain or token triggers a new fetch; its success callback goes on to
                // uploadLogo because the button is disabled.
                if (m_qiniuDomain == null || m_qiniuToken == null) {
                    getQiniuToken();
                } else {
                    uploadLogo();
                }
            } else {
                uploadShopInfo();
            }
        }
    }

    /**
     * Writes the form into the shared GlobalInfo.g_shop_info and persists it to the shop-info
     * file. The id is set only when one is given, the logo only after an upload, and the region
     * only when both parts are chosen. The category is -1 for an out-of-range position. The record
     * must be non-null, which initData ensures.
     */
    private void saveShopInfoLocally(String shop_id) {
        String strShopName = etShopName.getText().toString().trim();
        String strUserName = etUserName.getText().toString().trim();
        String strUserIDNum = etUserIdNum.getText().toString().trim();
        String strPhoneNum = etPhoneNum.getText().toString().trim();
        String strSlogon = etSlogon.getText().toString().trim();
        int iShopType = -1;
        if (m_selectedShopType < GlobalInfo.g_lShopType.size()) {
            iShopType = GlobalInfo.g_lShopType.get(m_selectedShopType).getType_id();
        }
        if (shop_id != null) {
            // Integer.valueOf needs a decimal string; anything else throws NumberFormatException.
            GlobalInfo.g_shop_info.setShop_id(Integer.valueOf(shop_id));
        }
        GlobalInfo.g_shop_info.setShop_name(strShopName);
        GlobalInfo.g_shop_info.setUser_name(strUserName);
        GlobalInfo.g_shop_info.setUser_id_num(strUserIDNum);
        GlobalInfo.g_shop_info.setService_phone(strPhoneNum);
        GlobalInfo.g_shop_info.setShop_desc(strSlogon);
        GlobalInfo.g_shop_info.setCategory_id(iShopType);

        if (m_logo_server_url != null && m_logo_server_url.length() > 0) {
            GlobalInfo.g_shop_info.setLogo_path(m_logo_server_url);
        }
        if (m_selectedProvince != null && m_selectedCity != null) {
            GlobalInfo.g_shop_info.setProvince_id(m_selectedProvince.getProvince_id());
            GlobalInfo.g_shop_info.setCity_id(m_selectedCity.getCity_id());
        }

        String strShopInfoPath = FilePathUtil.getShopInfoFilePath(getActivity());
        FileIOUtil.saveObject(strShopInfoPath, GlobalInfo.g_shop_info);
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing, since no later callback will hide it once the
        // fragment is gone.
        if (dlgWait != null && dlgWait.isShowing()) {
            dlgWait.dismiss();
            dlgWait = null;
        }
        super.onDestroy();
    }
}
