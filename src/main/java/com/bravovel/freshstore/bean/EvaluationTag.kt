/*
 * Plain holder from the server: only id is nullable, while type and desc have defaults.
 */
package com.bravovel.freshstore.bean

/**
 * One label a user can pick when rating an order: type 1 commodity, 2 packaging, 3 self pick-up,
 * 4 delivery; desc is its text and id is sent back with the rating.
 */
class EvaluationTag {
    var id: String? = null
    var type: Int = 0
    var desc: String = ""
}
