/*
 * A dialog fragment plays a fixed video in an AdvVideoView and shows the title and description of
 * the WenAn entry of type 5 passed to newInstance. The video view is created in initView and
 * released in onDestroyView.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.WenAn
import com.bravovel.freshstore.module.aliplayer.AdvVideoView

class VideoDialogFragment:BaseDialogFragment2() {

	/**
	 * Set only through newInstance; when it is null, the text views keep what the layout defines.
	 */
	private var wenAnList: List<WenAn>? = null
	/*覆写宽度*/
	override fun getDialogWidth() = 381f.dpToPx()

	override fun getTheme(): Int = R.style.dialog

	override fun getLayoutId(): Int = R.layout.dialog_video_play

	private var videoView: AdvVideoView? = null

	override fun initView(view: View) {
		super.initView(view)
		view.findViewById<View>(R.id.fingerIv).makeGone()
		view.findViewById<View>(R.id.closeIv).setOnClickListener {
			dismiss()
		}

		// A new player view is created each time the view is built, which is why onDestroyView
		// releases it.
		videoView = AdvVideoView(context)
		videoView?.setDataSource("http://videos.example/20171026175005_JObCxCE2.mp4")
		view.findViewById<FrameLayout>(R.id.contentLayout).addView(videoView)

		wenAnList?.apply {
			// Only the first entry with type 5 fills the texts; without one the texts stay
			// unchanged.
			val enWenAn = this.firstOrNull { it.type == 5 }
			val enTermExplain = this.firstOrNull { it.type == 6 }


			//文案信息
			enWenAn?.apply {
				view.findViewById<TextView>(R.id.titleTv).text = this.title
				view.findViewById<TextView>(R.id.descTv).text=this.desc
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		videoView?.release()
	}
	companion object {
		fun newInstance(extendInfo: List<WenAn>?): VideoDialogFragment {
			val fragment = VideoDialogFragment()
			// Assigned before the fragment is shown, so initView can read it.
			fragment.wenAnList = extendInfo
			return fragment
		}

	}
}
