/*
 * Prefills the field with the stored nickname, checks the trimmed input, and on save posts a
 * UserInfoBean with only the nickname set. The request runs on the io scheduler, answers on the
 * main thread, and is added to compositeDisposable, so it goes with the fragment's disposables.
 * Only code "200000" stores the name and pops the fragment with its result. Any other code toasts
 * the server message and keeps the page open.
 */
package com.bravovel.freshstore.ui.other

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.lib.base.entities.ResponseBean
import com.bravovel.freshstore.lib.base.entities.UserInfoBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.ApiClient
import unnamed.BaseFragment
import unnamed.SpUtil
import unnamed.ToastHelper

/** Edits the user's nickname; a saved name is stored ("nickName") and the page closes with RESULT_OK. */
class NickNameFragment : BaseFragment() {

    /**
     * Declared here and passed to ApiClient's create on each save.
     */
    interface UserApi {
        /** Updates the fields set in the user bean (nickName, sex). */
        @POST("user/update")
        fun updateUserInfo(@Body userInfoBean: UserInfoBean): Observable<ResponseBean>
    }

    override fun getLayoutId(): Int = R.layout.fragment_nick_name

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val root = requireView()
        root.findViewById<TitleBarView>(R.id.nickNameTitleBar).setTextValue(getString(R.string.nick_name_title))
        val input = root.findViewById<EditText>(R.id.nickNameEdit)
        input.setText(SpUtil.getString(_mActivity, "nickName", ""))
        root.findViewById<Button>(R.id.nickNameSaveBtn).setOnClickListener {
            val name = input.text.toString().trim()
            // A blank or all-space name stops here, so this page never sends an empty name.
            if (name.isEmpty()) {
                ToastHelper.show(_mActivity, getString(R.string.nick_name_hint))
                return@setOnClickListener
            }
            val bean = UserInfoBean()
            bean.setNickName(name)
            compositeDisposable.add(ApiClient.getInstance().create(UserApi::class.java).updateUserInfo(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.returnCode == "200000") {
                        // Stored only after the server accepts it, so a failed save keeps the old
                        // local name.
                        SpUtil.putString(_mActivity, "nickName", name)
                        setFragmentResult(Activity.RESULT_OK, Bundle())
                        pop()
                    } else {
                        ToastHelper.show(_mActivity, response.message)
                    }
                }, { ToastHelper.show(_mActivity, getString(R.string.user_info_request_fail)) }))
        }
    }
}
