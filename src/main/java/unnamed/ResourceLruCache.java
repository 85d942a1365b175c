/*
 * Glide memory cache of resources keyed by Key, bounded by the summed sizes that the resources
 * report. Memory-pressure callbacks shrink or empty it. Each eviction is passed to the registered
 * removal listener.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.util.LruCache;

public class ResourceLruCache extends LruCache<Key, Resource<?>> implements MemoryCache {
    public MemoryCache.ResourceRemovedListener listener;

    public ResourceLruCache(long maxSize) {
        super(maxSize);
    }

    // Clears everything once the app is in the background; halves the cache when the UI is hidden
    // or memory is running critically low.
    @Override
    @SuppressLint({"InlinedApi"})
    public void trimMemory(int level) {
        // Every level from 40 up clears fully, while 20 to 39 and exactly 15 halve the limit, for
        // example a max size of 100 trims to 50. Levels such as 5 or 10 leave the cache untouched.
        if (level >= 40) {
            clearMemory();
        } else if (level >= 20 || level == 15) {
            trimToSize(getMaxSize() / 2);
        }
    }

    @Override
    public void setResourceRemovedListener(@NonNull MemoryCache.ResourceRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getSize(@Nullable Resource<?> resource) {
        // Null falls back to the base class's size rule; otherwise each entry weighs what the
        // resource reports, so the max size is in those same units.
        if (resource == null) {
            return super.getSize(null);
        }
        return resource.getSize();
    }

    @Override
    public void onItemEvicted(@NonNull Key key, @Nullable Resource<?> resource) {
        // Reads the field once so that the null check and the call see the same listener;
        // evictions before a listener is set go unreported.
        MemoryCache.ResourceRemovedListener listener = this.listener;
        if (listener != null && resource != null) {
            listener.onResourceRemoved(resource);
        }
    }
}
