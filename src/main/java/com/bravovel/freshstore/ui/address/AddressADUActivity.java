/*
 * Form screen for adding or editing a delivery address. initViews reads the "UPDATE", "id" and
 * "DisplayType" extras. It then has fillForm prefill the form in edit mode and bindListeners wire
 * the clicks. The map picker returns coordinates and region names through onActivityResult, and
 * the submit click validates the fields, builds an AddressBean and hands it to saveAddress.
 * saveAddress first queries the store service with the coordinates, then sends the save or update
 * request; on return code "200000" it may record the result as the default address, in preferences
 * and in AppConfig's location and shop fields, before finishing. The back key and the title's back
 * icon both go through showExitDialog.
 */
package com.bravovel.freshstore.ui.address;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bravovel.freshstore.R;
import com.bravovel.freshstore.base.BaseActivity;
import com.bravovel.freshstore.bean.StoreBean;
import com.bravovel.freshstore.cview.TitleBarView;
import com.bravovel.freshstore.cview.ToggleButton;
import com.bravovel.freshstore.lib.base.entities.AddressBean;
import com.bravovel.freshstore.lib.base.entities.ResponseBean;
import com.bravovel.freshstore.lib.base.entities.ResponseBean2;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddressCallback;
import io.reactivex.Observable;
import unnamed.ApiClient;
import unnamed.AppConfig;
import retrofit2.http.Body;
import unnamed.BroadcastCallback;
import unnamed.DetailDialog;
import unnamed.DeviceInfo;
import io.reactivex.disposables.Disposable;
import retrofit2.http.GET;
import com.google.gson.Gson;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import unnamed.LengthLimitWatcher;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.PhoneValidator;
import retrofit2.http.POST;
import unnamed.RxBus;
import unnamed.ShopHelper;
import unnamed.SpUtil;
import unnamed.StorePresenter;
import unnamed.StoreApi;
import unnamed.StringHelper;
import unnamed.ToastHelper;

/**
 * @description ：地址增加、修改
 */
@Deprecated
public class AddressADUActivity extends BaseActivity implements View.OnClickListener, AddressCallback, ScreenAutoTracker {
    /**
     * Request code for the map picker; onActivityResult accepts the answer only when this code
     * arrives with result code 2.
     */
    public static final int REQUEST_LOCATION = 1;
    public EditText receiveNameEdit, receivePhoneEdit,addressEdit;
    public TitleBarView titleBar;
    public TextView detailText;
    public LinearLayout mapLayout;
    public Intent intent;
    /**
     * updateFlag "0" means edit and "1" means add; the default is replaced in initViews by the
     * "UPDATE" extra, which may be null, and null is treated as add. latitude and longitude hold
     * text from the map result or the edit extras and are parsed on submit.
     */
    public String updateFlag = "1",displayType,addressId,area,city,province,street,
    locationString,latitude,longitude;
    public ImageView phoneIcon;
    /**
     * Set from the default toggle on each submit: 1 when open, otherwise 0; sent as text, where
     * "1" marks the default address.
     */
    public int status;
    public Button submitButton;
    public StorePresenter presenter;
    public ToggleButton defaultToggle;
    /**
     * Built in saveAddress but subscribed only after the store query answers, so the save request
     * is sent second.
     */
    public Observable<ResponseBean2> saveCall;


    @Override
    public int getLayoutId() {
        return R.layout.addressadufragment;
    }

    @Override
    public void initViews() {
        intent = new Intent();
        displayType = getIntent().getStringExtra("DisplayType");
        titleBar = findViewById(R.id.tbv_title);
        detailText = findViewById(R.id.et_details);
        mapLayout = findViewById(R.id.iv_toMap);
        receiveNameEdit = findViewById(R.id.et_receiveName);
        // Built after setContentView has run for getLayoutId, sharing the activity's disposables
        // container with the requests below.
        presenter = new StorePresenter(this,disposables);
        receiveNameEdit.addTextChangedListener(new LengthLimitWatcher(16,receiveNameEdit));
        receivePhoneEdit = findViewById(R.id.et_receivePhone);
        addressEdit = findViewById(R.id.et_address);
        defaultToggle = findViewById(R.id.toggle);
        submitButton = findViewById(R.id.mb_adu);
        phoneIcon = findViewById(R.id.iv_address_phone);
        // These extras must be read before fillForm, which chooses edit or add mode from
        // updateFlag and reads the other edit fields itself.
        if(getIntent()!=null){
            updateFlag = getIntent().getStringExtra("UPDATE");
            addressId = getIntent().getStringExtra("id");
        }
        // Views must already be found here, because fillForm writes into them and bindListeners
        // attaches to them.
        fillForm();
        bindListeners();
    }



    /**
     * Checks run in a fixed order and stop at the first failure, showing its own toast. The phone
     * must be non-empty, at least 11 characters after trimming, and accepted by PhoneValidator.
     * Example: "12345" passes the empty check but fails the length check, so PhoneValidator is
     * never called.
     */
    public final Boolean validateInput(){
        if(receiveNameEdit.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(),getString(R.string.address_input_one),Toast.LENGTH_LONG).show();
            return false;
        }
        if(receivePhoneEdit.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(),getString(R.string.address_input_two),Toast.LENGTH_LONG).show();
            return false;
        }
        if(receivePhoneEdit.getText().toString().trim().length()<11){
            Toast.makeText(getApplicationContext(),getString(R.string.address_input_three),Toast.LENGTH_LONG).show();
            return false;
        }
        if(!PhoneValidator.isPhoneNumber(receivePhoneEdit.getText().toString().trim())){
            Toast.makeText(getApplicationContext(),getString(R.string.address_input_four),Toast.LENGTH_LONG).show();
            return false;
        }
        if(detailText.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(),getString(R.string.address_input_five),Toast.LENGTH_LONG).show();
            return false;
        }
        if(addressEdit.getText().toString().trim().equals("")){
            Toast.makeText(getApplicationContext(),getString(R.string.address_input_six),Toast.LENGTH_LONG).show();
            return false;
        }
        return true;

    }

    /**
     * Retrofit endpoints for address records. saveAddress uses updateAndUse for edits and
     * saveAndUse for new addresses, both with the bean as the JSON body.
     */
    public interface AddressApi {
        @GET("user/useraddr/queryAll")
        Observable<ResponseBean> queryAddressList(@Body AddressBean requestBean);
        @POST("user/useraddr/updateAndUse")
        Observable<ResponseBean2> updateAndUseAddress(@Body AddressBean requestBean);
        @POST("user/useraddr/saveAndUse")
        Observable<ResponseBean2> saveAndUseAddress(@Body AddressBean requestBean);
    }


    /**
     * type "EditAddress" selects the update request; any other string selects the save request.
     * Both branches first query the store for the bean's coordinates, so a save always waits for
     * that query to succeed. The bean's status then decides how strictly the store answer is
     * checked.
     */
    public void saveAddress(final AddressBean bean, final String type){
        ArrayMap<String, String> params = new ArrayMap<>();
        // Coordinates come from the bean, which onClick filled from parsed Doubles, so these are
        // numeric strings.
        params.put("longitude",String.valueOf(bean.getLongitude()));
        params.put("latitude",String.valueOf(bean.getLatitude()));
        params.put("diu","357522052261080");
        if("EditAddress".equals(type)){
            saveCall = ApiClient.getInstance().create(AddressApi.class).updateAndUseAddress(bean);
        }else{
            saveCall = ApiClient.getInstance().create(AddressApi.class).saveAndUseAddress(bean);
        }

        // Default-address path: the save request is subscribed only when the store answer is
        // non-null and getMatch() is true; otherwise nothing further happens.
        if("1".equals(bean.getStatus())){
            ApiClient.getInstance().create(StoreApi.class).queryStore(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BroadcastCallback<StoreBean>(disposables) {
                        @Override
                        public void onSuccess(StoreBean demo) {
                            if(demo != null && demo.getMatch()){
                                // Subscribing is what sends the request; observeOn moves the
                                // callbacks back to the main thread, where the views and toasts
                                // are touched.
                                saveCall
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<ResponseBean2>() {
                                            @Override
                                            public void onSubscribe(@NonNull Disposable disposable) {
                                                // Kept in the shared container so the request can be
                                                // disposed together with the other calls of this
                                                // screen.
                                                disposables.add(disposable);
                                            }

                                            @Override
                                            public void onNext(@NonNull ResponseBean2 descBeanRsponseBean) {
                                                // "200000" is the only code treated as success; any
                                                // other code shows the failure toast and keeps the
                                                // form open.
                                                if (descBeanRsponseBean.getReturnCode().equals("200000")) {
                                                    if("1".equals(bean.getStatus())){
                                                        // Persists the returned address as JSON under
                                                        // "DefaultAddress", then copies street, coordinates
                                                        // and shop id into AppConfig. AppConfig.shopId must
                                                        // be set before getShopId() is read for DeviceInfo
                                                        // and ShopHelper.
                                                        SpUtil.putString(AddressADUActivity.this,
                                                                "DefaultAddress",new Gson().toJson(descBeanRsponseBean.getDataInfo()));
                                                        AppConfig.locationAddress=descBeanRsponseBean.getDataInfo().getStreet();
                                                        AppConfig.latitudeText= String.valueOf(bean.getLatitude());
                                                        AppConfig.longitudeText=String.valueOf(bean.getLongitude());
                                                        AppConfig.shopId=descBeanRsponseBean.getDataInfo().getShopId();
                                                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
                                                        deviceInfo.saveShopId(AppConfig.getShopId());
                                                        ShopHelper.updateShopId(AppConfig.getShopId());
                                                    }
                                                    if ("EditAddress".equals(type)) {
                                                        ToastUtils.showShort(getString(R.string.address_alter_success));
                                                    } else {
                                                        ToastUtils.showShort(getString(R.string.address_add_success));
                                                    }
                                                    // Closing happens only on success, so after a
                                                    // failure the user can correct the form and submit
                                                    // again.
                                                    finish();
                                                } else {
                                                    if ("EditAddress".equals(type)) {
                                                        ToastUtils.showShort(getString(R.string.user_info_modify_fail));
                                                    } else {
                                                        ToastUtils.showShort(getString(R.string.address_add_fail));
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(@NonNull Throwable e) {
                                                // Covers network and conversion errors; this branch
                                                // shows only the generic message.
                                                ToastHelper.show(getApplicationContext(),getString(R.string.user_info_request_fail));
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }

                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
        }else{
            // Non-default path: the store answer is not inspected, so the save request is sent
            // after any successful query, matched or not.
            ApiClient.getInstance().create(StoreApi.class).queryStore(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BroadcastCallback<StoreBean>(disposables) {
                        @Override
                        public void onSuccess(StoreBean demo) {
                            saveCall
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<ResponseBean2>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable disposable) {
                                            disposables.add(disposable);
                                        }

                                        @Override
                                        public void onNext(@NonNull ResponseBean2 descBeanRsponseBean) {

                                            if (descBeanRsponseBean.getReturnCode().equals("200000")) {
                                                // When the screen was opened with a DisplayType
                                                // extra, the saved address becomes the current
                                                // address even if it is not the default. An Intent
                                                // tagged "SelectAddressFragment" is also posted on
                                                // RxBus for listeners of that tag.
                                                if(!TextUtils.isEmpty(displayType)){
                                                    SpUtil.putString(AddressADUActivity.this,
                                                            "DefaultAddress",new Gson().toJson(descBeanRsponseBean.getDataInfo()));
                                                    AppConfig.locationAddress=descBeanRsponseBean.getDataInfo().getStreet();
                                                    AppConfig.latitudeText= String.valueOf(bean.getLatitude());
                                                    AppConfig.longitudeText=String.valueOf(bean.getLongitude());
                                                    AppConfig.shopId=descBeanRsponseBean.getDataInfo().getShopId();
                                                    DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
                                                    deviceInfo.saveShopId(AppConfig.getShopId());
                                                    ShopHelper.updateShopId(AppConfig.getShopId());
                                                    Intent intent = new Intent();
                                                    intent.putExtra("typeName", "SelectAddressFragment");
                                                    RxBus.Companion.getInstance().post(intent);
                                                }
                                                if("1".equals(bean.getStatus())){
                                                    SpUtil.putString(AddressADUActivity.this,
                                                            "DefaultAddress",new Gson().toJson(descBeanRsponseBean.getDataInfo()));
                                                    AppConfig.locationAddress=descBeanRsponseBean.getDataInfo().getStreet();
                                                    AppConfig.latitudeText= String.valueOf(bean.getLatitude());
                                                    AppConfig.longitudeText=String.valueOf(bean.getLongitude());
                                                    AppConfig.shopId=descBeanRsponseBean.getDataInfo().getShopId();
                                                    DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
                                                    deviceInfo.saveShopId(AppConfig.getShopId());
                                                    ShopHelper.updateShopId(AppConfig.getShopId());
                                                }
                                                if ("EditAddress".equals(type)) {
                                                    ToastUtils.showShort(getString(R.string.address_alter_success));
                                                } else {
                                                    ToastUtils.showShort(getString(R.string.address_add_success));
                                                }
                                                finish();
                                            } else {
                                                if ("EditAddress".equals(type)) {
                                                    ToastUtils.showShort(getString(R.string.user_info_modify_fail));
                                                } else {
                                                    ToastUtils.showShort(getString(R.string.address_add_fail));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            // Unlike the default path, this message is prefixed
                                            // with the exception's text.
                                            ToastHelper.show(getApplicationContext(),e.toString()+ getString(R.string.user_info_request_fail));
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
        }

    }

    /**
     * AddressCallback hook; it posts the same "SelectAddressFragment" Intent on RxBus as the save
     * path with DisplayType does.
     */
    @Override
    public void onStoreMatched(@Nullable String addressJson, @Nullable Integer index, @NonNull String storeId) {
        Intent intent = new Intent();
        intent.putExtra("typeName", "SelectAddressFragment");
        RxBus.Companion.getInstance().post(intent);
    }

    @Override
    public void showError(@Nullable String message) {

    }

    /**
     * The detail text, the map row and the submit button route to onClick. The title's back icon
     * asks before leaving. The phone icon's listener only records the click for analytics.
     */
    public final void bindListeners(){
        detailText.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        titleBar.setBackIconClickListener(new TitleBarView.OnBackClickListener(){
            @Override
            public void onBackClick() {
                showExitDialog();
            }
        });

        phoneIcon.setOnClickListener(view -> SensorsDataAutoTrackHelper.trackViewOnClick(view));
    }

    /**
     * The form counts as unsaved only when all four fields hold text. If any one of them is empty,
     * the screen closes at once. Example: name and phone filled but address empty closes with no
     * dialog. Only a positive dialog result dismisses the dialog and finishes.
     */
    public final void showExitDialog() {
        if(receiveNameEdit.getText().toString().trim().equals("") ||
                receivePhoneEdit.getText().toString().trim().equals("") ||
                detailText.getText().toString().trim().equals("") ||
                addressEdit.getText().toString().trim().equals("") ){
            finish();
        }else{
            DetailDialog detailDialog = new DetailDialog(this,R.style.lib_pub_dialog_style,
                    getString(R.string.address_alter_no_save), new DetailDialog.ConfirmListener() {
                @Override
                public void onResult(Dialog dialog, boolean result) {
                    if(result){
                        dialog.dismiss();
                        finish();
                    }
                }
            });
            detailDialog.withTitle(getString(R.string.hint)).show();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The map opens the location choice, whose answer comes back under REQUEST_LOCATION.
        if (v.getId() == R.id.iv_toMap) {
            startActivityForResult(new Intent(this, SelectMapActivity.class), REQUEST_LOCATION);
        }
        // Submit: the toggle is read before validation, so status reflects the toggle state at the
        // moment of the click.
        if (v.getId() == R.id.mb_adu) {
            if(defaultToggle.isOpen()){
                status=1;
            }else{
                status=0;
            }
            if (validateInput()) {
                // Street is taken from the visible detail text rather than the street field, so in
                // edit mode it is the prefilled street and after a map pick it is the returned
                // location string.
                final AddressBean bean = new AddressBean();
                bean.setReceiveName(receiveNameEdit.getText().toString().trim());
                bean.setReceivePhone(receivePhoneEdit.getText().toString().trim());
                bean.setProvince(province);
                bean.setCity(city);
                bean.setArea(area);
                // Precondition: latitude and longitude must hold numeric text by now, from the map
                // result or the edit extras; Double.valueOf throws NumberFormatException for other
                // text.
                bean.setLatitude(Double.valueOf(latitude));
                bean.setLongitude(Double.valueOf(longitude));
                bean.setStreet(detailText.getText().toString().trim());
                // The shop id comes from the global AppConfig, not from this form.
                bean.shopId = AppConfig.shopId;
                // Null in add mode unless an "id" extra was passed; in edit mode it names the
                // record to update.
                bean.setId(addressId);
                bean.setAddrDetail(addressEdit.getText().toString().trim());
                bean.setStatus(String.valueOf(status));
                // Only "0" selects the update request; "1", null and any other value all save a
                // new address. "AddAress" matters only in being different from "EditAddress".
                if ("1".equals(updateFlag)) {
                    saveAddress(bean, "AddAress");
                } else if ("0".equals(updateFlag)) {
                    saveAddress(bean, "EditAddress");
                } else {
                    saveAddress(bean, "AddAress");
                }
            }
        }
        // Analytics is recorded for every click routed here, after the click has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Contact result: readContact gives the first row's name and cleaned number. Both fields
        // are filled only when the number is non-empty and valid; otherwise the invalid-phone
        // toast is shown and the fields stay unchanged. A null array means no row, and nothing
        // happens.
        if(requestCode==1001&&data!=null){
            String name = null;
            String phone=null;
            String [] strings = readContact(data.getData());
            if (strings != null) {
                name = strings[0];
                phone = strings[1];
                if(StringHelper.isNotEmpty(phone)&&PhoneValidator.isPhoneNumber(phone)){
                    receiveNameEdit.setText(name);
                    receivePhoneEdit.setText(phone);
                }else{
                    Toast.makeText(getApplicationContext(),getString(R.string.address_input_four),Toast.LENGTH_LONG).show();
                }
            }
        }
        // Map result: stores the coordinates and region names used by onClick and shows the
        // location string as the detail text.
        if (resultCode == 2 && requestCode == 1) {
            locationString = data.getStringExtra("getLocationString");
            latitude = data.getStringExtra("lat");
            longitude = data.getStringExtra("lng");
            province=data.getStringExtra("province");
            city=data.getStringExtra("city");
            area=data.getStringExtra("area");
            street=data.getStringExtra("street");
            detailText.setText(locationString);
            StringBuilder sb = new StringBuilder();
            sb.append("getLocationString:").append(locationString).append(",province:").append(province).append(",city:").append(city)
                    .append(",area:").append(area).append(",street:").append(street);
        }
    }


    /**
     * Reads DISPLAY_NAME and NUMBER from the first row of the picked contact. The number is
     * stripped of a "+86" prefix, spaces and hyphens; for example "+86 123-4567-8901" becomes
     * "12345678901". It returns null when the cursor is null or empty. The cursor is closed on
     * both paths.
     */
    public final String[] readContact(Uri uri) {
        String [] strings = new String[2];
        ContentResolver resolver = getContentResolver();
        // 查询联系人数据
        Cursor cursor = resolver.query(uri, null,
                null, null, null);
        // 提取数据
        if (cursor != null && cursor.moveToFirst()) {
            strings[0] = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            //电话号码
            strings[1] =  cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\+86", "").replaceAll(" ", "").replaceAll("-", "");
            cursor.close();
            return strings;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }


    /**
     * Edit mode ("0") fills the fields and the default toggle from intent extras and sets the edit
     * title and button text. The toggle opens only for a "status" extra of "1". The local street
     * variable shadows the field, so the field street is set only by the map result. Any other
     * flag sets the add title and button. In both modes a non-empty DisplayType replaces the
     * button text with the save-and-use label.
     */
    public final void fillForm(){
        if ("0".equals(updateFlag)) {
            // Read again here so the form has the id even if it was set elsewhere.
            addressId = getIntent().getStringExtra("id");
            String receiveName = getIntent().getStringExtra("receiveName");
            String receivePhone = getIntent().getStringExtra("receivePhone");
            String addrDetail = getIntent().getStringExtra("addrDetail");
            area = getIntent().getStringExtra("area");
            city = getIntent().getStringExtra("city");
            province = getIntent().getStringExtra("province");
            String stateId = getIntent().getStringExtra("status");
            String street = getIntent().getStringExtra("street");
            latitude = getIntent().getStringExtra("latitude");
            longitude = getIntent().getStringExtra("longitude");
            receiveNameEdit.setText(receiveName);
            receivePhoneEdit.setText(receivePhone);
            detailText.setText(street);
            addressEdit.setText(addrDetail);
            submitButton.setText(getString(R.string.address_alter_affirm));
            titleBar.setTextValue(getString(R.string.address_alter));
            if("1".equals(stateId)){
                defaultToggle.setOpen(true);
            }else{
                defaultToggle.setOpen(false);
            }
            if(!TextUtils.isEmpty(displayType)){
                submitButton.setText(getString(R.string.address_alter_affirm_use));
            }
        } else {
            submitButton.setText(getString(R.string.address_alter_affirm_add));
            titleBar.setTextValue(getString(R.string.address_add_person));
            if(!TextUtils.isEmpty(displayType)){
                submitButton.setText(getString(R.string.address_alter_affirm_use));
            }
        }
    }


    /**
     * For the back key, super.onKeyDown is skipped, so the default back handling does not run and
     * leaving happens only through showExitDialog. Other keys keep their default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 页面唯一标识
     */
    @Override
    public String getScreenUrl() {
        return null;
    }

    /**
     * 页面属性，用于补充页面中的属性，如页面title等，会与SDK内置的公共自动属性合并后上报
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$title", "地址详情页");
        return properties;
    }
}
