package unnamed;

import android.annotation.SuppressLint;

public class ResourceLruCache extends SizedLruCache<CacheKey, CacheResource<?>> implements MemoryCache {
    public MemoryCache.ResourceRemovedListener listener;

    public ResourceLruCache(long maxSize) {
        super(maxSize);
    }

    // Clears everything once the app is in the background; halves the cache when the UI is hidden
    // or memory is running critically low.
    @Override
    @SuppressLint({"InlinedApi"})
    public void onTrimMemory(int level) {
        if (level >= 40) {
            clearMemory();
        } else if (level >= 20 || level == 15) {
            trimToSize(getMaxSize() / 2);
        }
    }

    @Override
    public void setListener(@NonNull MemoryCache.ResourceRemovedListener listener) {
        this.listener = listener;
    }

    @Override
    public int sizeOf(@NullableAnnotation CacheResource<?> resource) {
        if (resource == null) {
            return super.sizeOf(null);
        }
        return resource.getSize();
    }

    @Override
    public void entryRemoved(@NonNull CacheKey key, @NullableAnnotation CacheResource<?> resource) {
        MemoryCache.ResourceRemovedListener listener = this.listener;
        if (listener != null && resource != null) {
            listener.onResourceRemoved(resource);
        }
    }
}
