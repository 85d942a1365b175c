/*
 * Shows and edits the signed-in user's profile: on setup it loads the profile from user/query and
 * fills in the avatar, nickname, sex, masked phone number and birthday rows. Tapping a row opens
 * one of three things. The nickname or sex screen hands its result back through onFragmentResult,
 * which reads it from SpUtil. The bottom date picker sends the birthday with a PUT to user/update.
 * The gallery picker leads through onActivityResult to uploadImage, and updatePortraitUrl then
 * stores the returned URL. Every request runs on the IO scheduler, delivers on the main thread and
 * is registered with compositeDisposable.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody as ApiResponse
import retrofit2.http.Body as BodyParam
import retrofit2.http.GET
import retrofit2.http.PUT
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.UserInfoBean
import com.bravovel.freshstore.lib.base.entities.FileUpload
import com.bravovel.freshstore.ui.other.NickNameFragment
import com.bravovel.freshstore.ui.other.SexSettingFragment
import kotlinx.android.synthetic.main.usetinfofragment.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class UserInfoEditFragment : BaseFragment(), View.OnClickListener {
    /**
     * Built once in initDatePicker during initView and null until then; onClick shows it for the
     * birthday row.
     */
    var datePicker: TimePickerView? = null

    lateinit var uri: Uri

    companion object {
        /**
         * Request codes for the permission request and startActivityForResult; onActivityResult
         * acts only on REQUEST_PICK_IMAGE.
         */
        const val REQUEST_STORAGE_PERMISSION = 1
        const val REQUEST_CAMERA = 2
        const val REQUEST_PICK_IMAGE = 3
        const val REQUEST_CROP = 4
    }

    /**
     * Wires the four tappable rows to onClick, builds the date picker in the same call so it
     * exists before any tap, then fetches the profile.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val arrayOf = arrayOf<ViewGroup>(
            rl_head,
            aiv2_birthday,
            aiv2_nickName,
            aiv2_sex
        )
        val length = arrayOf.size
        for (i in 0 until length) {
            arrayOf[i].setOnClickListener(this)
        }

        initDatePicker()

        /*
            获取用户信息,
         */
        val host = this
        // host names the fragment inside the anonymous observer below.
        ApiClient.getInstance().create(UserApi::class.java)
            .queryUserInfo()
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : JsonObserver<ApiResponse?>(
                compositeDisposable
            ) {
                override fun onSuccess(result: String?) {
                    // A "-1" or null result returns early and leaves every row unchanged.
                    if ("-1" == result) return
                    if (result == null) return
                    val bean = JsonUtils.fromJson(
                        result,
                        UserInfoBean::class.java
                    )
                    // Only returnCode "200000" with a non-null dataInfo updates the views;
                    // return@run leaves the run block when dataInfo is null.
                    if (bean != null && bean.returnCode == "200000") run {
                        val info = bean.dataInfo ?: return@run
                        val imageView = iv_image
                        if (imageView != null) {
                            imageView.loadImageWithPlaceholder(
                                info.portrait,
                                R.drawable.iv_image_head_placehodel
                            )
                        }
                        // Null or empty nicknames show "pengguna", the same default that
                        // onFragmentResult uses.
                        if (info.nickName.isNullOrEmpty()) {
                            aiv2_nickName?.setTextRightValue("pengguna")
                        } else {
                            aiv2_nickName?.setTextRightValue(info.nickName)
                        }
                        // "0" maps to the female label and "1" to the male label; any other value,
                        // including null, shows a blank.
                        val sex: String =
                            if (info.sex == "0") {
                                host.getString(R.string.user_info_sex_female)
                            } else if (info.sex == "1") {
                                host.getString(R.string.user_info_sex_man)
                            } else {
                                ""
                            }
                        // Stored under the "sex" key, which onFragmentResult reads after the sex
                        // screen returns.
                        if (info.sex != null) SpUtil.put(_mActivity, "sex", info.sex)
                        aiv2_sex?.setTextRightValue(sex)
                        if (info.phoneNumber != null) {
                            val phoneNumber = info.phoneNumber!!
                            // Keeps the first three and last four characters; e.g. 0812345678
                            // becomes 081****5678. A number shorter than four characters makes
                            // substring throw.
                            val phoneNumberStart = phoneNumber.substring(0, 3)
                            val phoneNumberEnd =
                                phoneNumber.substring(phoneNumber.length - 4)
                            val showPhoneNumber =
                                "$phoneNumberStart****$phoneNumberEnd"
                            aiv2_telephone?.setTextRightValue(showPhoneNumber)
                        }
                        aiv2_birthday?.setTextRightValue(info.birthday)
                        //保存用户ID
                        DeviceInfo(_mActivity).setUserId(info.id)
                        AppConfig.deviceIdFallback = info.id ?: "-1"
                    }
                }

                // A failed load leaves the rows as laid out.
                override fun onFailed(e: Throwable?, errorMsg: String?) {
                }
            })
    }


    /**
     * The type array enables only the first three of six picker columns. Choosing a date writes it
     * to the birthday row and sends it to the server at once.
     */
    private fun initDatePicker() {
        val host = this

        datePicker =
            TimePickerBuilder(host._mActivity, OnTimeSelectListener { date, v ->
                host.aiv2_birthday?.setTextRightValue(host.formatDate(date))
                host.updateBirthday(host.formatDate(date))
            })
            .setTimeSelectChangeListener { }
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .isDialog(true)
            .build()
        // Pins the dialog to the bottom of the screen at full width, with no side margins and a
        // slide animation.
        datePicker?.getDialog()?.let {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            datePicker?.getDialogContainerLayout()?.layoutParams = params

            val dialogWindow: Window? = it.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) // 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) // 改为底部显示
            }
        }


    }

    /**
     * Sends only the birthday field to user/update. BirthdayUpdateCallback ignores the outcome, so
     * the row keeps the chosen date whatever the server replies.
     */
    private fun updateBirthday(time: String) {
        val params: ArrayMap<String, String> = ArrayMap()
        params.put("birthday", time)
        ApiClient.getInstance().create(UserApi::class.java).updateUserInfo(params)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(BirthdayUpdateCallback(compositeDisposable))
    }

    override fun getLayoutId(): Int {
        return R.layout.usetinfofragment
    }

    /**
     * Produces a two-digit day, a two-digit month and a four-digit year joined by dashes, using
     * the default locale.
     */
    private fun formatDate(date: Date): String {
        "choice date millis: ${date.time}"
        val pattern = "dd-MM-yyyy"
        val format = SimpleDateFormat(pattern)
        val date = format.format(date)
        return date
    }


    /**
     * Results are told apart by the request codes passed to startForResult in onClick; the new
     * values come from SpUtil, not from data, and data.let runs even when data is null.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            data.let {
                val nickName = SpUtil.get(activity, "nickName", "pengguna") as String
                aiv2_nickName?.setTextRightValue(nickName)
            }
        }

        if (requestCode == 1001) {
            data.let {
                val sex = SpUtil.get(activity, "sex", "") as String
                var sexStr = ""
                // Any stored value other than "0", including the empty default, shows the male
                // label.
                sexStr = if (sex == "0") {
                    getString(R.string.user_info_sex_female)
                } else
                    getString(R.string.user_info_sex_man)
                aiv2_sex?.setTextRightValue(sexStr)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.rl_head -> {

                // 检查存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            _mActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            _mActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            REQUEST_STORAGE_PERMISSION
                        )
                    } else {
                        openImagePicker()
                    }
                }
            }

            R.id.aiv2_nickName -> {
                startForResult(NickNameFragment(), 1000)
            }

            R.id.aiv2_sex -> {
                startForResult(SexSettingFragment(), 1001)
            }


            R.id.aiv2_birthday -> {
                val pvNoLinkOptions = datePicker
                // The tapped view is passed to show along with the request to display the picker.
                pvNoLinkOptions?.show(v)

            }
        }
    }

    /**
     * 选择图片
     */
    private fun openImagePicker() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }


    /**
     * Compresses the picked file, sends it as the multipart part "file" with type image/jpg, and
     * on success joins the returned baseUrl and resource with "/", so baseUrl B and resource R
     * give B/R.
     */
    private fun uploadImage(imagePath: String) {
        val file = Compressor.compress(_mActivity, File(imagePath))
        val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
        val photo = MultipartBody.Part.createFormData("file", file.name, requestFile)
        val uploadApi = ApiClient.getInstance().create(UploadApi::class.java)
        uploadApi.uploadFile(photo).subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(object :
                ApiObserver<FileUpload?>(compositeDisposable) {
                override fun onSuccess(t: FileUpload?) {
                    LogUtils.d("=========>$t");
                    if (t != null) {
                        val imageUrl = t.dataInfo.baseUrl + "/" + t.dataInfo.resource
                        // The new URL is written to the profile, cached under "portrait", and
                        // UserInfoRefresher is asked to refresh.
                        updatePortraitUrl(imageUrl)
                        SpUtil.put(_mActivity, "portrait", imageUrl)
                        UserInfoRefresher.refresh(_mActivity)
                    }
                }

                override fun onError(errorMsg: String?) {
                    super.onError(errorMsg)
                    LogUtils.d("=========>$errorMsg");
                }
            })
    }

    private fun updatePortraitUrl(imageUrl: String) {
        val params: ArrayMap<String, String> = ArrayMap()
        params.put("portrait", imageUrl)
        ApiClient.getInstance().create(UserApi::class.java).updateUserInfo(params)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(object :
                JsonObserver<ApiResponse?>(
                    compositeDisposable
                ) {
                // Shows the new avatar whatever the result string holds, then caches the URL under
                // the key "protrait" as spelled.
                override fun onSuccess(result: String?) {
                    val imageView = iv_image
                    if (imageView != null) {
                        imageView.loadImageWithPlaceholder(
                            imageUrl,
                            R.drawable.iv_image_head_placehodel
                        )
                    }
                    SpUtil.put(
                        _mActivity,
                        "protrait",
                        imageUrl
                    )
                }

                override fun onFailed(e: Throwable?, errorMsg: String?) {
                    "${e?.toString()}"
                }
            })
    }


    /**
     * Retrofit endpoints resolved against ApiClient's base URL; updateUser and updateUserInfo both
     * map to PUT user/update, with the fields to change sent as the request body map.
     */
    interface UserApi {
        /*
      获取用户收货地址信息
       */
        @GET("user/useraddr/queryDefault")
        fun queryDefaultAddress(): Observable<ApiResponse>

        /**
         * 更新用户信息
         * @param params 参数map
         * @return Observable<ApiResponse>
         */
        @PUT("user/update")
        fun updateUser(@BodyParam params: ArrayMap<String, String>?): Observable<ApiResponse>

        /**
         * 更新用户信息
         * @param params 参数map
         * @return Observable<ApiResponse>
         */
        @PUT("user/update")
        fun updateUserInfo(@BodyParam params: ArrayMap<String, String>?): Observable<ApiResponse>

        /*
       查询用户信息
       @return Observable<ApiResponse>
        */
        @GET("user/query")
        fun queryUserInfo(): Observable<ApiResponse>

    }

    /**
     * Handles only a successful image pick. A missing intent, URI or resolvable path yields an
     * empty string, and uploadImage runs only for a non-empty path. Every result still reaches
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            val imagePath = if (data != null) {
                val imageUri = data.data
                if (imageUri != null) {
                    UriPathHelper.getPath(_mActivity, imageUri) ?: ""
                } else ""
            } else ""
            // 如果在选择图片后进行其他操作，比如上传到服务器
            if (imagePath.isNotEmpty()) uploadImage(imagePath)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
