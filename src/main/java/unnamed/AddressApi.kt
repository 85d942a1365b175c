package unnamed

import com.bravovel.freshstore.bean.AddressBean
import com.bravovel.freshstore.bean.AddressData
import com.bravovel.freshstore.bean.ColonelData
import com.bravovel.freshstore.bean.Response
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The shop server's address endpoints. */
interface AddressApi {

    /** The regions under parentId (0: the provinces). */
    @GET("user/region/list")
    fun getAddressList(@Query("parentId") parentId: Int): Observable<Response<List<AddressData>>>

    /** What the pick-up point page hears from MapAddressPresenter. */
    interface Callback {
        fun onColonelDataLoaded(colonelData: ColonelData)
        fun onAddressLoaded(addressBean: AddressBean?)
        fun onSubmitResult(json: String)
        fun onError2(s: String?)
    }
}
