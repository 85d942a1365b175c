/*
 * Uploads picked images one after another. upload records the listener and the last index, then
 * uploadMedia handles index 0 and, after each success, calls itself with the next index. Images
 * whose path starts with http are skipped. Others are compressed, sent as a multipart file part,
 * and get the returned URL written into compressPath. The listener's onSuccess runs once the last
 * index is done, and onFailure runs on the first failed upload, which ends the chain.
 */
package unnamed

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.luck.picture.lib.entity.LocalMedia
import com.bravovel.freshstore.lib.base.entities.FileUpload
import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import unnamed.ApiClient as HttpClient
import unnamed.Compressor as ImageCompressor

class ImageUploader(context: Context, compositeDisposable: CompositeDisposable) {
    private val tag: String = ImageUploader::class.java.simpleName
    private var context: Context? = context
    private var compositeDisposable: CompositeDisposable? = compositeDisposable
    private var lastIndex = 0
    private var listener: UploadListener? = null

    private fun uploadMedia(imgList: List<LocalMedia>, index: Int) {
        // An index past the end ends the chain without a callback.
        val img = imgList.getOrNull(index) ?: return
        if (img.path.startsWith("http")) {
            if (index == lastIndex) listener?.onSuccess() else uploadMedia(imgList, index + 1)
        } else {
            val context = this.context ?: return
            val compositeDisposable = this.compositeDisposable ?: return
            val file = ImageCompressor.compress(context, File(img.path))

            // The compressed file is sent as image/jpg in a form field named file.
            val requestFile = MediaType.parse("image/jpg").let {
                //创建文件上传时需要的请求体，要添加到MultipartBody.Part中
                RequestBody.create(it, file)
            }
            //创建MultipartBody.Part
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
            HttpClient.getInstance()
                .create(UploadApi::class.java)
                .uploadFile(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<FileUpload?>(compositeDisposable) {
                    override fun onSuccess(t: FileUpload?) {
                        t?.let {
                            // The URL is baseUrl, a slash, then resource. A null reply stops the
                            // chain without calling the listener.
                            val url = "${it.dataInfo.baseUrl}/${it.dataInfo.resource}"
                            img.compressPath = url
                            LogUtils.d(tag, "第${index + 1}张图片的Url: $url")
                            if (index == lastIndex) {
                                listener?.onSuccess()
                            } else {
                                uploadMedia(imgList, index + 1)
                            }
                        }
                    }

                    override fun onError(msg: String?) {
                        super.onError(msg)
                        listener?.onFailure(msg)
                        LogUtils.e("=========>$msg")
                    }

                })
        }
    }

    fun upload(imgList: List<LocalMedia>, listener: UploadListener) {
        this.listener = listener
        // An empty list gives lastIndex -1, so uploadMedia returns at once and neither callback is
        // called.
        lastIndex = imgList.size - 1
        uploadMedia(imgList, 0)
    }

    interface UploadListener {
        fun onFailure(msg: String?)

        fun onSuccess()
    }
}
