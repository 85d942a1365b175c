/*
 * Error handler passed as a function; shows non-null messages as toasts, skips null.
 */
package unnamed

import unnamed.ToastHelper as ToastUtils2

object ShowErrorAction : Function1<String?, Unit> {
    private fun showError(it: String?) {
        it ?: return
        ToastUtils2.show(it)
    }

    override fun invoke(p1: String?) = showError(p1)
}
