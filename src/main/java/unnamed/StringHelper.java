/*
 * Both checks rely on TextUtils.isEmpty, so text of only spaces counts as not empty.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Null-safe emptiness checks for text.
 */
public class StringHelper {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !TextUtils.isEmpty(s);
    }
}
