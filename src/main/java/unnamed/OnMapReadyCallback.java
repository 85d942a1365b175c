package unnamed;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
