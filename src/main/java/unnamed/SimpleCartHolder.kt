/*
 * Wraps a single SimpleCart, adding no other state or behaviour.
 */
package unnamed

import com.bravovel.freshstore.bean.SimpleCart

class SimpleCartHolder(val simpleCart: SimpleCart)
