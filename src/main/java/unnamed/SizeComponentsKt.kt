/*
 * Lets Size and SizeF be destructured as width and height, as in val (w, h) = size; each needs API
 * 21.
 */
package unnamed

import android.util.Size
import android.util.SizeF

import androidx.annotation.RequiresApi as RequiresSdk

@RequiresSdk(21)
public operator fun SizeF.component1(): Float {
    return width
}

@RequiresSdk(21)
public operator fun Size.component1(): Int {
    return width
}

@RequiresSdk(21)
public operator fun SizeF.component2(): Float {
    return height
}

@RequiresSdk(21)
public operator fun Size.component2(): Int {
    return height
}
