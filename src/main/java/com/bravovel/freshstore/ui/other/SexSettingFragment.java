/*
 * Lets the user pick a sex on a two-button radio group and save it to the server. initView binds
 * the views, and initSexViews marks the stored choice with a check drawable read from SpUtil under
 * the key "sex". The radio listener then moves that mark, records the code in sex ("1" male, "0"
 * female) and sets sexChanged. Tapping save sends that code through submitSex only after such a
 * change. On a "200000" return code the new value is written back under "sex" and the fragment
 * pops, so the screen shows it the next time it opens.
 */
package com.bravovel.freshstore.ui.other;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovel.freshstore.R;
import com.bravovel.freshstore.lib.base.entities.ResponseBean;
import com.bravovel.freshstore.lib.base.entities.UserInfoBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import unnamed.ApiClient;
import retrofit2.http.Body;
import unnamed.BaseFragment;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.annotation.NonNull;
import retrofit2.http.POST;
import unnamed.SpUtil;

public class SexSettingFragment extends BaseFragment implements View.OnClickListener {

    public ImageView ivBack;
    public TextView tvTitle;
    public TextView tvSave;//确认修改
    public RadioGroup rgSex;
    public RadioButton rbMale;//设置男
    public RadioButton rbFemale;//设置女
    /**
     * Holds "1" or "0" once a button with a matching label is checked; it stays null until then.
     */
    public String sex;//记录点击的是男还是女
    //判断是否有过修改动作
    public Boolean sexChanged = false;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        //保存修改过的信息
        tvSave = (TextView) view.findViewById(R.id.tv_save);
        rgSex = (RadioGroup) view.findViewById(R.id.rg_sex);
        rbMale = (RadioButton) view.findViewById(R.id.rb_male);
        rbFemale = (RadioButton) view.findViewById(R.id.rb_female);
        initSexViews();
        bindListeners();
    }

    /**
     * Only "1" and "0" place the mark, so the "" default or any other stored value leaves both
     * buttons unmarked. setBounds is needed because setCompoundDrawables draws the drawable at its
     * current bounds, which are otherwise zero-sized.
     */
    public final void initSexViews() {
        tvTitle.setText(R.string.user_info_title);
        Drawable drawableRight = getResources().getDrawable(R.drawable.sex_check);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        String sexInfo = SpUtil.getString(getActivity(), "sex", "");
        if (sexInfo.equals("1")) {
            rbMale.setCompoundDrawables(null, null, drawableRight, null);
            rbFemale.setCompoundDrawables(null, null, null, null);
        }
        if (sexInfo.equals("0")) {
            rbMale.setCompoundDrawables(null, null, null, null);
            rbFemale.setCompoundDrawables(null, null, drawableRight, null);
        }

    }

    public final void bindListeners() {
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Each check change moves the mark and sets sexChanged, then reports the change to
        // SensorsDataAutoTrackHelper.
        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                updateSexSelection();
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId);
            }

        });
    }

    /**
     * Chooses the code by comparing the checked button's label with the man and female string
     * resources, so those labels and resources must stay in step. sexChanged is set even if
     * neither label matches, and in that case sex keeps its previous value.
     */
    public final void updateSexSelection() {
        // The checked id is looked up in the hosting activity's view tree, not in this fragment's
        // own view.
        RadioButton radioButton = getActivity().findViewById(rgSex.getCheckedRadioButtonId());
        String s = radioButton.getText().toString();
        Drawable drawableRight = getResources().getDrawable(R.drawable.sex_check);

        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        if (radioButton.getText().equals(getResources().getString(R.string.user_info_sex_man))) {
            rbMale.setCompoundDrawables(null, null, drawableRight, null);
            rbFemale.setCompoundDrawables(null, null, null, null);
            sex = "1";
        }
        if (radioButton.getText().equals(getResources().getString(R.string.user_info_sex_female))) {
            rbMale.setCompoundDrawables(null, null, null, null);
            rbFemale.setCompoundDrawables(null, null, drawableRight, null);
            sex = "0";
        }
        sexChanged = true;
    }

    /**
     * Retrofit service that POSTs to user/update with the UserInfoBean serialized as the request
     * body and answers with a ResponseBean stream.
     */
    public interface UserInfoApi {

        @POST("user/update")
        Observable<ResponseBean> updateUserInfo(@Body UserInfoBean userInfoBean);

    }

    /**
     * Sends a UserInfoBean with only setSex applied. The request runs on the io scheduler and the
     * callbacks run on the main thread, which the Toast and pop calls need. The subscription is
     * added to compositeDisposable from BaseFragment.
     */
    public final void submitSex(final String sexChecked) {
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setSex(sexChecked);
        ApiClient.getInstance().create(NickNameFragment.UserApi.class).updateUserInfo(userInfoBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBean>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull ResponseBean responseBean) {
                        // Only the return code "200000" counts as success, and the local value is
                        // written before pop so the stored sex matches what the server accepted.
                        if (responseBean.getReturnCode().equals("200000")) {
                            //修改成功
                            SpUtil.putString(_mActivity, "sex", sexChecked);
                            //修改完成，后退
                            pop();
                        } else {
                            Toast.makeText(getActivity(), R.string.user_info_modify_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network or parsing failures land here and show a different message from
                        // a rejected update; sex and the stored value stay unchanged.
                        Toast.makeText(getActivity(), R.string.user_info_request_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Every path reports the click to SensorsDataAutoTrackHelper. The early return makes that
        // call itself because it skips the call at the end.
        switch (view.getId()) {
            case R.id.iv_back:
                pop();
                break;
            case R.id.tv_save:
                // If nothing has changed since the screen opened, saving shows a notice instead of
                // sending a request.
                if (!sexChanged) {
                    Toast.makeText(getActivity(), R.string.user_info_need_no_save, Toast.LENGTH_LONG).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                submitSex(sex);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getLayoutId() {

        return R.layout.setsexfragment;
    }
}
