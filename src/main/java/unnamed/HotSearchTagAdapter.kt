/*
 * Builds one TextView tag per hot search entry for a FlowLayout, with searchText as the text.
 * items stays public so callers can map a tapped position back to its entry.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.SearchRecommendDataInfo
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/** The hot search words as tags. */
class HotSearchTagAdapter(private val context: Context, val items: List<SearchRecommendDataInfo>) :
    TagAdapter<SearchRecommendDataInfo>(items) {

    /**
     * A new tag view is inflated on every call. search_tag_item's root must be a TextView for the
     * cast.
     */
    override fun getView(parent: FlowLayout, position: Int, t: SearchRecommendDataInfo): View {
        val view = LayoutInflater.from(context).inflate(R.layout.search_tag_item, parent, false) as TextView
        view.text = t.searchText
        return view
    }
}
