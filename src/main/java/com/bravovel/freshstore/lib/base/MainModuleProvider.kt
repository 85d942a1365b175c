package com.bravovel.freshstore.lib.base

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.AppUtils
import com.bravovel.freshstore.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.json.JSONObject
import unnamed.EventBus
import unnamed.RxBus
import unnamed.SpUtil

/**
 * The app's MainModule, the service that pages reach through MainModuleRouter.getModule: the
 * event bus (RxBus), the app's context, version and channel, its dialogs (tip, confirm, loading).
 */
class MainModuleProvider : MainModule {
    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context.applicationContext
    }

    override fun getDataService(): EventBus = RxBus.instance

    override fun getContext(): Context = context

    override fun getVersionCode(): Int = AppUtils.getAppVersionCode()

    override fun getAppChannel(): String = "android"

    /** No page of the app asks for it yet. */
    override fun showJsonDialog(activity: FragmentActivity, fragmentManager: FragmentManager, `object`: JSONObject, compositeDisposable: CompositeDisposable) =
        throw UnsupportedOperationException("showJsonDialog")

    /** No value of this type is kept encrypted here: "". */
    override fun getEncryptedValue(type: String): String = ""

    override fun saveString(key: String, value: String) {
        SpUtil.putString(context, key, value)
    }

    /** No page of the app asks for it yet. */
    override fun showPermissionRequest(activity: Activity, compositeDisposable: CompositeDisposable, message: String, listener: Consumer<Boolean>) =
        throw UnsupportedOperationException("showPermissionRequest")

    override fun createTipDialog(activity: FragmentActivity, msg: String): Dialog =
        AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(R.string.message_affirm, null).create()

    /**
     * Shows a dialog asking message, with positiveStr and negativeStr buttons; either closes it and
     * hands the tap to its listener. The dialog comes back shown, to be shown again with show().
     */
    override fun createConfirmDialog(
        activity: Activity, title: String?, message: String?, positiveStr: String?, negativeStr: String?,
        positiveListener: View.OnClickListener?, negativeListener: View.OnClickListener?
    ): Dialog {
        val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(positiveStr, null).setNegativeButton(negativeStr, null).create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v -> dialog.dismiss(); positiveListener?.onClick(v) }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { v -> dialog.dismiss(); negativeListener?.onClick(v) }
        }
        dialog.show()
        return dialog
    }

    override fun createLoadingDialog(context: Context): Dialog = ProgressDialog(context).apply {
        setMessage(context.getString(R.string.sailors_loading2))
        setCancelable(false)
    }
}
