/*
 * Reads the held position and address from AppConfig once when the views are set up, and keeps
 * only the last Region posted on the event bus. confirm reads the street field at the moment of
 * the tap. The region levels live on the activity's fragment back stack, so the back handling and
 * closeRegionLevels both work from its entry count.
 */
package com.bravovel.freshstore.ui.address

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AddressSelectFragment2
import unnamed.AddressSelection
import unnamed.AppConfig
import unnamed.EventBus
import unnamed.Region
import unnamed.ToastHelper

/**
 * The location of an address, for the address page (AddressADUActivity, request REQUEST_LOCATION).
 * The map itself is not drawn here: the location is the position the app holds (located, or the
 * address or place chosen last), the street starts as its located address, and the region is
 * chosen level by level (AddressSelectFragment2, which posts the Region). Confirm ends with result
 * code 2 and the extras the address page reads: getLocationString, lat, lng, province, city, area
 * and street; without a position it stays, with a message.
 */
class SelectMapActivity : BaseActivity() {

    /**
     * Null until a county is picked; confirm then sends null province, city and area.
     */
    private var region: Region? = null

    override fun getLayoutId(): Int = R.layout.activity_select_map

    override fun initViews() {
        findViewById<TextView>(R.id.mapPositionTv).text =
            if (hasPosition()) "${AppConfig.latitudeText}, ${AppConfig.longitudeText}" else getString(R.string.home_get_location_fail)
        findViewById<EditText>(R.id.mapStreetEt).setText(AppConfig.locationAddress)
        findViewById<TextView>(R.id.mapRegionTv).setOnClickListener {
            // Each tap starts the chain again at the province level inside mapRegionContainer.
            loadRootFragment(R.id.mapRegionContainer, AddressSelectFragment2.newInstance(0, AddressSelection.AddressLevel.PROVINCE.value))
        }
        findViewById<TextView>(R.id.mapConfirmTv).setOnClickListener { confirm() }
        // The county level posts the Region, then goes back one level: the rest of the levels close
        // once that is done.
        disposables.add(EventBus.getInstance().ofType(Region::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                region = it
                findViewById<TextView>(R.id.mapRegionTv).text = "${it.province} ${it.city} ${it.county}"
                closeRegionLevels()
            })
    }

    /**
     * A position counts only when both coordinate texts parse as numbers; if either does not,
     * there is no position.
     */
    private fun hasPosition() = AppConfig.latitudeText.toDoubleOrNull() != null && AppConfig.longitudeText.toDoubleOrNull() != null

    private fun confirm() {
        if (!hasPosition()) {
            ToastHelper.show(this, getString(R.string.home_get_location_fail))
            return
        }
        val street = findViewById<EditText>(R.id.mapStreetEt).text.toString().trim()
        // Result code 2 rather than RESULT_OK. The street goes under both getLocationString and
        // street, and the coordinates are sent as the texts AppConfig holds, not as numbers.
        setResult(2, Intent()
            .putExtra("getLocationString", street)
            .putExtra("lat", AppConfig.latitudeText)
            .putExtra("lng", AppConfig.longitudeText)
            .putExtra("province", region?.province)
            .putExtra("city", region?.city)
            .putExtra("area", region?.county)
            .putExtra("street", street))
        finish()
    }

    private fun closeRegionLevels() {
        val fm = supportFragmentManager
        // Pops back to the first entry, inclusive, found by its name, so the region levels close
        // together; an empty stack is left alone.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /** Back closes the region's levels one by one, then the page (no location chosen). */
    override fun onBackPressed() {
        // With one level open, back clears it the same way a picked county does. With none, the
        // page ends cancelled and the address page gets no location. With more levels, the
        // platform pops one.
        if (supportFragmentManager.backStackEntryCount == 1) {
            closeRegionLevels()
        } else if (supportFragmentManager.backStackEntryCount == 0) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
