package com.bravovel.freshstore.bean

/** Posted on RxBus once an order's review has been deleted: the review lists reload. */
class DeleteEvaluationEvent
