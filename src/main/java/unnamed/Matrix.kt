/*
 * Kotlin helpers for android.graphics.Matrix. times copies the left matrix and pre-concatenates
 * the right one, the factories build translate, rotate or scale matrices, and values returns all
 * nine entries.
 */
package unnamed

import android.graphics.Matrix

inline operator fun Matrix.times(m: Matrix): Matrix {
    return Matrix(this).apply {
        preConcat(m)
    }
}

inline fun translationMatrix(tx: Float = 0f, ty: Float = 0f): Matrix {
    return Matrix().apply { setTranslate(tx, ty) }
}

inline fun rotationMatrix(degrees: Float, px: Float = 0f, py: Float = 0f): Matrix {
    return Matrix().apply { setRotate(degrees, px, py) }
}

inline fun scaleMatrix(sx: Float = 1f, sy: Float = 1f): Matrix {
    return Matrix().apply { setScale(sx, sy) }
}

inline fun Matrix.values(): FloatArray {
    val out = FloatArray(9)
    getValues(out)
    return out
}
