/*
 * Binds review rows. Each row's item object holds that row's review, and every control writes into
 * it as the user acts, so binding the row again after scrolling restores the stars, tags, text and
 * photos. Toggling the edit switch flips isEditMode, copies the order score into editScore when
 * entering edit mode, and rebinds that row. Row views are recycled, so each bind first detaches
 * the listeners the previous item left on the chooser and the comment field.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.EditEvaluationBean
import com.bravovel.freshstore.bean.EvaluationTag
import com.bravovel.freshstore.ui.evaluation.EvaluationRatingView
import com.bravovel.freshstore.widget.FullyGridLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ihidea.multilinechooselib.MultiLineChooseLayout

/**
 * The products of an order under review. Each takes the order's product review until it is
 * reviewed on its own (its edit switch, allowed once the order's product score is given; else the
 * score-missing listener hears it): then its own stars, tags (the product tags of setTagList),
 * comment and up to 3 photos (added through the add-photo listener, which gets the row and its
 * photo grid).
 */
class EditEvaluationAdapter : BaseAdapter2<EditEvaluationBean, BaseViewHolder>(R.layout.item_edit_evaluation) {
    /**
     * Shared by all rows; replacing it through setTagList rebinds every row.
     */
    private var tags: List<EvaluationTag> = ArrayList()
    /**
     * The no-op defaults mean taps before a listener is set do nothing.
     */
    private var addPhotoListener: (Int, GridImageAdapter) -> Unit = { _, _ -> }
    private var scoreMissingListener: () -> Unit = {}

    fun setTagList(tags: List<EvaluationTag>) {
        this.tags = tags
        notifyDataSetChanged()
    }

    fun setOnAddPhotoListener(listener: (Int, GridImageAdapter) -> Unit) {
        addPhotoListener = listener
    }

    fun setOnScoreMissingListener(listener: () -> Unit) {
        scoreMissingListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: EditEvaluationBean) {
        ImageLoader2.load(context, item.commodity.picPath, helper.getView<ImageView>(R.id.ivImg))
        helper.setText(R.id.tvName, item.commodity.productName)
        // The label names the action the switch performs next: going back to the order review in
        // edit mode, reviewing separately otherwise.
        helper.setText(R.id.tvEditEvaluation, if (item.isEditMode) R.string.evaluation_use_order_review else R.string.evaluation_review_separately)
        helper.getView<View>(R.id.llEdit).visibleIf(item.isEditMode)
        helper.getView<View>(R.id.tvEditEvaluation).setOnClickListener {
            // Only entering edit mode needs the order's score; a score of 0 means the order is not
            // rated yet. Leaving edit mode is always allowed.
            if (!item.isEditMode && item.score == 0) {
                scoreMissingListener()
                return@setOnClickListener
            }
            item.isEditMode = !item.isEditMode
            // The row's own stars start from the order's score, so an order rated 4 gives 4 here.
            // Leaving edit mode keeps editScore, the tags and the text on the item.
            if (item.isEditMode) item.editScore = item.score
            // The position is read at click time, so it is correct even if rows above have changed
            // since the bind.
            notifyItemChanged(helper.bindingAdapterPosition)
        }
        // Outside edit mode the edit block is hidden, and its views keep whatever the last edited
        // item set on them.
        if (!item.isEditMode) return

        val rating = helper.getView<EvaluationRatingView>(R.id.editRating)
        rating.setRating(item.editScore)
        rating.setOnRatingListener { item.editScore = it }

        // the chooser shows this item's tags as chosen; taps then change the item's tags
        val chooser = helper.getView<MultiLineChooseLayout>(R.id.flTags)
        // Cleared first because the replay below performs clicks, which would otherwise reach the
        // listener from the previous item.
        chooser.setOnItemClickListener(null)
        chooser.setList(tags.map { it.desc })
        // Replays the item's tags as clicks so that the chooser marks them. Tags are matched with
        // in, which uses equals, so tags from a new setTagList must equal the stored ones.
        tags.forEachIndexed { index, tag -> if (tag in item.selectedTagList) chooser.getChildAt(index)?.performClick() }
        chooser.setOnItemClickListener { position, _ ->
            val tag = tags.getOrNull(position) ?: return@setOnItemClickListener
            // isItemSelected is read after the tap has toggled the tag, so selected means add and
            // unselected means remove. The contains check keeps duplicates out.
            if (chooser.isItemSelected(position)) {
                if (tag !in item.selectedTagList) item.selectedTagList.add(tag)
            } else {
                item.selectedTagList.remove(tag)
            }
        }

        val comment = helper.getView<EditText>(R.id.etEvaluation)
        (comment.tag as? TextWatcher)?.let { comment.removeTextChangedListener(it) }
        // The previous item's watcher is removed first, so filling in this item's text cannot
        // write into the previous item.
        comment.setText(item.evaluation)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Null text is stored as empty, so evaluation is not null after the user types.
                item.evaluation = s?.toString() ?: ""
            }
        }
        comment.addTextChangedListener(watcher)
        // Kept in the view's tag so that the next bind can find this watcher and remove it.
        comment.tag = watcher

        val photos = helper.getView<RecyclerView>(R.id.rvPhoto)
        // Set only once per recycled view: a three-column grid.
        if (photos.layoutManager == null) photos.layoutManager = FullyGridLayoutManager(context, 3)
        // lateinit lets the listener refer to the adapter it is passed to; the listener reads it
        // only at click time, after the assignment.
        lateinit var photoAdapter: GridImageAdapter
        photoAdapter = GridImageAdapter(context, object : GridImageAdapter.OnAddPicClickListener {
            // The row position and this row's photo grid are passed on, so the picker can add
            // photos to the right item.
            override fun onAddPicClick() = addPhotoListener(helper.bindingAdapterPosition, photoAdapter)
        })
        // Allows at most 3 photos. The grid is given the item's selectedImgs list.
        photoAdapter.setSelectMax(3)
        photoAdapter.setImageList(item.selectedImgs)
        // A new adapter is made on each bind, so the grid always shows the bound item's photos.
        photos.adapter = photoAdapter
    }
}
