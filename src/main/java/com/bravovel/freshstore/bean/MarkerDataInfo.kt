/*
 * Describes one map marker: a pick point, its position, address and distance text, plus a float
 * index that encodes its display state. The index drives the drawable that getResource picks and
 * the isClick and isSelect checks.
 */
package com.bravovel.freshstore.bean

import com.google.android.gms.maps.model.LatLng
import com.bravovel.freshstore.R

data class MarkerDataInfo(
        val pickPointId: String? = "",
        var latLng: LatLng?,
        val address: String? = "",
        var index: Float = 1.0f, //默认是正常的1
        var distance: String = "",
        var isMapClick: Boolean = false
) {
        fun getResource(): Int {
                var resId = R.drawable.app_map_marker
                // Index 1, index 2 and any unmatched value all yield app_map_marker. Index 3 gives
                // the pick marker.
                when (index) {
                        2.0f -> resId = R.drawable.app_map_marker
                        3.0f -> resId = R.drawable.app_map_marker_pick
                        4.0f -> resId = R.drawable.ic_my_location
                }
                return resId
        }

        fun isClick(): Boolean {
                return index == 3.0f
        }

        fun isSelect(): Boolean {
                return index == 2.0f
        }

        /**
         * Passing true makes isClick true but not isSelect. Index 2 can only be set by assigning
         * the property directly.
         */
        fun setIndex(isSelect: Boolean) {
                if (isSelect) {
                        index = 3.0f
                } else {
                        index = 1.0f
                }
        }
}
