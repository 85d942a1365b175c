/*
 * A singleton implementing a ten-argument function type; its invoke has an empty body, so it
 * ignores every argument and returns Unit.
 */
package com.bravovel.freshstore.adapter

import android.view.View

object ItemClickAction : (Int?, Int?, String?, String?, View?, String?, String?, String?, Int?, String?) -> Unit {
    override fun invoke(
        index: Int?,
        subIndex: Int?,
        firstText: String?,
        secondText: String?,
        view: View?,
        thirdText: String?,
        fourthText: String?,
        fifthText: String?,
        typeNo: Int?,
        extra: String?
    ) {
    }
}
