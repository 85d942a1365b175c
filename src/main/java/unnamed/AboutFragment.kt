/*
 * Fills the about page's title bar, the app's name and its version label from the installed
 * package's info when the view is set up.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.TitleBarView

/** About the app: its name and the installed version. */
class AboutFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_about

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        val root = requireView()
        root.findViewById<TitleBarView>(R.id.aboutTitleBar).setTextValue(getString(R.string.setting_about))
        root.findViewById<TextView>(R.id.aboutAppNameTv).text = AppUtils.getAppName()
        // The version name is read from the installed package at run time and shown with a leading
        // V.
        root.findViewById<TextView>(R.id.aboutVersionTv).text = "V" + AppUtils.getAppVersionName()
    }
}
