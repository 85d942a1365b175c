/*
 * Lets a user file a refund for order items by showing the items and a list of refund reasons,
 * collecting photos and submitting the form. newInstance stores the caller's bundle under "value";
 * initView reads the order fields from it, starts two presenter queries and wires up the photo
 * grid and the submit button. Presenter replies come back through onSuccess, which routes them by
 * reqType to fill the reason drop-down, fill the item list or handle the submit result.
 * selectedPaths is the same list object that PhotoAdapter holds, so photos added in
 * onActivityResult are the ones the submit button joins and sends.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.config.PictureMimeType as PickMimeType
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.OrderItemVo
import com.bravovel.freshstore.bean.RefunInfoList
import com.bravovel.freshstore.bean.RefundInfoReason
import com.bravovel.freshstore.bean.RefundInfoRequest
import com.bravovel.freshstore.cview.XCDropDownListView
import org.json.JSONObject
import unnamed.BaseAdapter2 as BaseAdapter
import unnamed.ToastHelper as ToastUtils2

class RefundInfoFragment : BaseFragment(), QueryCallback {
    override fun getLayoutId(): Int {
        return R.layout.refundinfofragment
    }

    companion object {
        /**
         * The given bundle, which may be null, is nested under "value". initView reads orderId,
         * orderNo, buyerPhone, refundAmount, refundType, refundOrderType and orderItemIds from it,
         * and any missing key becomes null in the queries and the request.
         */
        fun newInstance(bundle: Bundle?): RefundInfoFragment {
            val args = Bundle()
            args.putBundle("value", bundle)
            val fragment = RefundInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var adapter: PhotoAdapter? = null
    /**
     * Shared by reference with PhotoAdapter.lists, so it is both the grid's data and the source of
     * the submitted image list.
     */
    val selectedPaths = ArrayList<String>()

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Cleared each time the view is created, so photos from an earlier view don't carry into a
        // new form.
        selectedPaths.clear()
        val presenter = OrderListPresenter(this, compositeDisposable)
        val bundle = arguments?.getBundle("value")
        // The replies arrive in onSuccess under the reqType values "orderRefundreason" and
        // "queryRefundItem".
        presenter.queryRefundReasons(bundle?.getString("refundType"))

        presenter.queryRefundItem(bundle?.getString("orderId"),bundle?.getString("orderItemIds"))
        getView()?.findViewById<RecyclerView>(R.id.mRecyclerView)?.apply {
            // The three columns match PhotoAdapter's default maxCount of 3, so the photos and the
            // add slot fill a single row.
            layoutManager = GridLayoutManager(_mActivity as Context, 3)
            addItemDecoration(
                GridSpaceDecoration(
                    _mActivity as Context,
                    10f,
                    23
                )
            )
        }
        adapter = PhotoAdapter(_mActivity as Context, selectedPaths)
        getView()?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
        requireView().findViewById<MaterialButton>(R.id.mb_commit).setOnClickListener {
            // Joins the paths with a trailing comma: photos a.jpg and b.jpg give "a.jpg,b.jpg,",
            // and no photos give an empty string.
            val builder = StringBuilder()
            selectedPaths.forEach { path ->
                builder.append(path).append(",")
            }
            // Built at click time, so the reason and the trimmed remark reflect what the fields
            // hold when submit is pressed.
            val refundInfoRequest = RefundInfoRequest(
                bundle?.getString("orderId"),
                bundle?.getString("orderNo"),
                "",
              bundle?.getString("buyerPhone"),
                bundle?.getString("refundAmount"),
                bundle?.getString("refundType"),
                bundle?.getString("refundOrderType"),bundle?.getString("orderItemIds"),
               getView()?.findViewById<XCDropDownListView>(R.id.drop_down_list_view)?.itemsData.toString(),
                getView()?.findViewById<EditText>(R.id.et_remark)?.text.toString().trim(),
                builder.toString()
            )
            // The reply reaches onSuccess under a reqType other than the two query types, so the
            // last branch there handles it.
            presenter.checkOrderInfo(refundInfoRequest)
        }

        // The handler ignores both position and isDeleteClick, so tapping a photo or the add slot
        // opens the same camera-or-gallery choice.
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int, isDeleteClick: Boolean) {
                val showBottom = ConfirmDialog(_mActivity, "拍照", "选择图片")
              showBottom.show()
                ConfirmDialog.setOnItemSelectListener(showBottom, object :
                    OnItemSelectListener {
                    override fun onPayTypeSelected(payType: Int) {
 // The picker opens only when the permission check returns true; otherwise a toast points the user
 // to settings. In both cases the dialog is dismissed afterwards.
 if (DeviceUtils.instance.checkAndRequestPermissions(_mActivity)) {
     // Choice 0 opens the camera; any other value opens the gallery.
     if (payType == 0){
         startPicker()
     }else{
         startPickerWithOptions()
     }
 } else {
     ToastUtils2.show(_mActivity, "前往设置中心开启相应权限")
 }
                        showBottom.dismiss()

                    }
                })
            }
        })
    }


    /**
     * Displays the picked photo paths in a grid, plus one trailing add slot while fewer than
     * maxCount photos are held.
     */
    class PhotoAdapter(
        var context: Context,
        var lists: ArrayList<String>
    ) :
        RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {
        private var onItemClickListener: OnItemClickListener? = null

        private var onItemChildClickListener: OnItemChildClickListener? = null

        /**
         * The default cap is 3; the secondary constructor replaces it with maxValue.
         */
        var maxCount: Int = 3

        constructor(context: Context, lists: ArrayList<String>, maxValue: Int) : this(context, lists) {
            maxCount = maxValue
        }

        override fun getItemCount(): Int {
            // Adds one slot for the placeholder while the list is below the cap. With maxCount 3,
            // two photos give 3 cells (index 2 is the placeholder), and three photos give 3 cells
            // with no placeholder. Entries past maxCount are not displayed.
            return if (lists.size < maxCount) lists.size + 1 else maxCount
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            // The slot after the last picked photo shows the "add photo" placeholder
            if (holder.adapterPosition == lists.size) {
                ImageLoader2.load(context, R.drawable.icon_place_photo, holder.itemView.findViewById<ImageView>(R.id.iv_image))
                holder.itemView.setOnClickListener { v ->
                    onItemClickListener?.onItemClick(v, position, false)
                }
            } else {
                ImageLoader2.load(context, lists[position], holder.itemView.findViewById<ImageView>(R.id.iv_image))
                // Photo cells report isDeleteClick as true and the placeholder reports false, so a
                // listener can tell them apart.
                holder.itemView.setOnClickListener { v ->
                    onItemClickListener?.onItemClick(v, position, true)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            return PhotoViewHolder(        View.inflate(context, R.layout.refundinfoadapter, null))
        }

        /**
         * Appends the paths without checking maxCount or duplicates; the caller must then call
         * notifyDataSetChanged, as onActivityResult does.
         */
        fun addSelectedMedia(selectList: List<LocalMedia>) {
            selectList.forEach {
                lists.add(it.path)
            }
        }

        fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
            onItemChildClickListener = listener
        }

        fun setOnItemClickListener(listener: OnItemClickListener?) {
            onItemClickListener = listener
        }

        class PhotoViewHolder(itemView: View) : BaseViewHolder(itemView)
    }

    /**
     * Both pickers return through request code 10086, which onActivityResult filters on.
     * Compression is enabled with a minimum size of 100.
     */
    private fun startPicker() {
        PictureSelector.create(this)
            .openCamera(PickMimeType.ofImage())
            .imageEngine(GlideEngine)
            .compress(true)
            .minimumCompressSize(100)
            .forResult(10086)


    }
    private fun startPickerWithOptions() {
        // maxSelectNum(3) limits one pick only, because the results are appended to the photos
        // already chosen.
        PictureSelector.create(this)
            .openGallery(PickMimeType.ofImage())
            .imageEngine(GlideEngine)
            .maxSelectNum(3)
            .imageSpanCount(4)
            .selectionMode(2)
            .previewImage(true)
            .isCamera(true)
            .compress(true)
            .minimumCompressSize(100)
            .forResult(10086)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a different request code leaves the photo list unchanged.
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            adapter?.addSelectedMedia(PictureSelector.obtainMultipleResult(data))
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any popup still open on the reason drop-down when the fragment's view is torn
        // down.
        getView()?.findViewById<XCDropDownListView>(R.id.drop_down_list_view)?.dismissPopup()
    }


    /**
     * isDeleteClick is true for a photo cell and false for the add slot.
     */
    interface OnItemClickListener {
        /**
         * @param v    item View
         * @param position 坐标
         */
        fun onItemClick(v: View, position: Int, isDeleteClick: Boolean)
    }

    /**
     * Child ItemView click listener interface
     */
    interface OnItemChildClickListener {
        fun onItemChildClick(view: View, position: Int)
    }



    override fun onFailure(msg: String?) {
    }

    /**
     * Routes presenter replies by reqType; a null data does nothing.
     */
    override fun onSuccess(data: String?, reqType: String?) {
        data?.let {
            if (reqType == "orderRefundreason") {
                val bean = JsonUtils.DEFAULT.fromJson(it, RefundInfoReason::class.java)
                // The reasons are shown only for returnCode 200000; any other code leaves the
                // drop-down as it was.
                if (bean.returnCode == 200000) {
                    getView()?.findViewById<XCDropDownListView>(R.id.drop_down_list_view)?.setItemsData(bean.dataInfo)
                }
            } else if (reqType == "queryRefundItem") {
                val lis = JsonUtils.DEFAULT.fromJson(it, RefunInfoList::class.java)
                lis.dataInfo.orderItemVos
                getView()?.findViewById<RecyclerView>(R.id.orderItemRv)?.layoutManager =
                    LinearLayoutManager(_mActivity)
                getView()?.findViewById<RecyclerView>(R.id.orderItemRv)?.adapter = RefundItemAdapter(lis.dataInfo.orderItemVos)
            } else {
                val jsonObject = JSONObject(it)
                // optString turns a numeric code into text, so 200000 sent as a number or as a
                // string both count as success. On success a toast confirms and the screen goes
                // back; otherwise the server's message is shown.
                if (jsonObject.optString("returnCode") == "200000") {
                    ToastUtils2.show(_mActivity, "退款申请成功")
                    _mActivity.onBackPressed()
                } else {
                    ToastUtils2.show(_mActivity, jsonObject.optString("message"))
                }
            }

        }


    }

    /**
     * Binds each order item's name, price, quantity and picture, with the checkbox always hidden.
     */
    class RefundItemAdapter(data: List<OrderItemVo>) :
        BaseAdapter<OrderItemVo, BaseViewHolder>(R.layout.customerserviceadapter, data) {
        override fun convert(helper: BaseViewHolder, info: OrderItemVo?) {
            // The gift label is visible only when gift is "Y". For "Z" its text is set but the
            // view stays gone, and any other value sets empty text.
            val showGift = info?.gift
            helper.setText(
                R.id.tv_name,
                info?.productName
            )?.setText(
                R.id.tv_price,
              info?.promotionAmountConvert
            )?.setText(
                R.id.tv_count,
                "数量 ${info?.productNum} 份"
            )?.setGone(
                R.id.checkbox, true
            )?.setGone(
               R.id.tv_isGif, showGift != "Y"
            )?.setText(R.id.tv_isGif,  if (showGift == "Y") "赠品" else
                if (showGift == "Z") "换购" else "")
            ImageLoader2.load(context, info?.picPath, helper.getView(R.id.iv_image))
        }
    }

}
