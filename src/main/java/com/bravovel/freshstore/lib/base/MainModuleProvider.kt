/*
 * Implements MainModule for the app. init must run first, because it stores the context that
 * getContext and saveString use, and that lateinit is unset until then. The dialogs are plain
 * platform AlertDialogs and ProgressDialogs built on the activity passed in. showPermissionRequest
 * chains createConfirmDialog with an OrderService request that is handed the caller's
 * CompositeDisposable.
 */
package com.bravovel.freshstore.lib.base

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.util.ArrayMap
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.AppUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.ui.other.KefuActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.EventBus
import unnamed.OrderService
import unnamed.RxBus
import unnamed.SpUtil
import unnamed.ToastHelper
import unnamed.subscribeStringResult

/**
 * The app's MainModule, the service that pages reach through MainModuleRouter.getModule: the
 * event bus (RxBus), the app's context, version and channel, its dialogs (tip, confirm, loading),
 * customer service (showJsonDialog) and the after-sale cancel (showPermissionRequest).
 */
class MainModuleProvider : MainModule {
    private lateinit var context: Context

    override fun init(context: Context) {
        // The application context is kept, not the caller's, so this long-lived provider holds no
        // activity.
        this.context = context.applicationContext
    }

    override fun getDataService(): EventBus = RxBus.instance

    override fun getContext(): Context = context

    override fun getVersionCode(): Int = AppUtils.getAppVersionCode()

    /**
     * A fixed string, not read from the build.
     */
    override fun getAppChannel(): String = "android"

    /** Customer service, for the page the JSON object names (title, screen_name). */
    override fun showJsonDialog(activity: FragmentActivity, fragmentManager: FragmentManager, `object`: JSONObject, compositeDisposable: CompositeDisposable) {
        // Opens KefuActivity whatever the JSON object, fragment manager or disposables hold; none
        // of them is read.
        activity.startActivity(Intent(activity, KefuActivity::class.java))
    }

    /** No value of this type is kept encrypted here: "". */
    override fun getEncryptedValue(type: String): String = ""

    override fun saveString(key: String, value: String) {
        SpUtil.putString(context, key, value)
    }

    /**
     * The after-sale cancel the refund page asks for, with the after-sale's id as message: once
     * the user confirms, the after-sale is cancelled (order/app/orderRefund/cancel) and listener
     * hears true.
     */
    override fun showPermissionRequest(activity: Activity, compositeDisposable: CompositeDisposable, message: String, listener: Consumer<Boolean>) {
        // The confirm text comes from refund_cancel_confirm with yes and no buttons; the no
        // listener is empty, so no only closes the dialog.
        createConfirmDialog(activity, null, activity.getString(R.string.refund_cancel_confirm), activity.getString(R.string.sailors_shop_common_yes),
            activity.getString(R.string.sailors_shop_common_no), {
                val params = ArrayMap<String, String?>()
                params["refundId"] = message
                // Sent only after the yes tap, with refundId set to message; the error handler
                // toasts what it receives.
                ApiClient.getInstance().create(OrderService::class.java).cancelRefund(params).subscribeStringResult({ body ->
                    val reply = JSONObject(body ?: "{}")
                    // A null body is read as an empty object, whose missing returnCode gives
                    // optInt's default 0. Any code but 200000 toasts the server message, so
                    // listener only ever hears true.
                    if (reply.optInt("returnCode") == 200000) listener.accept(true) else ToastHelper.show(activity, reply.optString("message"))
                }, { ToastHelper.show(activity, it) }, compositeDisposable)
            }, {})
    }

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
        // getButton returns null before the dialog is shown, so the click handlers are set in the
        // show listener, where they replace the builder's default handling.
        val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(positiveStr, null).setNegativeButton(negativeStr, null).create()
        dialog.setOnShowListener {
            // Dismisses before calling the listener, so the dialog is closed before whatever the
            // listener starts.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { v -> dialog.dismiss(); positiveListener?.onClick(v) }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { v -> dialog.dismiss(); negativeListener?.onClick(v) }
        }
        dialog.show()
        return dialog
    }

    /**
     * Not cancellable by back or outside taps; the caller shows and dismisses it.
     */
    override fun createLoadingDialog(context: Context): Dialog = ProgressDialog(context).apply {
        setMessage(context.getString(R.string.sailors_loading2))
        setCancelable(false)
    }
}
