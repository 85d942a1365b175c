/*
 * The three setters return this for chaining. setDataList installs a fresh GridPagerAdapter, which
 * builds one RecyclerView grid per page over a slice of the list. The adapter reads pageSize live,
 * so set the page size before the data.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.TAbBean
import unnamed.ImageLoader2

/**
 * Icons with titles in pages of pageSize cells, five to a row; a tap reports the page, the cell's
 * index in the whole list and its title.
 */
class GridViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var pageSize = 10
    private var dataList: List<TAbBean> = emptyList()
    /**
     * Read at tap time, so a listener set after the data still works; while it is null, taps do
     * nothing.
     */
    private var listener: ((Int, Int, String?) -> Unit)? = null

    fun setPageSize(pageSize: Int): GridViewPager {
        this.pageSize = pageSize
        return this
    }

    fun setDataList(list: List<TAbBean>): GridViewPager {
        dataList = list
        adapter = GridPagerAdapter()
        return this
    }

    fun setGridItemClickListener(listener: (Int, Int, String?) -> Unit): GridViewPager {
        this.listener = listener
        return this
    }

    private inner class GridPagerAdapter : PagerAdapter() {
        /**
         * Ceiling division: 23 cells at pageSize 10 give (23+9)/10 = 3 pages, and an empty list
         * gives none. pageSize must be above 0.
         */
        override fun getCount() = (dataList.size + pageSize - 1) / pageSize

        /**
         * instantiateItem returns the grid itself as the page key, so an identity check suffices.
         */
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, page: Int): Any {
            val grid = RecyclerView(container.context)
            grid.layoutManager = GridLayoutManager(container.context, COLUMNS)
            // Page 2 of that example gets cells 20 to 22; minOf trims the last page.
            val cells = dataList.subList(page * pageSize, minOf(dataList.size, (page + 1) * pageSize))
            grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_grid_view_pager, parent, false)) {}

                override fun getItemCount() = cells.size

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val cell = cells[position]
                    holder.itemView.findViewById<TextView>(R.id.tv_gridTitle).text = cell.textInfo
                    ImageLoader2.loadImage(holder.itemView.context, cell.imgUrl, holder.itemView.findViewById<ImageView>(R.id.iv_gridIcon))
                    holder.itemView.setOnClickListener {
                        // Gives the index in the whole list: page 1, position 3 at pageSize 10
                        // gives 13. adapterPosition is read at tap time.
                        listener?.invoke(page, page * pageSize + holder.adapterPosition, cell.textInfo)
                    }
                }
            }
            container.addView(grid)
            return grid
        }

        override fun destroyItem(container: ViewGroup, page: Int, obj: Any) {
            // Removes the grid the pager releases; a new grid is built if the page comes back.
            container.removeView(obj as View)
        }
    }

    companion object {
        private const val COLUMNS = 5
    }
}
