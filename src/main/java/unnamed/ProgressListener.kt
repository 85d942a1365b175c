/*
 * Progress arrives as ints, so byte counts cannot exceed Int.MAX_VALUE; views are attached by id.
 */
package unnamed

import android.view.View
import android.widget.TextView

/** Shows a download's progress: the views that show it, then each total and progress in bytes. */
interface ProgressListener {
    fun bindProgressViews(id: Int, progress: View?, tip: TextView?)
    fun onProgressUpdate(total: Int, progress: Int)
}
