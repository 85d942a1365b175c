/*
 * Response supplies the envelope. DataInfo's texts come from the server: guidelines and
 * jumpKeyword start as empty text, and the phone number starts null.
 */
package com.bravovel.freshstore.bean

/** The pay result page's texts (order/app/order/getPayResult): customer service's number and the pick-up guidelines. */
class PayResultBean : Response<PayResultBean.DataInfo>() {
    class DataInfo {
        var customerServicePhoneNumber: String? = null

        /** The guidelines, with jumpKeyword (a word in them) dialling the pick-up point's leader. */
        var guidelines: String = ""
        var jumpKeyword: String = ""
    }
}
