package unnamed

/**
 * A cart change that screens hear about (for example after a SKU is chosen).
 */
class CartEvent
