package unnamed

import android.util.ArrayMap

import io.reactivex.Observable as cu3
import okhttp3.ResponseBody as cz4
import retrofit2.http.Body as bt
import retrofit2.http.POST as e94

interface ProductQueryApi {

    /**
     * Parameters go as a string-to-string map, so every value must already be text.
     */
    @e94("index/index/Layout/queryCombo")
    fun queryCombo(@bt params: ArrayMap<String,String>): cu3<cz4>

}
