/*
 * Review state for one product: every field starts at zero or empty and isEditMode starts false,
 * so a new product follows the order's review until it is edited. Photos are LocalMedia items from
 * the picture picker library.
 */
package com.bravovel.freshstore.bean

import com.luck.picture.lib.entity.LocalMedia

/**
 * One product of an order being reviewed: the order's line (commodity) and, once reviewed on its
 * own (isEditMode), its own score, tags, comment and photos; otherwise it takes the order's
 * product score (score) and shares the order's tags, comment and photos.
 */
class EditEvaluationBean(val commodity: OrderItemValue) {
    var isEditMode = false
    var score = 0
    var editScore = 0
    var selectedTagList: ArrayList<EvaluationTag> = ArrayList()
    var evaluation: String = ""
    var selectedImgs: List<LocalMedia> = ArrayList()
}
