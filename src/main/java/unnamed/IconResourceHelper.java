package unnamed;

import android.graphics.drawable.Icon;

/**
 * Helper for reading the resource id of an {@link Icon}.
 */
public final class IconResourceHelper {

    public static int getResourceId(Icon icon) {
        // Only valid for resource-backed icons; other icon types throw IllegalStateException.
        return icon.getResId();
    }
}
