/*
 * Shows one pickup point's details in a card: the layout is inflated once at construction, then
 * bindData fills in name, address, distance and photo, hides the selection icon, points the
 * navigate button at the point's coordinates and shows the disabled mark when the point is not
 * enabled.
 */
package com.bravovel.freshstore.ui.colonel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.AddressListDataInfo
import kotlinx.android.synthetic.main.view_colonel_default.view.*
import unnamed.ImageLoader2
import unnamed.MapNavigator
import unnamed.toggleVisible
import unnamed.makeGone

class ColonelDefaultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_colonel_default, this, true)
    }

    fun bindData(data: AddressListDataInfo) {
        tv_name?.text = data.pickName
        tv_address?.text = data.pickAddr
        // The distance is shown as given, with an m suffix and no unit conversion; for example 350
        // becomes "350m".
        tv_distance?.text = "${data.distance}m"
        mitraSelectIv?.makeGone()
        ImageLoader2.loadImageWithPlaceholder(context, data.foremanPhoto, iv_avatar, R.drawable.image_ic_placeholder)
        navigationTv?.setOnClickListener {
            MapNavigator.navigate(
                data.latitude, data.longitude
            )
        }
        // 停用的自提点显示停用标识
        stopTv.toggleVisible(!data.enable)
    }


}
