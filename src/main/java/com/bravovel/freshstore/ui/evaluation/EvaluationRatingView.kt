/*
 * Shows a row of five rating items, labelled from very bad to very good, and turns a tap into a
 * score from 1 to 5. The constructor inflates the layout and gives StarAdapter the labels. A tap
 * updates the adapter's rating and then calls the listener set through setOnRatingListener.
 */
package com.bravovel.freshstore.ui.evaluation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.bravovel.freshstore.R
import kotlinx.android.synthetic.main.layout_evaluation_rating.view.*
import unnamed.LayoutManagers
import unnamed.StarAdapter

class EvaluationRatingView : FrameLayout {

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attributeSet, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_evaluation_rating, this)
        // The order is the scale: index 0 is the lowest score and index 4 the highest, which
        // rating = position + 1 relies on.
        val feedList = arrayListOf(
            context.getString(R.string.evaluation_very_bad),
            context.getString(R.string.evaluation_no_good),
            context.getString(R.string.evaluation_so_so),
            context.getString(R.string.evaluation_good),
            context.getString(R.string.evaluation_very_good)
        )
        rvStar?.layoutManager = LayoutManagers.createHorizontalListLayoutManager(context)
        val starAdapter = StarAdapter()
        rvStar?.adapter = starAdapter
        starAdapter.setList(feedList)
        starAdapter.setOnItemClickListener { _, view, position ->
            val rating = position.plus(1)
            starAdapter.setRating(rating)
            ratingListener.invoke(rating)
        }
    }

    /**
     * Starts as a no-op, so a tap before any listener is set only updates the stars.
     */
    private var ratingListener: (Int) -> Unit = {}

    fun setOnRatingListener(onRating: (Int) -> Unit) {
        this.ratingListener = onRating
    }

    /** Shows this rating (1 to 5; 0 none) without telling the listener. */
    fun setRating(rating: Int) {
        (rvStar?.adapter as? StarAdapter)?.setRating(rating)
    }

}
