/*
 * Shows picked LocalMedia in a grid and adds a trailing add cell while the grid is below its
 * limit. Binding chooses the photo or add state by whether the position has a list entry. The
 * delete mark removes from the shared list in place and then rebinds everything. Call setSelectMax
 * before setImageList, because changing the limit alone does not refresh the grid.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.luck.picture.lib.entity.LocalMedia

/**
 * A grid of picked photos, each with a delete mark, and after them an add cell while fewer than
 * selectMax are picked; the add cell calls the OnAddPicClickListener. The adapter works on the
 * list it is given, so a deletion shows in the caller's list too.
 */
class GridImageAdapter(private val context: Context, private val addListener: OnAddPicClickListener) :
    RecyclerView.Adapter<GridImageAdapter.PhotoHolder>() {

    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    private var list: MutableList<LocalMedia> = ArrayList()
    private var selectMax = 9
    private var itemClick: (Int, View) -> Unit = { _, _ -> }

    fun setImageList(list: List<LocalMedia>) {
        // A list that is already mutable is kept as the same object, so removals show in the
        // caller's list. Any other list is copied.
        this.list = list as? MutableList<LocalMedia> ?: list.toMutableList()
        notifyDataSetChanged()
    }

    fun setSelectMax(selectMax: Int) {
        // No notify here, so the add cell's presence only changes on the next refresh.
        this.selectMax = selectMax
    }

    /** A tap on a photo: its position in the list and its view. */
    fun setOnItemClickListener(listener: (Int, View) -> Unit) {
        itemClick = listener
    }

    /**
     * With selectMax 9 and 3 photos there are 4 cells, the last being the add cell. With 9 photos
     * there are exactly 9 cells and no add cell.
     */
    override fun getItemCount(): Int = if (list.size < selectMax) list.size + 1 else list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder =
        PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
        val photo = holder.itemView.findViewById<ImageView>(R.id.ivPhoto)
        val delete = holder.itemView.findViewById<View>(R.id.ivDelete)
        val add = holder.itemView.findViewById<View>(R.id.tvAddPhoto)
        // Only the cell past the end of the list gets null here, and that marks it as the add
        // cell.
        val media = list.getOrNull(position)
        photo.visibleIf(media != null)
        delete.visibleIf(media != null)
        add.visibleIf(media == null)
        if (media == null) {
            holder.itemView.setOnClickListener { addListener.onAddPicClick() }
            return
        }
        ImageLoader2.load(context, media.compressPath ?: media.path, photo)
        // The position is read when the tap happens, not when the cell is bound, so it stays right
        // after earlier deletions.
        holder.itemView.setOnClickListener { itemClick(holder.bindingAdapterPosition, it) }
        delete.setOnClickListener {
            val at = holder.bindingAdapterPosition
            // Skips NO_POSITION (-1) and stale positions that a tap during a layout change can
            // report.
            if (at in list.indices) {
                list.removeAt(at)
                // A full refresh also brings the add cell back once the count falls below
                // selectMax.
                notifyDataSetChanged()
            }
        }
    }

    class PhotoHolder(view: View) : RecyclerView.ViewHolder(view)
}
