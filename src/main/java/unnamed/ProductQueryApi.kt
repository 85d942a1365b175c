package unnamed

import android.util.ArrayMap

interface ProductQueryApi {

    /**
     * Parameters go as a string-to-string map, so every value must already be text.
     */
    @e94("index/index/Layout/queryCombo")
    fun queryCombo(@bt params: ArrayMap<String,String>): cu3<cz4>

}
