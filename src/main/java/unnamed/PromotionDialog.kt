/*
 * Shows the promotion picture in a borderless dialog and makes either the whole picture or each
 * hot spot a tap target. Every tap hands the jump values and the dialog itself to the listener,
 * which decides whether to close it.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.QueryPromotionWhenEnterShopResult

/**
 * The home page's activity popup: the activity's picture; a tap on one of its hot spots, or on the
 * picture when it has none, reports that spot's jumpNo and jumpId to the item-click listener.
 */
class PromotionDialog(
    context: Context?,
    private val dataInfo: QueryPromotionWhenEnterShopResult.DataInfo?
) : Dialog(context!!, R.style.dialog) {

    private var onItemClick: (String?, String?, PromotionDialog) -> Unit = { _, _, _ -> }

    fun setOnItemClick(listener: (String?, String?, PromotionDialog) -> Unit): PromotionDialog {
        onItemClick = listener
        // Returning this allows chaining straight after the constructor, before show.
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_promotion)
        // A transparent window background leaves only the layout's own drawing visible around the
        // picture.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val imageView = findViewById<ImageView>(R.id.promotionIv)
        imageView.loadRoundedImage(dataInfo?.imgUrl)
        findViewById<View>(R.id.closeIv).setOnClickListener { dismiss() }
        val hotspots = dataInfo?.hotspot
        if (hotspots.isNullOrEmpty()) {
            // jumpNo is turned into text for the listener; the hot spots' values are passed as
            // they are.
            imageView.setOnClickListener { onItemClick(dataInfo?.jumpNo?.toString(), dataInfo?.jumpId, this) }
            return
        }
        // Each hot spot covers the share of the picture its percentages give, once it is laid out.
        val imageLayout = findViewById<FrameLayout>(R.id.imageLayout)
        // Before layout the frame's width and height are 0, so the sizes are computed in a posted
        // runnable. For example, a 600 by 800 frame with widthPer 0.5 and leftPer 0.25 gives an
        // area 300 px wide, starting 150 px from the left.
        imageLayout.post {
            hotspots.forEach { spot ->
                val area = View(context)
                val params = FrameLayout.LayoutParams(
                    (imageLayout.width * spot.widthPer).toInt(), (imageLayout.height * spot.heightPer).toInt()
                )
                params.leftMargin = (imageLayout.width * spot.leftPer).toInt()
                params.topMargin = (imageLayout.height * spot.topPer).toInt()
                area.setOnClickListener { onItemClick(spot.jumpNo, spot.jumpId, this) }
                // Areas are added after the picture, so they lie on top of it and take its taps
                // where they cover it.
                imageLayout.addView(area, params)
            }
        }
    }
}
