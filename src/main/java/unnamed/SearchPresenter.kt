/*
 * Suggestion list adapter that writes each string into tv_label with colour spans from
 * SpanUtils.applySplitColorSpans, built from the item and keyValue.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.widget.TextView
import com.bravovel.freshstore.R

class SearchPresenter( keyValue: String, data: MutableList<String>):BaseAdapter2<String,BaseViewHolder>(R.layout.suggestadapter,data){

     /**
      * Read each time a row binds, so a change affects only rows bound afterwards.
      */
     var keyValue: String=""
      init {
          this.keyValue=keyValue
      }

     override fun convert(helper: BaseViewHolder, item: String?) {
            val tvLabel = helper.getView(R.id.tv_label) as TextView?
            tvLabel?.let {
                val span =SpanUtils.applySplitColorSpans(item, keyValue, context)
                tvLabel.text=span
           }
    }
}
