/*
 * Field names keep the service's snake_case JSON keys so they map by name; structured_formatting
 * splits the suggestion text into a main part and a secondary part.
 */
package com.bravovel.freshstore.bean

/** A suggestion of the maps place autocomplete service. */
class AutocompleteItemBean {
    var place_id: String? = null
    var description: String? = null
    var structured_formatting: StructuredFormatting? = null

    class StructuredFormatting {
        var main_text: String? = null
        var secondary_text: String? = null
    }
}
