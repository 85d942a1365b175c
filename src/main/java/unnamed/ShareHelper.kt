/*
 * Shares text, links and pictures with other apps. shareToFacebook uses the Facebook SDK's
 * ShareDialog on the top activity to post either a link with a quote or, when a bitmap is given, a
 * photo with a caption. shareToPlatform first reports the chosen platform to Sensors Data as
 * sharePlatformClick. It then sends an ACTION_SEND intent to that platform's package, carrying the
 * image at imgPath when there is one, or text only through shareTextToApp. showShareBeanDialog and
 * showShareParamsDialog open ShareDialog2 on the top activity, and shareText and shareImage route
 * to the latter.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.bravovel.freshstore.bean.ShareBean
import com.bravovel.freshstore.bean.ShareDataBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import java.io.File
import org.json.JSONObject

object ShareHelper {
    /**
     * 分享到Facebook
     */
    fun shareToFacebook(quote: String?, shareLink: Uri?, image: Bitmap?) {
        // Without a bitmap, a link is shared with the quote. In both branches the registered
        // callback only logs success, cancel or error.
        if (image == null) {
            val shareContent = ShareLinkContent.Builder().setContentUrl(shareLink).setQuote(quote).build()
            ShareDialog(ActivityUtils.getTopActivity()).apply {
                registerCallback(CallbackManager.Factory.create(), object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        LogUtils.d(">>>>>>>$result")
                    }

                    override fun onCancel() {
                        LogUtils.d(">>>>>>>onCancel")
                    }

                    override fun onError(error: FacebookException) {
                        LogUtils.d(">>>>>>>$error")
                    }
                })
            }.show(shareContent)

        } else {
            // With a bitmap, the picture goes as a photo with the quote as its caption, and
            // shareLink is not used.
            val sharePhoto = SharePhoto.Builder()
                .setBitmap(image)
                .setCaption(quote)
                .build()

            val sharePhotoContent = SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build()

            ShareDialog(ActivityUtils.getTopActivity()).apply {
                registerCallback(CallbackManager.Factory.create(), object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        LogUtils.d(">>>>>>>$result")
                    }

                    override fun onCancel() {
                        LogUtils.d(">>>>>>>onCancel")
                    }

                    override fun onError(error: FacebookException) {
                        LogUtils.d(">>>>>>>$error")
                    }
                })
            }.show(sharePhotoContent)

        }

    }

    /**
     * 分享方法
     * @param shareBean 分享平台信息
     * @param shareContent 分享的文字内容
     * @param imgPath 图片地址
     * @param sourceType 来源类型
     */
    fun shareToPlatform(
        shareBean: ShareBean?,
        shareContent: String? = null,
        imgPath: String? = null,
        sourceType: String? = null,
        image: Bitmap? = null
    ) {
        // A null ShareBean does nothing, not even the tracking event.
        shareBean ?: return
        try {
            //上报分享平台
            var platForm = JSONObject()
            platForm.put("platformType", shareBean.platform)
            platForm.put("shareText", shareContent)
            platForm.put("imgUrl", imgPath)
            platForm.put("source_type", sourceType)
            SensorsDataAPI.sharedInstance().track("sharePlatformClick", platForm)

            // Text only is sent when there is no image path, and also for Instagram and Facebook
            // even with one: Facebook with an image path still gets just shareContent.
            if (imgPath == null || StringUtils.isEmpty(imgPath) || shareBean.platform == "Instagram" || shareBean.platform == "Facebook") {
                shareTextToApp(shareBean, shareContent)
            } else {
                val activitys = ActivityUtils.getTopActivity()
                // The file is turned into a content Uri, and the flag grants the receiving app
                // read access to it.
                val uri = UriUtils.file2Uri(File(imgPath))
                Intent().apply {
                    action = Intent.ACTION_SEND
                    setPackage(shareBean.packageName)
                    putExtra(Intent.EXTRA_TEXT, shareContent)
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "image/*"
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // Request code 9898 is the same one shareTextToApp uses.
                    activitys.startActivityForResult(this, 9898)
                }
            }
        } catch (e: ActivityNotFoundException) {
            // When no app answers for the package, ActivityNotFoundException is caught and shown
            // as a toast with the platform name.
            ToastUtils.showShort("${shareBean.platform} have not been installed.")
        }
    }

    /**
     * 只分享文字
     */
    fun shareTextToApp(shareBean: ShareBean?, shareContent: String?) {
        shareBean ?: return
        try {
            val activity = ActivityUtils.getTopActivity()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.setPackage(shareBean.packageName)
            intent.putExtra(Intent.EXTRA_TEXT, shareContent)
            activity.startActivityForResult(intent, 9898)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("${shareBean.platform} have not been installed.")
        }
    }

    fun showShareBeanDialog(shareDataBean: ShareDataBean, sourceType: String? = null, image: Bitmap? = null) {
        // Nothing is shown when both the text and the image URL are empty.
        if (StringUtils.isEmpty(shareDataBean.shareContent) && StringUtils.isEmpty(shareDataBean.shareImageUrl)) return
        (ActivityUtils.getTopActivity() as? AppCompatActivity)?.let {
            // showNow needs the top activity to be an AppCompatActivity; otherwise nothing
            // happens.
            ShareDialog2.newInstance(shareDataBean, sourceType, image).showNow(it.supportFragmentManager, "ShareDialog2")
        }
    }

    fun showShareParamsDialog(shareContent: String?, imgPath: String? = null, sourceType: String? = null, image: Bitmap? = null) {
        // Nothing is shown when both the text and the image path are empty, and nothing is shown
        // unless the top activity is an AppCompatActivity.
        if (StringUtils.isEmpty(shareContent) && StringUtils.isEmpty(imgPath)) return
        (ActivityUtils.getTopActivity() as? AppCompatActivity)?.let {
            ShareDialog2.newInstance(shareContent, imgPath, sourceType, image).showNow(it.supportFragmentManager, "ShareDialog2")
        }
    }

    /** Offers shareContent alone to the share targets (the share dialog). */
    fun shareText(shareContent: String?, sourceType: String? = null) = showShareParamsDialog(shareContent, null, sourceType)

    /** Offers shareContent with the picture saved at imgPath (image: the same picture) to the share targets. */
    fun shareImage(shareContent: String?, imgPath: String?, sourceType: String? = null, image: Bitmap? = null) =
        showShareParamsDialog(shareContent, imgPath, sourceType, image)
}
