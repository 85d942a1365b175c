package unnamed

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's home popup endpoints. */
interface PopupService {
    /** Records that a popup (popupId) was shown to a user (userId). */
    @POST("popup/report")
    fun report(@Body params: MutableMap<String, Any?>): Observable<ResponseBody>
}
