package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Base of the app's list adapters: one item layout, bound in convert; or, with a
 * multiTypeDelegate, one layout per view type that the delegate gives each item.
 */
public abstract class BaseAdapter2<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> implements LoadMoreModule {

    public BaseAdapter2(int layoutResId) {
        super(layoutResId);
    }

    public BaseAdapter2(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /** For adapters whose layouts come from a multiTypeDelegate. */
    public BaseAdapter2(List<T> data) {
        super(0, data);
    }

    private BaseMultiTypeDelegate<T> multiTypeDelegate;

    public BaseMultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    public void setMultiTypeDelegate(BaseMultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    @Override
    protected int getDefItemViewType(int position) {
        if (multiTypeDelegate == null) {
            return super.getDefItemViewType(position);
        }
        return multiTypeDelegate.getItemType(getData(), position);
    }

    @Override
    protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (multiTypeDelegate == null) {
            return super.onCreateDefViewHolder(parent, viewType);
        }
        return createBaseViewHolder(parent, multiTypeDelegate.getLayoutId(viewType));
    }

    /** Binds one row; by default bindOrder does, for adapters that name it so. */
    @Override
    protected void convert(VH helper, T item) {
        bindOrder(helper, item);
    }

    protected void bindOrder(VH helper, T item) {
    }

    /**
     * Paging as the pages call it (BRVAH 2's names): the listener runs when the list's end is
     * shown; each page then says whether more may follow (complete), none will (end) or it failed.
     * Load-more stays off for adapters that set no listener.
     */
    public void setOnLoadMoreListener(Runnable listener, RecyclerView recyclerView) {
        getLoadMoreModule().setOnLoadMoreListener(listener::run);
    }

    public void loadMoreComplete() {
        getLoadMoreModule().loadMoreComplete();
    }

    public void loadMoreEnd() {
        getLoadMoreModule().loadMoreEnd(false);
    }

    public void loadMoreEnd(boolean gone) {
        getLoadMoreModule().loadMoreEnd(gone);
    }

    public void loadMoreFail() {
        getLoadMoreModule().loadMoreFail();
    }

    /** The same as setOnLoadMoreListener, under the names some lists use. */
    public void setLoadMoreListener(Runnable listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener, recyclerView);
    }

    public void setOnLoadMore(Runnable listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener, recyclerView);
    }

    /** The list's context (BRVAH 2's mContext). */
    public Context getMContext() {
        return getContext();
    }

    /** Replaces the rows (BRVAH 2's setData). */
    public void setData(List<T> list) {
        setList(list);
    }

    /** The view shown when the list is empty. */
    public View getEmptyView() {
        return getEmptyLayout();
    }

    /** Tells the list its rows changed. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
