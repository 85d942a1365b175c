/*
 * dataInfo and its list are nullable, so a reply without a banner leaves both null; the pieces
 * keep the order the list gives them.
 */
package com.bravovel.freshstore.bean

/** A page's official-account banner: shown when isShow is "1", as coloured pieces of text. */
class OfficialBean {
    var returnCode: String? = null
    var dataInfo: DataInfo? = null

    class DataInfo {
        var isShow: String? = null
        var list: List<Words>? = null
    }

    /** One piece of the banner: its text and colour, e.g. "#FF0000". */
    class Words {
        var words: String? = null
        var color: String? = null
    }
}
