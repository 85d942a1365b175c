/*
 * Base for plain dialogs: onCreate sets the subclass's layout first, because initView and
 * bindViews look up views inside it and would find nothing before it.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/**
 * A plain dialog showing the layout its subclass names; initView and bindViews then set up its
 * views once the layout is in.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun bindViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        bindViews()
    }
}
