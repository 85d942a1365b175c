package com.bravovel.freshstore.bean

/** Posted on RxBus once an order's review has been sent: the review lists reload. */
class CommitEvaluationEvent
