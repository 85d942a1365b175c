/*
 * A bottom "buy together" dialog that adds items to the cart through CartApi.addSku, one unit per
 * tap, and keeps its own badge in step. cartCount comes in at construction and is redrawn by
 * showCount whenever an add succeeds. Each successful add also posts the cart's new count on RxBus
 * so other pages can update their badges. The go-cart listener runs only after the dialog has
 * dismissed itself.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.util.ArrayMap
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CombineProductDTOS
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * "Buy together": a product with the products combined with it. The main button adds the product,
 * each row's cart button adds that combined product (quantity 1, purchase type purchaseType); the
 * badge shows the cart's count, and "go to cart" hands over to the go-cart listener.
 */
class CombineBuyDialog(
    context: Context,
    private var cartCount: String?,
    private val productId: String?,
    private val purchaseType: String?,
    private val products: List<CombineProductDTOS>?,
    private val compositeDisposable: CompositeDisposable
) : BaseDialog(context) {

    /**
     * Does nothing until setOnGoCartListener replaces it, so tapping "go to cart" without a
     * listener only closes the dialog.
     */
    private var onGoCart: () -> Unit = {}

    fun setOnGoCartListener(listener: () -> Unit) {
        onGoCart = listener
    }

    override fun getLayoutId() = R.layout.dialog_combine_buy

    override fun bindViews() {
        // Copies products into a new ArrayList so the adapter gets a mutable list of its own. Null
        // products give an empty row list.
        val adapter = CombineProductAdapter(ArrayList(products ?: emptyList()))
        findViewById<RecyclerView>(R.id.rv_combine)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        // Reads the tapped row's id from the adapter's data at tap time and adds that combined
        // product.
        adapter.setOnItemChildClickListener { _, _, position -> addToCart(adapter.data[position].id) }
        findViewById<TextView>(R.id.tv_addMain)?.setOnClickListener { addToCart(productId) }
        findViewById<TextView>(R.id.tv_goCart)?.setOnClickListener {
            // Dismisses before calling the listener, so the listener runs with the dialog already
            // closing.
            dismiss()
            onGoCart()
        }
        showCount()
    }

    private fun showCount() {
        findViewById<TextView>(R.id.tv_cartCount)?.apply {
            text = cartCount
            // Hides the badge when the count is null, empty or "0". Otherwise it shows the text as
            // it is, for example "99+".
            toggleVisible(!cartCount.isNullOrEmpty() && cartCount != "0")
        }
    }

    private fun addToCart(id: String?) {
        val params = ArrayMap<String, String?>()
        params["userId"] = AppConfig.userId
        params["productId"] = id
        // The same id goes into both productId and skuId.
        params["skuId"] = id
        params["shopId"] = AppConfig.getShopId()
        params["num"] = "1"
        params["resourceId"] = ""
        params["purchaseCase"] = "0"
        params["purchaseType"] = purchaseType
        params["refreshBuildView"] = "false"
        ApiClient.getInstance().create(CartApi::class.java).addSku(params)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<ResponseBody>(compositeDisposable) {
                override fun onSuccess(data: String?) {
                    val json = JSONObject(data ?: "{}")
                    // Any non-empty message is toasted, even when the returnCode below rejects the
                    // add.
                    if (json.optString("message").isNotEmpty()) ToastUtils.showShort(json.optString("message"))
                    if ("200000" != json.optString("returnCode")) return
                    // A dataInfo missing from the reply reads as "0".
                    val count = json.optString("dataInfo", "0")
                    // Caps only the badge text. For example, dataInfo "120" shows "99+" and "7"
                    // shows "7". A count that isn't a number compares as 0 and is shown unchanged.
                    cartCount = if ((count.toIntOrNull() ?: 0) > 99) "99+" else count
                    showCount()
                    // Pages showing the cart badge update from this count.
                    RxBus.instance.post(Intent().putExtra("CARTCOUNT", count))
                }

                override fun onFailure(message: String?) {
                    if (!message.isNullOrEmpty()) ToastUtils.showShort(message)
                }
            })
    }
}
