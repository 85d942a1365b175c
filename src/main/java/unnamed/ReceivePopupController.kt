/*
 * Shows a receive popup, using a single-product dialog for one listed product and a multi-product
 * dialog for several. A dialog callback builds a list of buyable products and passes it to
 * onStart. The multi dialog's two callbacks include either every listed product or only the bean's
 * own product.
 */
package unnamed

import androidx.fragment.app.FragmentManager
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductReceiveBean

class ReceivePopupController(val fragmentManager: FragmentManager) {
    private var singleDialog: SingleReceiveDialog? = null
    private var multiDialog: MultiReceiveDialog? = null

    fun showReceivePopup(
        bean: ProductReceiveBean?,
        onStart: (ArrayList<ProductCanBuyBean>) -> Unit
    ) {
        // Returns early while either dialog is showing, so repeated calls don't stack popups.
        if (singleDialog?.isDialogShowing() == true || multiDialog?.isDialogShowing() == true) return

        val count = bean?.cutPriceReceivePopProductVos?.size ?: 0
        when {
            count <= 0 -> return
            count == 1 -> {
                singleDialog = SingleReceiveDialog.newInstance(bean)?.apply {
                    setCallback {
                        collectCanBuyProducts(bean, true, onStart)
                    }
                }
                singleDialog?.showDialog(fragmentManager)
            }

            else -> {
                multiDialog = MultiReceiveDialog.newInstance(bean)?.apply {
                    setCallbacks(
                        activate = { collectCanBuyProducts(bean, true, onStart) },
                        notActivate = { collectCanBuyProducts(bean, false, onStart) }
                    )
                }
                multiDialog?.showDialog(fragmentManager)
            }
        }
    }

    private fun collectCanBuyProducts(
        bean: ProductReceiveBean?,
        isActive: Boolean,
        onStart: (ArrayList<ProductCanBuyBean>) -> Unit
    ) {
        val list = arrayListOf<ProductCanBuyBean>()
        bean?.cutPriceReceivePopProductVos?.forEach { vo ->
            val num = if (vo.productNum == 0) 1 else vo.productNum
            when {
                isActive -> list.add(
                    ProductCanBuyBean(vo.productId, vo.productName, vo.sellerPrice, vo.orginPrice, num)
                )
                // When not active, only the product whose id equals the bean's productId is kept;
                // for example, three listed products with one match give a one-item list.
                bean.productId == vo.productId -> list.add(
                    ProductCanBuyBean(vo.productId, vo.productName, vo.sellerPrice, vo.orginPrice, num)
                )
            }
        }
        onStart(list)
    }
}
