/*
 * Holds an immutable-by-convention view of a list page: a copy of the items, the page index and a
 * finished flag. Equality and hashing use the items and the flag but not the page index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of list data.
 */
public final class ListSnapshot {

    public final List<ListItem> items;
    public final int pageIndex;
    public final boolean finished;

    public ListSnapshot(List<ListItem> items, int pageIndex, boolean finished) {
        // The list is copied, so later changes to the caller's list do not reach the snapshot. The
        // getter, though, hands out this internal copy.
        this.items = new ArrayList<>(items);
        this.pageIndex = pageIndex;
        this.finished = finished;
    }

    public List<ListItem> getItems() {
        return items;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns whether the items of this snapshot equal the given list.
     */
    public boolean complete(List<ListItem> others) {
        return items.equals(others);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ListSnapshot)) {
            return false;
        }
        ListSnapshot another = (ListSnapshot) obj;
        // pageIndex is left out on purpose, so two snapshots with the same items and flag are
        // equal even on different pages.
        return this.items.equals(another.getItems()) && finished == another.finished;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, which keeps hashCode consistent with equals.
        return items.hashCode() ^ Boolean.valueOf(finished).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + items + " }";
    }

}
