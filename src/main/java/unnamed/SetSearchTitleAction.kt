/*
 * Sets the search field text to the JSON "title", or "" when the key is absent; the string
 * argument is ignored.
 */
package unnamed

import android.text.TextUtils
import android.widget.TextView
import com.bravovel.freshstore.R
import org.json.JSONObject
import kotlin.jvm.internal.Lambda

class SetSearchTitleAction(
    private val json: String,
    private val owner: H5Fragment
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(value: String) {
        // With empty JSON, nothing changes; a missing et_search view is skipped.
        if (!TextUtils.isEmpty(json)) {
            (owner.findCachedViewById(R.id.et_search) as TextView?)?.text =
                JSONObject(json).optString("title")
            Thread.currentThread().name
        }
    }
}
