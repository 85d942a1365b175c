/*
 * Declares the Retrofit calls behind the address pages: the region tree for the picker, the user's
 * saved addresses with add, change and delete, and a reverse-geocoding lookup whose absolute URL
 * bypasses the client's base address. The two getAddressList overloads differ only by the parentId
 * parameter, so the argument list picks between regions and saved addresses. Changes send a
 * mutable string map as the request body and return the raw body, so callers parse the reply
 * themselves. Reads come back typed as Response lists. The nested Callback is the contract the
 * pick-up point page implements.
 */
package unnamed

import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.AddressData
import com.bravovel.freshstore.bean.AddressInfo
import com.bravovel.freshstore.bean.ColonelData
import com.bravovel.freshstore.bean.Response
import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The shop server's address endpoints. */
interface AddressApi {

    /** The regions under parentId (0: the provinces). */
    @GET("user/region/list")
    fun getAddressList(@Query("parentId") parentId: Int): Observable<Response<List<AddressData>>>

    /** The logged-in user's saved delivery addresses. */
    @GET("user/useraddr/queryAll")
    fun getAddressList(): Observable<Response<List<AddressInfo>>>

    /** Saves a new delivery address (receiveName, receivePhone, province, city, area, street, addrDetail, latitude, longitude, status "1" = default). */
    @POST("user/useraddr/saveAndUse")
    fun addAddress(@Body params: MutableMap<String, String?>): Observable<ResponseBody>

    /** Changes the delivery address params["id"] (the same fields as addAddress). */
    @POST("user/useraddr/updateAndUse")
    fun updateAddress(@Body params: MutableMap<String, String?>): Observable<ResponseBody>

    /** Removes the delivery address params["id"]. */
    @POST("user/useraddr/delete")
    fun deleteAddress(@Body params: MutableMap<String, String?>): Observable<ResponseBody>

    /** Google's reverse geocoding: the places at params["latlng"] ("lat,lng"); the body is a GeocodeBean. */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    fun geocode(@QueryMap params: ArrayMap<String, String>): Observable<ResponseBody>

    /** What the pick-up point page hears from MapAddressPresenter. */
    interface Callback {
        fun onColonelDataLoaded(colonelData: ColonelData)
        fun onAddressLoaded(addressBean: AddressBean?)
        fun onSubmitResult(json: String)
        fun onError2(s: String?)
    }
}
