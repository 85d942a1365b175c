/*
 * Inflates a new search_tag_item TextView for each tag the flow layout asks for and sets the word
 * as its text; TagAdapter holds the word list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/** Search words as tags, one per word of the list it is given (the list may change: notifyDataChanged). */
class TagHistoryAdapter(private val context: Context, words: List<String>) : TagAdapter<String>(words) {

    override fun getView(parent: FlowLayout, position: Int, t: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.search_tag_item, parent, false) as TextView
        view.text = t
        return view
    }
}
