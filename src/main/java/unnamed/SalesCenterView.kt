/*
 * Callbacks that deliver loaded sales info and a QR code, or a failure message.
 */
package unnamed

interface SalesCenterView {
        fun onDataLoaded(salesInfo: String?, qrCode: String?)
        fun onFailure(errorMessage: String?)
    }
