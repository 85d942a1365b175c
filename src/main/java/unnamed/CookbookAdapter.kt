/*
 * A RecyclerView adapter over its own mutable copy of the recipes. setData swaps the whole list
 * and appendData adds a page after it. Taps are reported to the listener that is set when the tap
 * happens.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.CookbookListResult

/**
 * Recipes as the recipe search lists them: cover, name, cooking time, and a heart with the number
 * of users who keep the recipe, filled when the user keeps it. A tap on the recipe or on its heart
 * goes to the listener.
 */
class CookbookAdapter(private val context: Context?, data: List<CookbookListResult.Cookbook>?) :
    RecyclerView.Adapter<CookbookAdapter.Holder>() {

    interface Listener {
        fun onItemClick(cookbook: CookbookListResult.Cookbook, position: Int)

        fun onCollectClick(cookbook: CookbookListResult.Cookbook)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Copies the given list, so later changes to the caller's list don't reach the rows. Null
     * starts empty.
     */
    private val items = ArrayList(data.orEmpty())
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Shows these recipes in place of the ones shown (none for null). */
    fun setData(list: List<CookbookListResult.Cookbook>?) {
        // Clearing first means a null or empty list leaves no rows.
        items.clear()
        items.addAll(list.orEmpty())
        notifyDataSetChanged()
    }

    /** Shows these recipes after the ones shown. */
    fun appendData(list: List<CookbookListResult.Cookbook>?) {
        // Notifies only the new range. For example, 10 shown plus 5 new inserts at 10 with a count
        // of 5. A null list inserts 0.
        val from = items.size
        items.addAll(list.orEmpty())
        notifyItemRangeInserted(from, items.size - from)
    }

    /** Shows this recipe afresh, after its fields changed. */
    fun updateItem(cookbook: CookbookListResult.Cookbook) {
        // Finds the row with indexOf, so the match follows the Cookbook class's equals. A recipe
        // that isn't shown is ignored.
        val position = items.indexOf(cookbook)
        if (position >= 0) notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.cookbook_search_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val cookbook = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = cookbook.name
        view.findViewById<TextView>(R.id.tv_time).text = cookbook.productionTime
        view.findViewById<TextView>(R.id.tv_collect_num).text = cookbook.collectionNum
        // Only "1" shows the filled heart. Any other value, null included, shows the empty one.
        view.findViewById<ImageView>(R.id.iv_collect).setImageResource(
            if ("1" == cookbook.collectionStatus) R.drawable.cook_book_favorite_finished else R.drawable.cook_book_favorite_unfinished
        )
        // Falls back to the row view's context when the adapter was given none.
        ImageLoader2.loadImage(context ?: view.context, cookbook.coverThumPicture, view.findViewById(R.id.iv_cover))
        // The position is read when the tap happens, so rows inserted above after binding are
        // counted. The recipe itself is the one captured at bind time.
        view.setOnClickListener { listener?.onItemClick(cookbook, holder.bindingAdapterPosition) }
        // The heart reports only the recipe, without its position.
        view.findViewById<View>(R.id.ll_collect).setOnClickListener { listener?.onCollectClick(cookbook) }
    }
}
