/*
 * Binds shopping-cart rows to a layout picked from each bean's typeNo: single products, grouped
 * product lists, packages, and lists with a layer widget. convert branches on the view type, fills
 * the views from the bean, and on every bind attaches fresh click handlers. Each handler first
 * updates the checked flags on the bean itself and then reports the event through cartListener as
 * eight positional values. Nested lists get a new child adapter on each bind. Header and title
 * clicks also send a viewMoreClick event to SensorsDataAPI.
 */
package unnamed

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ShopCartXBean
import com.bravovel.freshstore.cview.SlideLayout
import com.bravovel.freshstore.widget.round.RoundLinearLayout
import com.bravovel.freshstore.widget.round.RoundTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * Shop Cart Adapter（购物车适配器）
 */
class ShopCartAdapter : BaseAdapter2<ShopCartXBean, BaseViewHolder>(null) {

    /**
     * Event listener（事件监听器）
     */
    var cartListener: Invoker8<
        in String?, in String?, in String?, in Int?, in String?, in String?, in String?, in String?, Unit
        > = DefaultCartListener

    /**
     * Types 2 and 4 share the package layout, and 3 and 5 share the typebuy layout. The empty
     * layout is registered under -1, which ShopCartItemTypeResolver returns when a bean or its
     * typeNo is null.
     */
    init {

        multiTypeDelegate = ShopCartItemTypeResolver()
            .addItemType(-1, R.layout.homexadapterempty)
            .addItemType(0, R.layout.shopcartxadapter_single)
            .addItemType(1, R.layout.shopcartxadapter_typebuy2)
            .addItemType(2, R.layout.shopcartxadapter_package)
            .addItemType(3, R.layout.shopcartxadapter_typebuy)
            .addItemType(4, R.layout.shopcartxadapter_package)
            .addItemType(5, R.layout.shopcartxadapter_typebuy)
    }

    /**
     * Replace cart listener（替换购物车监听器）
     */
    fun replaceCartListener(listener: Invoker8<
        in String?, in String?, in String?, in Int?, in String?, in String?, in String?, in String?, Unit
        >
    ) {
        // Installs the receiver for every cart event. The previous listener, at first
        // DefaultCartListener, is dropped. Handlers set during earlier binds also reach the new
        // listener, because they read the property only when clicked.
        cartListener = listener
    }

    /**
     * Rebinds a recycled row for its view type. Handlers are reassigned on every bind so their
     * closures capture the current item. Events use a fixed slot order: row kind, action, product
     * or promotion id, count, mix or product id, stock or collect id, collect type or label, and
     * collect title. Unused slots get empty strings or 0.
     */
    override fun convert(helper: BaseViewHolder, item: ShopCartXBean?) {

        when (helper.itemViewType) {
            0 -> {

                val v = helper.itemView
                // Type 0 shows only the first product. getOrNull stops an empty or null product
                // list from throwing and leaves every field null.
                val firstProduct = item?.value?.products?.getOrNull(0)
                // The quantity text is red unless stockState is exactly "1". The marked price is
                // hidden only when markedPrice is the string "0". The delivery row is hidden when
                // deliveryWriting is null or empty.
                helper
                    .setChecked(R.id.checkbox, firstProduct?.checked ?: false)
                    ?.setText(R.id.tv_canBuyName, firstProduct?.productName)
                    ?.setText(R.id.tv_countValueX, firstProduct?.num.toString())
                    ?.setTextColor(R.id.tv_countValueX, ContextCompat.getColor(context, if (firstProduct?.stockState == "1") R.color.all3 else R.color.lib_pub_color_red))
                    ?.setText(R.id.tv_price1, (firstProduct?.actualPrice?.toDouble()).toString().format())
                    ?.setText(R.id.tv_price2, (firstProduct?.markedPrice?.toDouble()).toString().format())
                    ?.setVisible(R.id.tv_price2, "0" != firstProduct?.markedPrice)
                    ?.setText(R.id.tvDeliveryTime, firstProduct?.deliveryWriting)
                    ?.setVisible(R.id.ll_delivery_time, !TextUtils.isEmpty(firstProduct?.deliveryWriting))
                // Assigning flags replaces any existing paint flags with strike-through plus
                // anti-aliasing, so the marked price reads as a former price.
                helper.getView<TextView>(R.id.tv_price2)?.paint?.let {

                    it.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                }
                helper.getView<ImageView>(R.id.iv_image).loadRoundedImage(firstProduct?.coverImage)

                // Add always sends a count of 1, while reduce and setNumberValue send the
                // product's current num. This adapter never changes num itself.
                v.findViewById<ImageView>(R.id.iv_add)?.setOnClickListener {

                    /**
                     * add（添加）
                     */
                    cartListener("type0", "add", "", 1, item?.value?.products?.getOrNull(0)?.mixId, "", "", "")
                }
                v.findViewById<ImageView>(R.id.iv_reduce)?.setOnClickListener {

                    /**
                     * reduce（减少）
                     */
                    cartListener("type0", "reduce", "", item?.value?.products?.getOrNull(0)?.num, item?.value?.products?.getOrNull(0)?.mixId, "", "", "")
                }
                // setNumberValue also passes the product's stock in slot 6 alongside the current
                // count.
                v.findViewById<RoundTextView>(R.id.tv_countValueX).setOnClickListener {

                    /**
                     * Set number value（设置数量值）
                     */
                    cartListener("type0", "setNumberValue", "", item?.value?.products?.getOrNull(0)?.num, item?.value?.products?.getOrNull(0)?.mixId, item?.value?.products?.getOrNull(0)?.stock, "", "")
                }
                helper.getView<RoundLinearLayout>(R.id.ll_item).setOnClickListener {

                    /**
                     * Open product details fragment（打开产品详情片段）
                     */
                    cartListener("type0", "commoditydetailsfragment", item?.value?.products?.getOrNull(0)?.productId, 0, "", "", "", "")
                }
                // A checkbox change listener also fires on a programmatic setChecked, including
                // the one above, which runs while the previous bind's listener is still attached.
                // The isPressed guard limits the toggle and the event to user touches.
                v.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, _ ->

                    if (v.findViewById<CheckBox>(R.id.checkbox).isPressed) {

                        /**
                         * Is checked（已选中）
                         */
                        val cart = item?.value?.products?.getOrNull(0)
                        if (null != cart) {

                            // Flips the bean's own flag before notifying, so the listener finds
                            // the updated state on the bean. With no first product, only the event
                            // is sent.
                            cart.checked = !(item?.value?.products?.getOrNull(0)?.checked ?: false)
                        }
                        cartListener("type0", "checked", "", 0, item?.value?.products?.getOrNull(0)?.mixId, "", "", "")
                    }
                }

                // The tag list starts hidden and becomes visible only when listTagsUrl is
                // non-empty. A new CommodityTagAdapter and layout manager are created on every
                // bind.
                helper.getView<RecyclerView>(R.id.rvTag)?.also { rvTag ->

                    rvTag.isGone = true
                    firstProduct?.listTagsUrl?.let { data ->

                        rvTag.isGone = data.isEmpty()
                        if (data.isNotEmpty()) {

                            rvTag.layoutManager = LayoutManagers.createGridLayoutManager(context, 3)
                            CommodityTagAdapter()
                                .also { rvTag.adapter = it }
                                .setNewData(data)
                        }
                    }
                }
            }

            1 -> {

                //--------------------------------------------------------------------------------------

                val view = helper.itemView
                // Type 1 lists every product of the group in a nested list. A null products list
                // becomes an empty one, so the child adapter always receives a list.
                val recyclerView = view.findViewById<RecyclerView>(R.id.child_recyclerView_type1)
                recyclerView?.layoutManager = LinearLayoutManager(context)
                val list = item?.value?.products ?: ArrayList()
                // The child adapter gets the view type and the group's active flag along with the
                // products.
                val adapter = ProductCartAdapter(helper.itemViewType, item?.value?.active, list)
                view.findViewById<RecyclerView>(R.id.child_recyclerView_type1)?.adapter = adapter
                // Clicks whose position is past the end of the captured list are dropped before
                // any get(position) lookup, which would otherwise throw. The lookups read
                // item.value.products, the same object as list whenever products is non-null.
                adapter.setOnItemChildClickListener { _, v, position ->

                    if (list.size <= position) {

                        return@setOnItemChildClickListener
                    }
                    when (v.id) {

                        R.id.iv_add -> cartListener("type1", "add", "", 1, item?.value?.products?.get(position)?.mixId, "", "", "")
                        R.id.iv_reduce -> cartListener("type1", "reduce", "", item?.value?.products?.get(position)?.num, item?.value?.products?.get(position)?.mixId, "", "", "")
                        R.id.tv_countValueX -> cartListener("type1", "setNumberValue", "", item?.value?.products?.get(position)?.num, item?.value?.products?.get(position)?.mixId, item?.value?.products?.get(position)?.stock, "", "")
                        R.id.checkbox_child -> {

                            val checkbox = v as CheckBox
                            // Only a pressed checkbox at the clicked position flips its product's
                            // flag. The loop visits every index but skips all others, so one click
                            // toggles exactly one product.
                            for ((p, _) in list.withIndex()) {

                                if (!checkbox.isPressed) {

                                    continue
                                }
                                if (p != position) {

                                    continue
                                }
                                val checked = item?.value?.products?.get(position)?.checked
                                item?.value?.products?.get(position)?.checked = !(checked ?: false)
                            }
                            // The checked event is sent only for a user press, after the flag has
                            // already been flipped.
                            if (checkbox.isPressed) {

                                cartListener("type1", "checked", "", 0, item?.value?.products?.get(position)?.mixId, "", "", "")
                            }
                            "position${position}"
                        }
                    }
                }
                // The header opens the group's activity through onActivityClick. Below,
                // tv_rightValue is shown when value exists and active is not true: active null or
                // false shows it, active true hides it.
                view.findViewById<RoundLinearLayout>(R.id.ll_activity)?.setOnClickListener {

                    this.onActivityClick(item, helper)
                }
                //--------------------------------------------------------------------------------------
                helper
                    .setText(R.id.tv_value, item?.value?.collectTitle)
                    ?.setText(R.id.tv_activityName, item?.value?.collectTag)
                    ?.setVisible(R.id.tv_activityName, !item?.value?.collectTag.isNullOrEmpty())
                    ?.setText(R.id.tv_rightValue, item?.value?.collectDesc)
                    ?.setVisible(R.id.tv_rightValue, null != item?.value && item?.value?.active != true)
            }

            3, 5 -> {

                //--------------------------------------------------------------------------------------
                val view = helper.itemView
                // Matching the constant 3 against the view type selects the layer-widget branch
                // only for type 3 rows; type 5 rows reach else and hide the widget.
                when (3) {

                    // The space text is empty when num is null, empty or "0", and otherwise "× "
                    // plus num. stockDesc is appended with no separator, so num "2" and stockDesc
                    // "low" give "× 2low".
                    helper.itemViewType -> {

                        /**
                         * Layer widget（图层组件）
                         */
                        helper
                            .setText(R.id.tv_desc, item?.value?.layerWidget?.desc)
                            ?.setText(R.id.tv_space, (if (TextUtils.isEmpty(item?.value?.layerWidget?.num)) "" else if ("0" == item?.value?.layerWidget?.num) "" else "× ${item?.value?.layerWidget?.num}") + if (TextUtils.isEmpty(item?.value?.layerWidget?.stockDesc)) "" else item?.value?.layerWidget?.stockDesc)
                            ?.setVisible(R.id.layWidget_type1, true)
                        // The tag shows only when the tag text is non-empty, and it always uses
                        // the green background.
                        helper.getView<TextView>(R.id.tv_tag)?.also {

                            val layerWidget = item?.value?.layerWidget
                            it.text = layerWidget?.tag
                            it.isVisible = (layerWidget?.tag?.length ?: 0) > 0
                            it.setBackgroundResource(R.drawable.backgound_store_green)
                        }
                    }

                    1 -> Unit

                    else -> {

                        helper.setVisible(R.id.layWidget_type1, false)
                    }
                }
                // Opens details for the layer widget's own productId, not for a product in the
                // nested list.
                view.findViewById<RelativeLayout>(R.id.layWidget_type1)?.setOnClickListener {

                    this.onLayoutWidgetClick(item)
                }
                view.findViewById<RecyclerView>(R.id.child_recyclerView_type1)?.layoutManager = LinearLayoutManager(context)
                val list = item?.value?.products ?: ArrayList()
                // The setup matches type 1 but uses CartProductAdapter, whose children use tv_add
                // and tv_reduce ids and add delete and detail targets.
                val adapter = CartProductAdapter(helper.itemViewType, item?.value?.active, list)
                view.findViewById<RecyclerView>(R.id.child_recyclerView_type1)?.adapter = adapter
                // The same out-of-range guard as type 1 protects the get(position) lookups below.
                adapter.setOnItemChildClickListener { _, viewClick, position ->

                    if (list.size <= position) {

                        return@setOnItemChildClickListener
                    }
                    when (viewClick.id) {

                        R.id.tv_add -> cartListener("type1", "add", "", 1, item?.value?.products?.get(position)?.mixId, "", "", "")
                        R.id.tv_reduce -> cartListener("type1", "reduce", "", item?.value?.products?.get(position)?.num, item?.value?.products?.get(position)?.mixId, "", "", "")
                        R.id.tv_countValueX -> cartListener("type1", "setNumberValue", "", item?.value?.products?.get(position)?.num, item?.value?.products?.get(position)?.mixId, item?.value?.products?.get(position)?.stock, "", "")
                        // The special row and the slide container both open product details by
                        // productId.
                        R.id.rl_special -> cartListener("type1", "commoditydetailsfragment", item?.value?.products?.get(position)?.productId, 0, "", "", "", "")
                        R.id.sl_slide -> cartListener("type1", "commoditydetailsfragment", item?.value?.products?.get(position)?.productId, 0, "", "", "", "")
                        // For type 5, delete identifies the product by productId and puts a string
                        // resource label in slot 7. Other types send mixId with an empty label.
                        R.id.special_tv_delete, R.id.tv_delete -> when (helper.itemViewType) {

                            5 -> cartListener("type1", "delete", "", 1, item?.value?.products?.get(position)?.productId, "", context.getString(R.string.shop_car_hint_nine), "")
                            else -> cartListener("type1", "delete", "", 1, item?.value?.products?.get(position)?.mixId, "", "", "")
                        }
                        // The same single-product toggle as type 1: only a pressed box at the
                        // clicked position flips its flag, and only then is the event sent.
                        R.id.checkbox_child -> {

                            val checkbox = viewClick as CheckBox
                            for ((p, _) in list.withIndex()) {

                                if (!checkbox.isPressed) {

                                    continue
                                }
                                if (p != position) {

                                    continue
                                }
                                val checked = item?.value?.products?.get(position)?.checked
                                item?.value?.products?.get(position)?.checked = !(checked ?: false)
                            }
                            if (checkbox.isPressed) {

                                cartListener("type1", "checked", "", 0, item?.value?.products?.get(position)?.mixId, "", "", "")
                            }
                            "position${position}"
                        }
                    }
                }
                // The title bar routes to onTitleClickType3, which tags type 5 rows with the
                // string resource in place of collectType.
                view.findViewById<RelativeLayout>(R.id.rl_title_type1)?.setOnClickListener {

                    this.onTitleClickType3(item, helper)
                }
                //--------------------------------------------------------------------------------------
                helper
                    .setText(R.id.tv_value, item?.value?.collectTitle)
                    ?.setText(R.id.tv_activityName, item?.value?.collectTag)
                    ?.setVisible(R.id.tv_activityName, !item?.value?.collectTag.isNullOrEmpty())
                    ?.setText(R.id.tv_rightValue, item?.value?.collectDesc)
                    ?.setVisible(R.id.tv_rightValue, null != item?.value && item?.value?.active != true)
            }

            // A package is counted and priced as a whole. Count, add, reduce, delete and select
            // act on the package's own mixId and num, while the nested CartChildAdapterType2 list
            // only opens product details.
            2 -> {

                /**
                 * Package item（套餐项）
                 */
                val view = helper.itemView
                val recyclerView = view.findViewById<RecyclerView>(R.id.child_recyclerView_type2)
                recyclerView?.layoutManager = LinearLayoutManager(context)
                val list = item?.value?.products ?: ArrayList()
                val adapter = CartChildAdapterType2(list)
                view.findViewById<RecyclerView>(R.id.child_recyclerView_type2).adapter = adapter
                // tv_rightValue is gone when collectDesc is null or empty. Unlike types 1 and 3,
                // this rule ignores active.
                helper
                    .setText(R.id.tv_activityName, item?.value?.collectTag)
                    ?.setText(R.id.tv_value, item?.value?.collectTitle)
                    ?.setChecked(R.id.checkbox_item_head_type3, item?.value?.checked ?: false)
                    ?.setText(R.id.tv_price1, (item?.value?.mixActualPrice?.toDouble()).toString().format())
                    ?.setText(R.id.tv_price2, (item?.value?.mixMarkedPrice?.toDouble()).toString().format())
                    ?.setText(R.id.tv_countValueX_type3, item?.value?.num.toString())
                    ?.setText(R.id.tv_rightValue, item?.value?.collectDesc)
                    ?.setGone(R.id.tv_rightValue, item?.value?.collectDesc.isNullOrEmpty())
                helper.getView<TextView>(R.id.tv_price2)?.paint?.let {

                    it.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                }
                adapter.setOnItemClickListener { _, _, position ->

                    /**
                     * Open product details fragment（打开产品详情片段）
                     */
                    cartListener("type2", "commoditydetailsfragment", item?.value?.products?.get(position)?.productId, 0, "", "", "", "")
                }
                // Reduce sends the package's current num; add always sends 1.
                view.findViewById<ImageButton>(R.id.tv_reduce_type3).setOnClickListener {

                    /**
                     * reduce（减少）
                     */
                    cartListener("type2", "reduce", "", item?.value?.num, item?.value?.mixId, "", "", "")
                }
                view.findViewById<ImageButton>(R.id.tv_add_type3).setOnClickListener {

                    /**
                     * add（添加）
                     */
                    cartListener("type2", "add", "", 1, item?.value?.mixId, "", "", "")
                }
                // Delete removes the whole package by its mixId, never single products.
                view.findViewById<TextView>(R.id.tv_delete_type3)?.setOnClickListener {

                    /**
                     * delete（删除）
                     */
                    cartListener("type2", "delete", "", 1, item?.value?.mixId, "", "", "")
                }
                val checkBox = view.findViewById<CheckBox>(R.id.checkbox_item_head_type3)
                // This uses a click listener, still guarded by isPressed. Every child flag and the
                // package flag are flipped independently rather than set to one value. For
                // example, children A true and B false with the package false become A false, B
                // true and the package true.
                checkBox.setOnClickListener {

                    if (checkBox?.isPressed == true) {

                        for (d in adapter.data) {

                            val checked = d.checked
                            d.checked = !(checked ?: false)
                        }
                        val checked = item?.value?.checked
                        item?.value?.checked = !(checked ?: false)
                        cartListener("type2", "checked", "", 0, item?.value?.mixId, "", "", "")
                    }
                }
                // setNumberValue sends 1 in the count slot, not the current num, and the package
                // stock in slot 6.
                view.findViewById<TextView>(R.id.tv_countValueX_type3)?.setOnClickListener {

                    /**
                     * Set number value（设置数量值）
                     */
                    cartListener("type2", "setNumberValue", "", 1, item?.value?.mixId, item?.value?.stock, "", "")
                }
                view.findViewById<RelativeLayout>(R.id.rl_title_type2)?.setOnClickListener {

                    /**
                     * Activity title click（活动标题点击）
                     */
                    fun productIdClick(v: View) {

                        // The tracked commodity is the single product's id and name when the
                        // package holds exactly one product. Otherwise it is the package's mixId
                        // and collectTitle, which also covers an empty or null products list.
                        fun productId(): Pair<String?, String?> {

                            /**
                             * Exactly one product（只有一个产品）
                             */
                            val hasOneProduct = item?.value?.products?.size == 1

                            /**
                             * Mix id and title（组合ID和标题）
                             */
                            fun general(): Pair<String?, String?> {

                                return Pair(item?.value?.mixId, item?.value?.collectTitle)
                            }

                            /**
                             * First product id and name（第一个产品的ID和名称）
                             */
                            fun singleProduct(): Pair<String?, String?> {

                                return (item?.value?.products?.getOrNull(0)).let { Pair(it?.productId, it?.productName) }
                            }

                            return when {

                                hasOneProduct -> singleProduct()
                                else -> general()
                            }
                        }

                        // The listener receives the collect fields: collectPro, collectSku,
                        // collectId and collectType, with no title in slot 8.
                        cartListener("type2", "activityTitle", item?.value?.collectPro, 0, item?.value?.collectSku, item?.value?.collectId, item?.value?.collectType, "")

                        val pair = productId()

                        // The promotion fields here carry collectSku and collectTitle, whereas the
                        // header handlers send them empty.
                        JSONObject()
                            .apply { put("page_type", "购物车页面") }
                            .apply { put("commodity_id", pair.first) }
                            .apply { put("commodity_name", pair.second) }
                            .apply { put("promotion_id", item?.value?.collectSku) }
                            .apply { put("promotion_name", item?.value?.collectTitle) }
                            .let { SensorsDataAPI.sharedInstance().track("viewMoreClick", it) }

                    }

                    productIdClick(it)
                }

                // Each bind calls setOpen(false, false) and builds a new SlideStateHolder bound to
                // the layout and wrapped in SlideStateListener, so no holder from an earlier bind
                // stays attached as the state listener.
                val slideLayout = helper.getView<SlideLayout>(R.id.sl_slide)
                slideLayout?.let { it.setOpen(false, false) }
                val holder = SlideStateHolder()
                holder.bind(slideLayout)
                slideLayout?.setOnStateChangeListener(SlideStateListener(holder))

                //--------------------------------------------------------------------------------------
            }

            else -> Unit
        }
    }

    /**
     * Activity header click（活动头部点击）
     */
    private fun onActivityClick(item: ShopCartXBean?, helper: BaseViewHolder) {

        // Any exception from the listener or from tracking is printed and swallowed, so the click
        // cannot crash. The collectType slot is replaced by a string resource when the row's view
        // type is 5.
        try {

            cartListener(
                "type1", "activityTitle", item?.value?.collectPro, 0, item?.value?.collectSku, item?.value?.collectId,
                if (helper.itemViewType == 5) context.getString(R.string.shop_car_hint_nine) else item?.value?.collectType,
                item?.value?.collectTitle
            )

            // Tracking identifies the group by mixId and collectTitle and leaves the promotion
            // fields empty. It runs only if the listener call returned normally.
            JSONObject()
                .apply { put("page_type", "购物车页面") }
                .apply { put("commodity_id", item?.value?.mixId) }
                .apply { put("commodity_name", item?.value?.collectTitle) }
                .apply { put("promotion_id", "") }
                .apply { put("promotion_name", "") }
                .let { SensorsDataAPI.sharedInstance().track("viewMoreClick", it) }
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    /**
     * Layer widget click, opens product details（图层组件点击，打开产品详情）
     */
    private fun onLayoutWidgetClick(item: ShopCartXBean?) {

        // A null layer widget sends a null product id with the details action.
        cartListener("type1", "commoditydetailsfragment", item?.value?.layerWidget?.productId, 0, "", "", "", "")
    }

    /**
     * Title click for item types 3 and 5（类型3和5的标题点击）
     */
    private fun onTitleClickType3(item: ShopCartXBean?, helper: BaseViewHolder) {

        // Sends the same event and tracking payload as onActivityClick. Here the type 5 check can
        // match, because this handler is attached to type 3 and 5 rows.
        try {

            cartListener(
                "type1", "activityTitle", item?.value?.collectPro, 0, item?.value?.collectSku, item?.value?.collectId,
                if (helper.itemViewType == 5) context.getString(R.string.shop_car_hint_nine) else item?.value?.collectType,
                item?.value?.collectTitle
            )

            JSONObject()
                .apply { put("page_type", "购物车页面") }
                .apply { put("commodity_id", item?.value?.mixId) }
                .apply { put("commodity_name", item?.value?.collectTitle) }
                .apply { put("promotion_id", "") }
                .apply { put("promotion_name", "") }
                .let { SensorsDataAPI.sharedInstance().track("viewMoreClick", it) }
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }
}
