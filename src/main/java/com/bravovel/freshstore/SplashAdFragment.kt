/*
 * Shows the ad and sends both of its exits, tap and skip, into goToMain, whose left flag lets only
 * the first of them open the main screen. The countdown is stopped on every exit and again when
 * the view is destroyed.
 */
package com.bravovel.freshstore

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.bravovel.freshstore.cview.AdvPictureView
import com.bravovel.freshstore.lib.base.entities.LayoutDetailBean
import unnamed.BaseFragment
import unnamed.HomeLayoutJumper

/**
 * The splash's ad page (SplashActivity opens it by route with the "ad" that layout/ad/detail
 * sent): shows the ad's picture for field02 seconds (AdvPictureView's default when none is
 * given), then goes on to the main screen, as skip does; a tap on the picture opens the main
 * screen and the page the ad points at above it.
 */
@Route(path = "/main/ad")
class SplashAdFragment : BaseFragment() {

    /**
     * The first goToMain sets this; any later tap or skip sees it and does nothing.
     */
    private var left = false

    override fun getLayoutId() = R.layout.fragment_splash_ad

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // With no "ad" argument an empty bean is used, so the page still runs on default values.
        val ad = arguments?.getParcelable<LayoutDetailBean>("ad") ?: LayoutDetailBean()
        val picture = view.findViewById<AdvPictureView>(R.id.advPictureView)
        picture.setListener(object : AdvPictureView.AdListener {
            override fun onAdClick() {
                // The ad's page opens only on the first exit, so a second tap cannot open it
                // twice.
                if (!goToMain(picture)) return
                HomeLayoutJumper.jumpToH5(ad.jumpNo ?: "", ad.jumpId, 0, isNeedLogin = false)
            }

            override fun onSkip() {
                goToMain(picture)
            }
        })
        // A field02 of 0 or less falls back to DEFAULT_DURATION; for example, 5 gives a
        // five-second ad.
        val seconds = if (ad.field02 > 0) ad.field02 else AdvPictureView.DEFAULT_DURATION
        picture.showAd(ad.imgUrl, seconds.toInt())
    }

    /** Opens the main screen once, as SplashActivity.goToMain does; false when already left. */
    private fun goToMain(picture: AdvPictureView): Boolean {
        // This runs before the flag check, so a repeated call still stops the countdown.
        picture.cancelCountdown()
        if (left) return false
        left = true
        val activity = requireActivity()
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
        return true
    }

    override fun onDestroyView() {
        view?.findViewById<AdvPictureView>(R.id.advPictureView)?.cancelCountdown()
        super.onDestroyView()
    }
}
