package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap

/** The Google Places web service: the bodies are GeocodeBean. */
interface PlacesApi {
    /** Places matching a text (query, language, location bias, key). */
    @GET("https://maps.googleapis.com/maps/api/place/textsearch/json")
    fun textSearch(@QueryMap params: ArrayMap<String, String>): Observable<ResponseBody>

    /** The details of one place (place_id, language, key). */
    @GET("https://maps.googleapis.com/maps/api/place/details/json")
    fun placeDetails(@QueryMap params: ArrayMap<String, String>): Observable<ResponseBody>
}
