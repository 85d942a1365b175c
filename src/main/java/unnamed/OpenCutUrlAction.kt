/*
 * Opens a new H5Fragment for the "url" in the JSON, using a copy of the owner's arguments.
 */
package unnamed

import android.os.Bundle
import org.json.JSONObject
import kotlin.jvm.internal.Lambda
import unnamed.StringChecks.isNotEmpty

class OpenCutUrlAction(
    private val json: String,
    private val owner: H5Fragment
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        if (isNotEmpty(json)) {
            val jsonScope = JSONObject(json)
            val isCut = jsonScope.getString("url")
            // When "isCut" is true, the owner is marked to reload after returning.
            if (jsonScope.getBoolean("isCut")) {
                owner.setNeedReload(true)
            }
            val args = Bundle()

            // The owner's arguments are copied first, so the "URL" put next overrides any
            // inherited value.
            args.putAll(owner.arguments)
            args.putString("URL", isCut)
            owner.startFragment(
                H5Fragment.newInstance(args)
            )
        }
    }

}
