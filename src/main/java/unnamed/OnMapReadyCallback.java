/*
 * Single-method callback handed a GoogleMap through onMapReady.
 */
package unnamed;

import com.google.android.gms.maps.GoogleMap;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
