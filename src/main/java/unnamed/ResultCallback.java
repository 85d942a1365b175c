/*
 * Callback that receives one non-null String result.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultCallback {
    void onResult(@NonNull String param);
}
