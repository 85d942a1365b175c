package unnamed

/** The order confirmation's goods groups (a group per way of getting them): ConfirmOrderDeliveryAdapter. */
typealias ConfirmOrderGoodsAdapter = ConfirmOrderDeliveryAdapter
