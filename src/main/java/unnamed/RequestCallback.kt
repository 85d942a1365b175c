/*
 * Callback pair for the success and failure of an invoice request.
 */
package unnamed

interface RequestCallback {
    fun onInvoiceResponse(invoiceResult: String?, content: String?)
    fun onInvoiceFailed(invoiceResult: String?, content: String?)
}
