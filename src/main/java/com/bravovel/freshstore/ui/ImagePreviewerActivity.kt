/*
 * Shows a swipeable full-screen gallery of images whose URLs arrive in the launching intent.
 * initViews builds one ImagePreviewFragment per URL, each getting its URL under the "imgUrl"
 * argument, and puts them in a ViewPager opened at the requested index. A page-change listener
 * stores the current index and redraws the "n/total" indicator, where the current number is
 * enlarged and coloured. The companion's start helpers write the same intent keys that initViews
 * reads.
 */
package com.bravovel.freshstore.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import com.bravovel.freshstore.widget.ViewPagerCatchError
import unnamed.FragmentAdapter
import unnamed.ImagePreviewFragment
import com.blankj.utilcode.util.BarUtils
import unnamed.SpanUtils

class ImagePreviewerActivity :BaseActivity() {

    /**
     * Replaced by the intent's list in initViews, so it holds the URLs in page order.
     */
    private var imageUrls = mutableListOf<String>()
    private val fragments = ArrayList<Fragment>()
    /**
     * Zero-based index of the visible page, kept in step by the page listener.
     */
    private var position = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_image_previewer
    }

    override fun initViews() {
        BarUtils.setStatusBarCustom(findViewById(R.id.statusView))
        imageUrls = intent.getStringArrayListExtra(KEY_IMG_URLS) ?: mutableListOf()
        position = intent.getIntExtra(KEY_POSITION, 0)
        // With no URLs the method stops here, so the pager gets no adapter, the indicator is not
        // drawn and the back button is never wired.
        if (imageUrls.isEmpty()) {
            return
        }

        for (url in imageUrls) {
            val imagePreviewFragment = ImagePreviewFragment()
            val bundle = Bundle()
            bundle.putString("imgUrl", url)
            imagePreviewFragment.arguments = bundle
            fragments.add(imagePreviewFragment)
        }
        val vpImg: ViewPagerCatchError? = findViewById(R.id.vpImg)
        if (vpImg != null) {
            // A limit equal to the page count keeps every fragment alive, so all images stay
            // loaded while swiping.
            vpImg.offscreenPageLimit = imageUrls.size
            vpImg.adapter = FragmentAdapter(supportFragmentManager, fragments, ArrayList())
            vpImg.addOnPageChangeListener( object :ViewPager.SimpleOnPageChangeListener(){
                override fun onPageSelected(position: Int) {
                    this@ImagePreviewerActivity.position = position
                    updateIndicator(this@ImagePreviewerActivity.position)
                }
            })
            vpImg.currentItem = position
        }
        // Drawn directly as well, so the indicator shows the starting page even if no
        // page-selected callback fires for it.
        updateIndicator(position)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            finish()
        }
    }

    /**
     * 更新标题
     */
    private fun updateIndicator(position: Int) {
        // For position 2 of 5 pages this gives "3/5"; the spans then cover index 0 up to the "/",
        // which is "3", and with "12/20" they cover "12".
        val indicator = "${position + 1}/${imageUrls.size}"
        val mSpannable = SpanUtils.applySizeSpan(indicator, 0, indicator.indexOf("/"), 32)
        mSpannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimaryDark)), 0,
            indicator.indexOf("/"),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvIndicator)?.text = mSpannable
    }

    companion object {
        var TAG = ImagePreviewerActivity::class.java.simpleName
        const val KEY_IMG_URLS = "imgUrls"
        const val KEY_POSITION = "position"
        /**
         * 大图浏览
         */
        fun start(mContext: Context, imgUrl: String) {
            // A single URL is wrapped in a one-item list and opened at index 0.
            val imageUrls = ArrayList<String>(1)
            imageUrls.add(imgUrl)
            startWithPosition(mContext, imageUrls, 0)
        }

        /**
         * 大图浏览
         */
        fun startWithPosition(mContext: Context, imgUrls: ArrayList<String>, position: Int
        ) {
            val intent = Intent(mContext, ImagePreviewerActivity::class.java)
            intent.putStringArrayListExtra(KEY_IMG_URLS, imgUrls)
            intent.putExtra(KEY_POSITION, position)
            mContext.startActivity(intent)
        }
    }

}
