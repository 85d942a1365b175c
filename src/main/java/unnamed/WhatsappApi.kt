/*
 * Retrofit declaration of the group query. Retrofit leaves out a query parameter whose value is
 * null, so a null userId sends no userId at all.
 */
package unnamed

import com.bravovel.freshstore.lib.base.entities.AddGroupBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The shop server's WhatsApp group endpoint: the group a user is invited to join. */
interface WhatsappApi {
    @GET("user/whatsapp/group")
    fun queryJoinGroup(@Query("userId") userId: String?): Observable<AddGroupBean?>
}
