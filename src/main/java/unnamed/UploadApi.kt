package unnamed

import com.bravovel.freshstore.lib.base.entities.FileUpload
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The shop server's file upload (pictures: the user's portrait). */
interface UploadApi {
    /** Stores the part named "file"; the answer's dataInfo says where it is (baseUrl + "/" + resource). */
    @Multipart
    @POST("file/upload")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<FileUpload>
}
