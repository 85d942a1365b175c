package unnamed

/** Posted on the RxBus when the cart page finds the cart empty. */
class CartClearedEvent
