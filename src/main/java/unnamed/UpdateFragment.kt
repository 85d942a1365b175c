/*
 * Runs a settings screen whose rows all route clicks through one onClick that dispatches by view
 * id: agreement, profile, cache cleaning, about, feedback, login or logout, language and
 * environment switching. Language switching saves a different supported locale and restarts from
 * MainActivity. The environment toggle flips the stored value between "0" and "3" through a dialog
 * and then kills the process. APK download callbacks may come off the main thread, so progress
 * goes through a Handler and the ready and error states go through RxJava onto the main thread
 * before touching the views from bindProgressViews.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.google.android.material.button.MaterialButton
import com.bravovel.freshstore.MainActivity
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.ArrowItemView
import com.bravovel.freshstore.cview.ArrowItemView2
import com.bravovel.freshstore.cview.NumberProgressBar
import com.bravovel.freshstore.data.DialogButBean
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.ui.other.AgreementActivity
import java.io.File
import java.util.Locale

class UpdateFragment : BaseFragment(), View.OnClickListener, DownloadListener,
    ProgressListener {

    override fun getLayoutId(): Int {
        return R.layout.settingfragment
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment; arg1 carries the total
     * and arg2 the progress, so total 200 and progress 50 set max 200 and progress 50.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val total = msg.arg1
            val progress = msg.arg2
            progressBar?.max = total
            progressBar?.progress = progress
        }
    }



    /**
     * Both views stay null until bindProgressViews runs, and every update uses ?. so it is skipped
     * until then.
     */
    var progressBar: NumberProgressBar? = null
    var tipView: TextView? = null
    var apkFile: File? = null

    override fun start() {

    }

    override fun cancel() {

    }



    /**
     * The views are stored only when progress is a NumberProgressBar; otherwise both fields keep
     * their earlier values, and id is not used.
     */
    override fun bindProgressViews(id: Int, progress: View?, tip: TextView?) {
        if (progress is NumberProgressBar) {
            progressBar = progress
            tipView = tip
        }
    }



    override fun initView(view: View?, savedInstanceState: Bundle?) {
        (requireView().findViewById<ArrowItemView2>(R.id.aiv_language)).makeVisible()
        (requireView().findViewById<FrameLayout>(R.id.setDevLayout)).makeVisible()
        // "0" selects the first label and any other value the second, matching the "0"/"3" check
        // in onClick.
        val env = DeviceInfo(_mActivity).getEnv()
        val envStr = if (env == "0") "正式环境" else "测试环境"
        requireView().findViewById<TextView>(R.id.devTv).text = envStr
        // Each view here sends its clicks to onClick, which picks the action by view id.
        arrayOf<View>(
            requireView().findViewById<ArrowItemView>(R.id.aiv1),
            requireView().findViewById<ArrowItemView>(R.id.aiv2),
            requireView().findViewById<ArrowItemView>(R.id.aiv3),
            requireView().findViewById<ArrowItemView2>(R.id.aiv4),
            requireView().findViewById<MaterialButton>(R.id.mb_loginOut),
            requireView().findViewById<ArrowItemView2>(R.id.aiv_checkUpdate),
            requireView().findViewById<ArrowItemView2>(R.id.aiv_language),
            requireView().findViewById<ArrowItemView2>(R.id.setIdeaTv),
            requireView().findViewById<ArrowItemView2>(R.id.setDevTv)
        ).forEach {
            it.setOnClickListener(this)
        }

        // Shows the current size of the cache directory; the aiv3 click refreshes this value after
        // cleaning.
        requireView().findViewById<ArrowItemView>(R.id.aiv3)
            ?.setTextRightValue(FileUtils.getSize(_mActivity.cacheDir))


        val versionName = AppUtils.getAppVersionName()
        requireView().findViewById<ArrowItemView2>(R.id.aiv4)
            .setTextRightValue(versionName)
    }

    /**
     * The label is rechecked each time the fragment becomes visible, so it follows a login or
     * logout done elsewhere; a null or empty token shows the login label.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if(TextUtils.isEmpty(LoginChecker.getToken())){
            view?.findViewById<MaterialButton>(R.id.mb_loginOut)?.text =getString(R.string.setting_login_in)
        }else{
            view?.findViewById<MaterialButton>(R.id.mb_loginOut)?.text =getString(R.string.sailors_shop_mine_logout)
        }
    }

    fun switchLanguage() {
        val currentLocale = LanguageUtil.getLocale()
        // the last language whose locale differs from the current one
        var targetLocale: Locale? = null
        // The loop does not stop at the first match, so with supported locales [zh, en] and
        // current en the target becomes zh; if every entry matches the current locale, the method
        // returns without changes.
        for (languageBean in LanguageManager.supportedLanguages) {
            if (!LanguageUtil.isSameLocale(currentLocale, languageBean.locale)) {
                targetLocale = languageBean.locale
            }
        }
        if (targetLocale == null) {
            return
        }

        LanguageManager.saveLocale(_mActivity, targetLocale)


        // After the locale is saved, every activity is finished and MainActivity is started anew,
        // so the screens are rebuilt.
        ActivityUtils.finishAllActivities()
        startActivity(Intent(_mActivity, MainActivity::class.java))
    }

    override fun onApkReady(apk: File?) {
        // The callback may arrive on a download thread, so the value is moved to the main thread
        // before tipView is changed; errors are ignored.
        val disposable = Observable.just(apk)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                tipView?.isEnabled = true
                tipView?.text = "立即安装"
            }, {

            })
        compositeDisposable.add(disposable)
    }

    override fun onProgressUpdate(total: Int, progress: Int) {
        // Sends the pair to handler, which applies it on its own looper thread.
        val msg = Message()
        msg.arg1 = total
        msg.arg2 = progress
        handler.sendMessage(msg)
    }



    fun restartAfterSwitch() {
        ToastUtils.showShort(getString(R.string.login_change_app))
        // The one second delay lets the toast appear before the process is killed.
        Handler().postDelayed({ killApp() }, 1000)
    }


    override fun onDownloadError(throwable: Exception?) {
        // Same pattern as onApkReady: the empty string only triggers the main-thread update of
        // tipView.
        val disposable = Observable.just("").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                tipView?.isEnabled = true
                tipView?.text = "下载出错建议您优先前往应用市场下载"
            }, {

            })
        compositeDisposable.add(disposable)
    }

    fun installApk() {

        // From Android O on, installing an APK needs the unknown-sources permission; without it
        // the settings screen for this package opens with request code 10086, and below O
        // installation starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstallUnknownApk =
                (context?.packageManager)?.canRequestPackageInstalls() ?: false
            if (canInstallUnknownApk) {
                AppUtils.installApp(apkFile)
            } else {
                // 应用中没有安装未知来源应用的权限
                val packageURI = Uri.parse("package:${AppUtils.getAppPackageName()}")
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI
                )
                startActivityForResult(intent, 10086)
            }
        } else {
            AppUtils.installApp(apkFile)
        }


    }

    private fun killApp() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.setDevTv -> {
                // Logout happens before the dialog is shown, so cancelling it still leaves the
                // user logged out; an env other than "0" or "3" shows no dialog.
                LoginChecker.logout()
                val env = DeviceInfo(_mActivity).getEnv()
                if (env == "0") {
                    showSwitchEnvDialog("当前为线上环境，是否切换测试环境？")
                } else if (env == "3") {
                    showSwitchEnvDialog("当前为测试环境，是否切换线上环境？")
                }
            }
            R.id.setIdeaTv -> startFragment(MsgSuggestFragment())
            R.id.aiv1 -> startActivity(Intent(_mActivity, AgreementActivity::class.java))
            R.id.aiv2 -> startFragment(UserInfoEditFragment())
            R.id.aiv3 -> {
                CleanUtils.cleanInternalCache()
                this.view?.findViewById<ArrowItemView>(R.id.aiv3)
                    ?.setTextRightValue(FileUtils.getSize(_mActivity.cacheDir))
            }
            R.id.aiv4 -> {
                startFragment(AboutFragment())
            }
            R.id.mb_loginOut -> {
                // With a token the click logs out and leaves the screen; without one it opens
                // LoginActivity.
                if (!TextUtils.isEmpty(LoginChecker.getToken())) {
                    LoginChecker.logout()
                    _mActivity.onBackPressed()
                } else {
                    startActivity(Intent(_mActivity, LoginActivity::class.java))
                }
            }
            R.id.aiv_checkUpdate -> {

            }
            R.id.aiv_language -> {
                switchLanguage()
            }
            else -> {
            }
        }




    }

    fun showSwitchEnvDialog(string: String) {


        CommonDialog.create().setMessage(string).setOnCommonDialogListener(
            object : CommonDialog.OnCommonDialogListener {
                override fun onItemClick(dialog: CommonDialog, position: Int, data: DialogButBean?) {
                    // Positions above 0 count as confirming; the stored env flips "0" to "3" or
                    // "3" to "0" and the app restarts, while any other value is left unchanged.
                    if (position > 0) {
                        val deviceInfo = DeviceInfo(_mActivity)
                        val env = deviceInfo.getEnv()
                        if (env == "0") {
                            deviceInfo.setEnv("3")
                            restartAfterSwitch()
                        } else if (env == "3") {
                            deviceInfo.setEnv("0")
                            restartAfterSwitch()
                        }
                    }
                }
            }
        ).showDialog(childFragmentManager)
    }


    companion object Factory {
        /**
         * Each instance gets an empty arguments Bundle.
         */
        fun newInstance() = UpdateFragment().apply {
            arguments = Bundle()
        }
    }

}
