package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bravovel.freshstore.R

/**
 * The sign-in gift: a coupon received (signed) or to be received on its day. Type "1" is an
 * amount off (Rp and the amount), type "2" a discount (a reduction of 85 reads 8.5 折); a tap
 * anywhere closes it.
 */
class SignRewardDialog() : DialogFragment() {

    /** The gift's values go in the arguments, so the dialog that the system recreates shows the same gift. */
    constructor(signed: Boolean, preferentialType: String?, value: Double, reduction: Double, promotionDesc: String?) : this() {
        arguments = Bundle().apply {
            putBoolean("signed", signed)
            putString("preferentialType", preferentialType)
            putDouble("value", value)
            putDouble("reduction", reduction)
            putString("promotionDesc", promotionDesc)
        }
    }

    private val signed get() = requireArguments().getBoolean("signed")
    private val preferentialType get() = requireArguments().getString("preferentialType")
    private val value get() = requireArguments().getDouble("value")
    private val reduction get() = requireArguments().getDouble("reduction")
    private val promotionDesc get() = requireArguments().getString("promotionDesc")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.signgiftdialogfragment, container, false)
        view.findViewById<TextView>(R.id.tv_message).text = if (signed) "恭喜获得了" else "恭喜即将获得"
        val name = view.findViewById<TextView>(R.id.tv_couponName1)
        val unit = view.findViewById<TextView>(R.id.tv_coupon1)
        val amount = view.findViewById<TextView>(R.id.tv_coupon1_value)
        when (preferentialType) {
            "1" -> {
                name.text = promotionDesc
                unit.text = "Rp"
                amount.text = NumberUtils.formatPrice(value.toString())
            }
            "2" -> {
                name.text = promotionDesc
                unit.text = (reduction / 10).toString()
                amount.text = "折"
            }
        }
        view.findViewById<View>(R.id.rl_dialog).setOnClickListener { dismiss() }
        return view
    }
}
