/*
 * Lets a user rate and review one order in three parts: delivery, packaging and each commodity
 * line. initView reads the order number, logistic type and item list from the arguments, wires the
 * adapters and listeners, then fetches evaluation tags and sorts them by type into the delivery,
 * package and commodity choices. The title bar's right button checks that the scores are set,
 * uploads any chosen photos through ImageUploader, and calls submitEvaluation only after that
 * upload succeeds; submitEvaluation sends one bean per section plus one per item. Picked photos
 * come back through onActivityResult, keyed by request code, and views are looked up through a
 * cache that onDestroyView empties.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.ihidea.multilinechooselib.MultiLineChooseLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CommitEvaluationEvent
import com.bravovel.freshstore.bean.EditEvaluationBean
import com.bravovel.freshstore.bean.EvaluationTag
import com.bravovel.freshstore.bean.EvaluationUploadBean
import com.bravovel.freshstore.bean.EvaluationUploadBody
import com.bravovel.freshstore.bean.OrderItemValue
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.ui.ImagePreviewerActivity
import com.bravovel.freshstore.ui.evaluation.EvaluationRatingView
import com.bravovel.freshstore.widget.FullyGridLayoutManager
import java.io.Serializable
import com.luck.picture.lib.config.PictureMimeType as MediaTypes
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import unnamed.ToastHelper as ToastUtils2

/**
 * Acts as the add-picture listener of the order-wide photo grid, so tapping that grid's add tile
 * lands in onAddPicClick.
 */
class EvaluationFragment : BaseFragment(), GridImageAdapter.OnAddPicClickListener {
    companion object {
        /**
         * initView reads these values back from the arguments and falls back to the field values
         * only when an argument is missing.
         */
        fun newInstance(orderNo: String, orderItemList: List<OrderItemValue>, logisticType: String): EvaluationFragment {
            val fragment = EvaluationFragment()
            fragment.orderNo = orderNo
            fragment.logisticType = logisticType
            val bundle = Bundle()
            // The list must be Serializable at runtime, or this cast throws. orderNo and
            // logisticType are set as fields and also placed in the arguments.
            bundle.putString("orderNo", orderNo)
            bundle.putString("logisticType", logisticType)
            bundle.putSerializable("dataInfo", orderItemList as Serializable)
            fragment.setArguments(bundle)
            return fragment
        }

        /** An order as the lists hold it: a missing number, list or way becomes empty. */
        @JvmName("newInstanceOf")
        fun newInstance(orderNo: String?, orderItemList: List<OrderItemValue>?, logisticType: String?): EvaluationFragment =
            newInstance(orderNo ?: "", orderItemList ?: ArrayList(), logisticType ?: "")
    }

    /**
     * Grid for the order-wide photos in rvCommodityPhoto, capped at 3 pictures and fed from the
     * photos list.
     */
    private var photoAdapter: GridImageAdapter? = null

    /**
     * Converts density-independent pixels to pixels through DensityUtils; used to size the title
     * bar's right button.
     */
    private fun dp(value: Float): Int = DensityUtils.dp2px(value)
    /**
     * Order-wide photos, replaced as a whole by the 10086 picker result and sent, by compressPath,
     * with every item that is not in edit mode.
     */
    private var photos: List<LocalMedia> = ArrayList()
    /**
     * Section scores from the rating views; 0 means not yet rated, which onRightClick and the
     * score-missing callback treat as missing.
     */
    private var deliveryLevel = 0
    private var packageLevel = 0
    private var commodityLevel = 0
    private var reasonAdapter: DeliveryReasonAdapter? = null
    private var evaluationAdapter: EditEvaluationAdapter? = null
    /**
     * lastAdapter, tempSelectedImgs and clickPosition record the item whose add-photo tile was
     * tapped last; onActivityResult reads clickPosition to find which item's selectedImgs the
     * 10087 result replaces.
     */
    private var lastAdapter: GridImageAdapter? = null
    private var tempSelectedImgs: List<LocalMedia>? = null
    private var clickPosition = 0
    private var logisticType: String = ""
    /**
     * Tags from the server, filled in loadEvaluationTags in the same order as the labels shown, so
     * a click position indexes straight into these lists.
     */
    private var deliveryTags: ArrayList<EvaluationTag> = ArrayList()
    private var packageTags: ArrayList<EvaluationTag> = ArrayList()
    private var commodityTags: ArrayList<EvaluationTag> = ArrayList()
    /**
     * Tags the user has picked in each section; submitEvaluation joins their ids with commas, and
     * the click handlers skip a tag already present.
     */
    private var selectedDeliveryTags: ArrayList<EvaluationTag> = ArrayList()
    private var selectedPackageTags: ArrayList<EvaluationTag> = ArrayList()
    private var selectedCommodityTags: ArrayList<EvaluationTag> = ArrayList()
    private var orderNo: String = ""
    /**
     * Set in submitEvaluation when the integer average of the item scores is at least 3, then
     * passed to the result page.
     */
    private var scoreAboveThreshold = false

    // Views looked up by id, kept until the view is destroyed
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_evaluation
    }

    /**
     * Steps run in order: arguments, title bar styling, delivery caption, the three lists with
     * their adapters, listeners, and last the tag request, so the placeholder's retry is wired
     * before the first load can fail.
     */
    override fun initView(view: View?, bundle: Bundle?) {
        orderNo = getArguments()?.getString("orderNo") ?: orderNo
        logisticType = getArguments()?.getString("logisticType") ?: logisticType
        // Styled before anything else, only resizing and restyling the existing right text view of
        // the title bar.
        styleRightButton()
        (findCachedViewById(R.id.tvDeliveryExperience) as TextView?)?.text = getString(
            if (logisticType == "1") {
                // Logistic type "1" picks the self-delivery caption and any other value the
                // express one; the same "1" test picks tag type 3 over 4 in loadEvaluationTags and
                // upload type 3 over 4 in submitEvaluation.
                R.string.self_delivery_experience
            } else {
                R.string.express_delivery_experience
            }
        )
        (findCachedViewById(R.id.rvDeliveryReason) as RecyclerView?)?.setLayoutManager(LayoutManagers.vertical(_mActivity))
        reasonAdapter = DeliveryReasonAdapter()
        (findCachedViewById(R.id.rvDeliveryReason) as RecyclerView?)?.setAdapter(reasonAdapter)
        (findCachedViewById(R.id.rvCommodityPhoto) as RecyclerView?)?.setLayoutManager(FullyGridLayoutManager(_mActivity, 3))
        photoAdapter = GridImageAdapter(_mActivity, this)
        photoAdapter?.setImageList(photos)
        // The cap of 3 matches maxSelectNum(3) in onAddPicClick.
        photoAdapter?.setSelectMax(3)
        (findCachedViewById(R.id.rvCommodityPhoto) as RecyclerView?)?.setAdapter(photoAdapter)
        (findCachedViewById(R.id.rvEvaluation) as RecyclerView?)?.setLayoutManager(LayoutManagers.vertical(_mActivity))
        evaluationAdapter = EditEvaluationAdapter()
        (findCachedViewById(R.id.rvEvaluation) as RecyclerView?)?.setAdapter(evaluationAdapter)
        // With no dataInfo the item list stays empty, so submitEvaluation adds no item beans and
        // leaves scoreAboveThreshold unchanged.
        @Suppress("UNCHECKED_CAST")
        val dataInfo = getArguments()?.getSerializable("dataInfo") as List<OrderItemValue>?
        if (dataInfo != null) {
            // Each order item is wrapped in an EditEvaluationBean, which carries its edit mode,
            // scores, tags, text and photos until submit.
            val editEvaluationList = ArrayList<EditEvaluationBean>()
            for (value in dataInfo) {
                editEvaluationList.add(EditEvaluationBean(value))
            }
            evaluationAdapter?.setList(editEvaluationList)
        }
        bindListeners()
        (findCachedViewById(R.id.placeholderView) as PlaceholderView?)?.showLoading()
        // The loading placeholder stays up until onSuccess hides it or onFailure swaps it for the
        // error view.
        loadEvaluationTags()
    }

    /**
     * Wires every interactive part: the rating views, tag choices, reason boxes with their
     * counters, the photo grids, the item adapter's callbacks and a bus subscription for
     * navigation.
     */
    fun bindListeners() {
        (findCachedViewById(R.id.placeholderView) as PlaceholderView?)?.setOnPlaceholderListener { loadEvaluationTags() }
        (findCachedViewById(R.id.titleBarView) as TitleBarView?)?.setOnRightClickListener { onRightClick() }
        (findCachedViewById(R.id.deliveryRating) as EvaluationRatingView?)?.setOnRatingListener { score: Int ->
            deliveryLevel = score
            (findCachedViewById(R.id.llDeliveryReason) as LinearLayout?)?.goneIf(score >= 3)
            (findCachedViewById(R.id.tvDeliverySymbol) as TextView?)?.makeGone()
            // A score of 3 or more hides the delivery reason section. The shared service tip hides
            // only once both delivery and package have a score; the package listener makes the
            // mirror check.
            if (packageLevel != 0) {
                (findCachedViewById(R.id.tvServiceScoreTip) as TextView?)?.makeGone()
            }
        }
        (findCachedViewById(R.id.etDeliveryReason) as EditText?)?.setOnTextChanged {
            // Shows characters left out of 1000: after typing 12 characters the counter reads 988.
            val length = (findCachedViewById(R.id.etDeliveryReason) as EditText?)?.text?.length ?: 0
            (findCachedViewById(R.id.tvDeliveryReasonCount) as TextView?)?.text = (1000 - length).toString()
        }
        // position indexes deliveryTags, which lines up with the labels given to reasonAdapter.
        // Checking appends the label to the reason box, comma-separated (box "Late" plus "Rude"
        // gives "Late,Rude"), and records the tag; unchecking only drops the tag and leaves the
        // text as typed.
        reasonAdapter?.setOnReasonCheckListener { position: Int, selectedContent: String, checked: Boolean ->
            val tag = deliveryTags.getOrNull(position)
            if (tag != null) {
                if (checked) {
                    val editText = findCachedViewById(R.id.etDeliveryReason) as EditText?
                    val current = editText?.text.toString()
                    if (TextUtils.isEmpty(current)) {
                        editText?.setText(selectedContent)
                    } else {
                        editText?.setText("$current,$selectedContent")
                    }
                    if (!selectedDeliveryTags.contains(tag)) {
                        selectedDeliveryTags.add(tag)
                    }
                } else {
                    selectedDeliveryTags.remove(tag)
                }
            }
        }
        (findCachedViewById(R.id.etPackageReason) as EditText?)?.setOnTextChanged {
            val length = (findCachedViewById(R.id.etPackageReason) as EditText?)?.text?.length ?: 0
            (findCachedViewById(R.id.tvPackageReasonCount) as TextView?)?.text = (1000 - length).toString()
        }
        (findCachedViewById(R.id.flPackageReason) as MultiLineChooseLayout?)?.setOnItemClickListener { position, selectedContent ->
            val tag = packageTags.getOrNull(position)
            // Selection is read from the layout after the click, so a click that deselects takes
            // the else branch and removes the tag without trimming the text.
            if (tag != null) {
                val layout = findCachedViewById(R.id.flPackageReason) as MultiLineChooseLayout?
                if (layout?.isItemSelected(position) == true) {
                    val editText = findCachedViewById(R.id.etPackageReason) as EditText?
                    val current = editText?.text.toString()
                    if (TextUtils.isEmpty(current)) {
                        editText?.setText(selectedContent)
                    } else {
                        editText?.setText("$current,$selectedContent")
                    }
                    if (!selectedPackageTags.contains(tag)) {
                        selectedPackageTags.add(tag)
                    }
                } else {
                    selectedPackageTags.remove(tag)
                }
            }
        }
        (findCachedViewById(R.id.packageRating) as EvaluationRatingView?)?.setOnRatingListener { score: Int ->
            packageLevel = score
            (findCachedViewById(R.id.llPackageReason) as LinearLayout?)?.goneIf(score >= 3)
            (findCachedViewById(R.id.tvPackgeSymbol) as TextView?)?.makeGone()
            if (deliveryLevel != 0) {
                (findCachedViewById(R.id.tvServiceScoreTip) as TextView?)?.makeGone()
            }
        }
        (findCachedViewById(R.id.commodityRating) as EvaluationRatingView?)?.setOnRatingListener { score: Int ->
            commodityLevel = score
            (findCachedViewById(R.id.flCommodityReason) as MultiLineChooseLayout?)?.goneIf(score >= 3)
            // Items not in edit mode follow the shared commodity score; items the user edited keep
            // their own editScore.
            val editEvaluationList = evaluationAdapter?.getData()
            if (editEvaluationList != null) {
                for (bean in editEvaluationList) {
                    if (!bean.isEditMode) {
                        bean.score = commodityLevel
                        bean.editScore = commodityLevel
                    }
                    evaluationAdapter?.notifyDataSetChanged()
                }
            }
            (findCachedViewById(R.id.tvCommoditySymbol) as TextView?)?.makeGone()
            (findCachedViewById(R.id.tvCommodityScoreTip) as TextView?)?.makeGone()
        }
        (findCachedViewById(R.id.flCommodityReason) as MultiLineChooseLayout?)?.setOnItemClickListener { position, selectedContent ->
            val tag = commodityTags.getOrNull(position)
            if (tag != null) {
                val layout = findCachedViewById(R.id.flCommodityReason) as MultiLineChooseLayout?
                if (layout?.isItemSelected(position) == true) {
                    val editText = findCachedViewById(R.id.etCommodityReason) as EditText?
                    val current = editText?.text.toString()
                    if (TextUtils.isEmpty(current)) {
                        editText?.setText(selectedContent)
                    } else {
                        editText?.setText("$current,$selectedContent")
                    }
                    if (!selectedCommodityTags.contains(tag)) {
                        selectedCommodityTags.add(tag)
                    }
                } else {
                    selectedCommodityTags.remove(tag)
                }
            }
        }
        (findCachedViewById(R.id.etCommodityReason) as EditText?)?.setOnTextChanged {
            val length = (findCachedViewById(R.id.etCommodityReason) as EditText?)?.text?.length ?: 0
            (findCachedViewById(R.id.tvCommodityReasonCount) as TextView?)?.text = (1000 - length).toString()
        }
        (findCachedViewById(R.id.etCommodityReason) as EditText?)?.setText(getString(R.string.commodity_default_positive_evaluation))
        // The tapped position indexes the order-wide photos list, which previewPhoto turns into
        // paths.
        photoAdapter?.setOnItemClickListener { position, view ->
            previewPhoto(position, view)
        }
        // The item's current picks are passed as the preselection so the picker starts from them,
        // and the result returns as request 10087.
        evaluationAdapter?.setOnAddPhotoListener { position: Int, adapter: GridImageAdapter ->
            lastAdapter = adapter
            val bean = evaluationAdapter?.getData()?.getOrNull(position)
            tempSelectedImgs = bean?.selectedImgs
            clickPosition = position
            // Without the camera permission the picker is not opened and only a toast is shown.
            if (DeviceUtils.hasCameraPermission(_mActivity)) {
                PictureSelector.create(this@EvaluationFragment).openGallery(MediaTypes.ofImage()).maxSelectNum(3)
                    .imageEngine(GlideEngine)
                    .selectionMedia(tempSelectedImgs)
                    .imageSpanCount(4)
                    .selectionMode(2)
                    .previewImage(true)
                    .compress(true)
                    .minimumCompressSize(100)
                    .forResult(10087)
            } else {
                ToastUtils2.show(getString(R.string.base_camera_permission_deny))
            }
        }
        // Called by the item adapter when the shared commodity score is needed first; while
        // commodityLevel is still 0 the page scrolls to the commodity block, marks it and prompts.
        evaluationAdapter?.setOnScoreMissingListener {
            if (commodityLevel == 0) {
                (findCachedViewById(R.id.tvCommoditySymbol) as TextView?)?.makeVisible()
                (findCachedViewById(R.id.svContent) as NestedScrollView?)?.scrollTo(
                    0,
                    (findCachedViewById(R.id.llCommodityEvaluation) as LinearLayout).top
                )
                ToastUtils2.show(getString(R.string.please_complete_commodity_evaluation_score_first))
            }
        }
        // Navigation requests posted on the bus close this page after forwarding the target
        val disposableJump = RxBus.getInstance().toObservable(Intent::class.java).subscribe { intent: Intent ->
            intent.getStringExtra("actionType")?.let {
                // Each known action posts a new Intent naming the target fragment and then pops
                // this page; that new Intent has no actionType, so this same handler ignores it.
                // Other actions do nothing.
                when (it) {
                    "backHome" -> {
                        val mIntent = Intent()
                        mIntent.putExtra("HomeFragment", "HomeFragment")
                        RxBus.getInstance().post(mIntent)
                        popFragment()
                    }

                    "back_to_shop_cart" -> {
                        val cartIntent = Intent()
                        cartIntent.putExtra("ShopCartFragment", "ShopCartFragment")
                        RxBus.getInstance().post(cartIntent)
                        popFragment()
                    }

                    else -> {}

                }
            }
        }
        compositeDisposable.add(disposableJump)
    }

    /**
     * Paths are collected in the order of photos, so the grid position is the index the previewer
     * opens at.
     */
    private fun previewPhoto(position: Int, view: View?) {
        val list = ArrayList<String>()
        for (item in photos) {
            list.add(item.path)
        }
        ImagePreviewerActivity.startWithPosition(_mActivity, list, position)
    }

    /**
     * Markers and tips are first set for every score still at 0, then the first missing section
     * decides the scroll and stops the submit. Delivery and package must both be rated before the
     * commodity score is checked.
     */
    private fun onRightClick() {
        (findCachedViewById(R.id.tvDeliverySymbol) as TextView?)?.visibleIf(deliveryLevel == 0)
        (findCachedViewById(R.id.tvPackgeSymbol) as TextView?)?.visibleIf(packageLevel == 0)
        (findCachedViewById(R.id.tvServiceScoreTip) as TextView?)?.visibleIf(deliveryLevel == 0 || packageLevel == 0)
        (findCachedViewById(R.id.tvCommoditySymbol) as TextView?)?.visibleIf(commodityLevel == 0)
        (findCachedViewById(R.id.tvCommodityScoreTip) as TextView?)?.visibleIf(commodityLevel == 0)
        if (deliveryLevel == 0 || packageLevel == 0) {
            (findCachedViewById(R.id.tvServiceScoreTip) as TextView?)?.makeVisible()
            (findCachedViewById(R.id.svContent) as NestedScrollView?)?.fullScroll(33)
            return
        }
        if (commodityLevel == 0) {
            (findCachedViewById(R.id.svContent) as NestedScrollView?)?.scrollTo(
                0,
                (findCachedViewById(R.id.llCommodityEvaluation) as LinearLayout).top
            )
            return
        }
        // Order-wide and per-item photos go into one list so a single upload covers them all;
        // submitEvaluation later reads compressPath from these same LocalMedia objects.
        val mNewPhotoList = ArrayList<LocalMedia>()
        for (item in photos) {
            mNewPhotoList.add(item)
        }
        val editEvaluationList = evaluationAdapter?.getData()
        if (editEvaluationList != null) {
            for (bean in editEvaluationList) {
                for (media in bean.selectedImgs) {
                    mNewPhotoList.add(media)
                }
            }
        }
        // With no photos anywhere the upload step is skipped and the evaluation goes straight out.
        if (mNewPhotoList.isNotEmpty()) {
            uploadPhotos(mNewPhotoList)
            return
        }
        submitEvaluation()
    }

    /**
     * Opens the picker with the current photos preselected and up to 3 images; the result arrives
     * as request 10086.
     */
    override fun onAddPicClick() {
        if (DeviceUtils.hasCameraPermission(_mActivity)) {
            PictureSelector.create(this).openGallery(MediaTypes.ofImage()).maxSelectNum(3)
                .imageEngine(GlideEngine)
                .selectionMedia(photos)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .compress(true)
                .minimumCompressSize(100)
                .forResult(10086)
        } else {
            ToastUtils2.show(getString(R.string.base_camera_permission_deny))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == -1) {
            // 10086: photos for the whole order, 10087: photos for a single commodity
            if (requestCode == 10086) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // The picker's list replaces photos outright, so images deselected in the picker
                // are dropped.
                photos = selectList
                photoAdapter?.setImageList(selectList)
                photoAdapter?.notifyDataSetChanged()
                return
            }
            if (requestCode == 10087) {
                val editEvaluationList = evaluationAdapter?.getData()
                if (editEvaluationList != null) {
                    // If clickPosition no longer points into the list, the picked images are
                    // dropped.
                    val bean = editEvaluationList.getOrNull(clickPosition)
                    if (bean != null) {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        bean.selectedImgs = selectList
                        evaluationAdapter?.notifyItemChanged(clickPosition)
                    }
                }
            }
        }
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view or finds it in the fragment's root view; a miss, either no root yet
     * or no such id, is not cached, so a later call looks again.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view == null) {
                return null
            }
            viewCache[id] = view
        }
        return view
    }

    /**
     * The cache holds views of the layout being torn down, so it must be emptied here or a
     * recreated view would be served those old views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    /**
     * Resizes the title bar's right text to 73 by 32 dp, sets 12 text size and the green rounded
     * background; the size applies only when its layout params are RelativeLayout params.
     */
    fun styleRightButton() {
        val textRightView = (findCachedViewById(R.id.titleBarView) as TitleBarView?)?.textRightView
        val params = textRightView?.layoutParams as? RelativeLayout.LayoutParams
        params?.width = dp(73f)
        params?.height = dp(32f)
        textRightView?.textSize = 12f
        textRightView?.gravity = 17
        textRightView?.setBackgroundResource(R.drawable.shape_green_radius)
    }

    /**
     * Type 1 tags feed the commodity choices and each item's tag list, type 2 the package choices,
     * and type 3 or 4 the delivery choices for logistic type "1" or "2"; with any other logistic
     * type no delivery tags are kept.
     */
    fun loadEvaluationTags() {
        val observable = ApiClient.getInstance().create(OrderService::class.java).getEvaluationTags()
        observable.subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread()).subscribe(
            object : BroadcastCallback<List<EvaluationTag>>(compositeDisposable) {
                override fun onSuccess(data: List<EvaluationTag>?) {
                    (findCachedViewById(R.id.placeholderView) as PlaceholderView?)?.hideAll()
                    // Label lists and tag lists are filled in step, so label i shown in a section
                    // is tag i of that section's tag list.
                    val grade3LabelList = ArrayList<String>()
                    val grade4LabelList = ArrayList<String>()
                    val grade5LabelList = ArrayList<String>()
                    if (data != null) {
                        for (tag in data) {
                            when (tag.type) {
                                1 -> {
                                    grade5LabelList.add(tag.desc)
                                    commodityTags.add(tag)
                                }

                                2 -> {
                                    grade4LabelList.add(tag.desc)
                                    packageTags.add(tag)
                                }

                                3 -> {
                                    if (logisticType == "1") {
                                        grade3LabelList.add(tag.desc)
                                        deliveryTags.add(tag)
                                    }
                                }

                                4 -> {
                                    if (logisticType == "2") {
                                        grade3LabelList.add(tag.desc)
                                        deliveryTags.add(tag)
                                    }
                                }

                            }
                            reasonAdapter?.setList(grade3LabelList)
                            (findCachedViewById(R.id.flPackageReason) as MultiLineChooseLayout?)?.setList(grade4LabelList)
                            evaluationAdapter?.setTagList(commodityTags)
                            (findCachedViewById(R.id.flCommodityReason) as MultiLineChooseLayout?)?.setList(grade5LabelList)
                        }
                    }
                }

                // The error placeholder's retry, bound in bindListeners, calls loadEvaluationTags
                // again.
                override fun onFailure(msg: String?) {
                    (findCachedViewById(R.id.placeholderView) as PlaceholderView?)?.showError()
                    ToastUtils2.show(msg)
                }
            })
    }

    /**
     * Builds the request in a fixed order: the delivery bean, the package bean, then one type 1
     * bean per item in adapter order, and posts it with the order number.
     */
    fun submitEvaluation() {
        showLoadingDialog(getString(R.string.sailors_loading2))
        val request = ArrayList<EvaluationUploadBean>()
        val bean = EvaluationUploadBean()
        // Upload type follows the delivery tag type: 3 for logistic type "1", 4 otherwise.
        bean.type = if (logisticType == "1") 3 else 4
        var deliveryTagText = ""
        for (tag in selectedDeliveryTags) {
            // Ids are joined with commas and no leading separator: ids 7 and 9 give "7,9", and no
            // tags give an empty string.
            deliveryTagText += if (deliveryTagText == "") tag.id else ",${tag.id}"
        }
        bean.tags = deliveryTagText
        bean.comment = (findCachedViewById(R.id.etDeliveryReason) as EditText?)?.text.toString()
        bean.level = deliveryLevel
        request.add(bean)

        val packageBean = EvaluationUploadBean()
        packageBean.type = 2
        var packageTagText = ""
        for (tag in selectedPackageTags) {
            packageTagText += if (packageTagText == "") tag.id else ",${tag.id}"
        }
        packageBean.tags = packageTagText
        packageBean.comment = (findCachedViewById(R.id.etPackageReason) as EditText?)?.text.toString()
        packageBean.level = packageLevel
        request.add(packageBean)

        // The shared commodity text, photos and tags are built once and reused for every item not
        // in edit mode.
        val commodityBean = (findCachedViewById(R.id.etCommodityReason) as EditText?)?.text.toString()
        var commodityPhotoText = ""
        for (item in photos) {
            commodityPhotoText += if (commodityPhotoText == "") item.compressPath else ",${item.compressPath}"
        }
        var commodityTagText = ""
        for (tag in selectedCommodityTags) {
            commodityTagText += if (commodityTagText == "") tag.id else ",${tag.id}"
        }
        var totalScore = 0
        val editEvaluationList = evaluationAdapter?.getData()
        if (editEvaluationList != null) {
            for (bean in editEvaluationList) {
                val item = EvaluationUploadBean()
                item.type = 1
                item.productId = bean.commodity.productId
                // Edited items send their own tags, text, photos and editScore; the rest send the
                // shared commodity values and commodityLevel.
                if (bean.isEditMode) {
                    totalScore += bean.editScore
                    var customTagText = ""
                    for (tag in bean.selectedTagList) {
                        customTagText += if (customTagText == "") tag.id else ",${tag.id}"
                    }
                    item.tags = customTagText
                    item.comment = bean.evaluation
                    var customPhotoText = ""
                    for (media in bean.selectedImgs) {
                        customPhotoText += if (customPhotoText == "") media.compressPath else ",${media.compressPath}"
                    }
                    item.photos = customPhotoText
                    item.level = bean.editScore
                } else {
                    totalScore += commodityLevel
                    item.tags = commodityTagText
                    item.comment = commodityBean
                    item.photos = commodityPhotoText
                    item.level = commodityLevel
                }
                request.add(item)
            }
        }
        val evaluationList = evaluationAdapter?.getData()
        if (evaluationList != null && evaluationList.isNotEmpty()) {
            // Integer division: scores 5, 4 and 2 total 11, and 11 / 3 = 3, so the flag is true;
            // 4, 2 and 2 give 8 / 3 = 2 and false.
            scoreAboveThreshold = totalScore / evaluationList.size >= 3
        }
        val observable = ApiClient.getInstance().create(OrderService::class.java).uploadEvaluation(EvaluationUploadBody(orderNo, request))
        observable.subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread()).subscribe(
            object : BroadcastCallback<Any?>(compositeDisposable) {
                // On success the commit event is posted on the bus before the result page is shown
                // with the threshold flag.
                override fun onSuccess(data: Any?) {
                    hideLoadingDialog()
                    RxBus.getInstance().post(CommitEvaluationEvent())
                    startWithPopFragment(EvaluationResultFragment.newInstance(true, scoreAboveThreshold))
                }

                // On failure the message is toasted and a failed result page is opened through
                // startFragment rather than startWithPopFragment.
                override fun onFailure(msg: String?) {
                    hideLoadingDialog()
                    ToastUtils2.show(msg)
                    startFragment(EvaluationResultFragment.newInstance(false))
                }
            })
    }

    /**
     * The loading dialog stays up from the upload into submitEvaluation, whose callbacks hide it;
     * a failed upload never submits and opens the failed result page.
     */
    fun uploadPhotos(photoList: List<LocalMedia>) {
        showLoadingDialog(getString(R.string.sailors_loading2))
        ImageUploader(_mActivity, compositeDisposable).upload(photoList, object : ImageUploader.UploadListener {
            override fun onSuccess() {
                submitEvaluation()
            }

            override fun onFailure(msg: String?) {
                hideLoadingDialog()
                ToastUtils2.show(msg)
                startFragment(EvaluationResultFragment.newInstance(false))
            }
        })
    }
}
