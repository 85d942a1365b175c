package unnamed

import android.util.ArrayMap
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The shop server's feedback endpoint. */
interface FeedbackApi {
    /** Stores a user's feedback (userId, content, phone); answers returnCode 200000 when kept. */
    @POST("user/feedback/add")
    fun addFeedback(@Body params: ArrayMap<String, String?>): Observable<ResponseBody>
}
