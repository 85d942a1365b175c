/*
 * Multiset that hands out items round-robin across its distinct keys, one unit per call, and
 * decrements and removes entries in the map it was given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WeightedBag {

    public final Map<BagItem, Integer> counts;
    public final List<BagItem> keys;
    public int total;
    public int cursor;

    public WeightedBag(Map<BagItem, Integer> counts) {
        this.counts = counts;
        keys = new ArrayList<>(counts.keySet());
        for (int v : counts.values()) total += v;
    }

    public int getTotal() {
        return total;
    }

    public boolean isEmpty() {
        return total == 0;
    }

    /**
     * Precondition: the bag is not empty, otherwise keys.get throws.
     */
    public BagItem takeNext() {
        BagItem key = keys.get(cursor);
        Integer v = counts.get(key);
        if (v == 1) {
            counts.remove(key);
            keys.remove(cursor);
            // Removal shifts later keys down, so stepping back makes the advance below land on the
            // next key: keys A, B, C with cursor 1 and B at count 1 become A, C with cursor 1,
            // which is C.
            cursor--;
        } else {
            counts.put(key, v - 1);
        }
        total--;
        cursor = keys.isEmpty() ? 0 : (cursor + 1) % keys.size();

        return key;
    }

}
