/*
 * Extensions on File that make a zj1 with a direction; L picks BOTTOM_UP, M picks TOP_DOWN.
 */
@file:JvmName("lk1")

package unnamed

import java.io.File

public fun File.J(direction: hk1 = hk1.TOP_DOWN): zj1 = zj1(this, direction)

public fun File.L(): zj1 = J(hk1.BOTTOM_UP)

public fun File.M(): zj1 = J(hk1.TOP_DOWN)
