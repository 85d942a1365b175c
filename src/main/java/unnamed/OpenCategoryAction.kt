/*
 * Posts an Intent on RxBus that carries the category position, parsed from categoryName by
 * NumberUtils.parseIntSafe, and then closes the owning page.
 */
package unnamed

import android.content.Intent
import kotlin.jvm.internal.Lambda

class OpenCategoryAction(
    private val categoryName: String,
    private val owner: H5Fragment
) : Lambda<Unit>(1), Function1<String, Unit> {

    /**
     * The string argument is ignored; only the name given at construction is used.
     */
    override fun invoke(n: String) {
        val intent = Intent()
        intent.putExtra("MainH5Fragment", "MainH5Fragment")
        // 商品类型位置
        intent.putExtra("categoryPosition", NumberUtils.parseIntSafe(categoryName))
        RxBus.instance.post(intent)
        owner.closePage()
    }

}
