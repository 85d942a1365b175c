/*
 * Shows a dialog built from one inflated loading layout, with a transparent window background and
 * no dimming behind it. onCreateView clears the window background, and onStart then zeroes the dim
 * amount once the window exists. A map caches findViewById results and is emptied in
 * onDestroyView. The other lifecycle overrides call the base method first, then pass the event to
 * the Sensors Analytics fragment tracker.
 */
package unnamed

import com.bravovel.freshstore.R
import androidx.fragment.app.DialogFragment as BaseDialogFragment
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataIgnoreTrackAppViewScreen
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

@SensorsDataIgnoreTrackAppViewScreen
class LoadingDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setView(LayoutInflater.from(activity).inflate(R.layout.loadingdialogx, null))
            .create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        // A dim amount of 0 leaves the content behind the dialog undimmed. The attributes are
        // assigned back to the window so the change is applied.
        params?.dimAmount = 0f
        window?.attributes = params
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun getCachedView(id: Int): View? {
        // Returns the cached view if there is one. Otherwise it searches the current view and
        // caches only a non-null result, so a missing id is searched again next time. Before a
        // view exists this returns null.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    @SensorsDataInstrumented
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    @SensorsDataInstrumented
    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    @SensorsDataInstrumented
    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    @SensorsDataInstrumented
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    @SensorsDataInstrumented
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

}
