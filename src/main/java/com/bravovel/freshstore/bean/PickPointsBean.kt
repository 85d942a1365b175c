package com.bravovel.freshstore.bean

/** The pick-up points near a position, nearest first: the answer ColonelData reads. */
typealias PickPointsBean = ColonelData
