/*
 * Builds one TextView tag per search history entry for a FlowLayout, with the keyword as its text.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/** The search history as tags: one per stored search word. */
class HistoryTagAdapter(private val context: Context, items: List<SearchHistoryItem>) :
    TagAdapter<SearchHistoryItem>(items) {

    override fun getView(parent: FlowLayout, position: Int, t: SearchHistoryItem): View {
        // A new view is inflated on every call. The cast needs search_tag_item's root to be a
        // TextView.
        val view = LayoutInflater.from(context).inflate(R.layout.search_tag_item, parent, false) as TextView
        view.text = t.keyword
        return view
    }
}
