/*
 * Routes suppressed-exception handling to the platform Throwable methods when the running SDK
 * level is KitKat or newer, and to the parent ThrowableStrategy otherwise. The level is read once
 * by reflection inside a private holder object, which initialises on its first access and keeps
 * the value for every later check.
 */
package unnamed

import android.os.Build

open class SdkAwareThrowableStrategy : ThrowableStrategy() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    override fun getSuppressed(exception: Throwable): List<Throwable> {
        return if (isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            val suppressed: Array<Throwable> = exception.suppressed
            suppressed.asList()
        } else {
            super.getSuppressed(exception)
        }
    }

    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // An SDK level that cannot be read, or is not positive, counts as new enough, so the
        // platform addSuppressed and suppressed calls are used in that case.
        return sdkInt == null || sdkInt >= version
    }

    private object SdkVersion {
        // 通过反射读取 SDK_INT，读取失败或不大于 0 时为 null
        @JvmField
        val sdkInt: Int? = run {
            val sdkInt: Int? = try {
                val buildVersionClass =
                    Class.forName("android.os.Build\$VERSION")
                val sdkIntField = buildVersionClass.getField("SDK_INT")
                // The static field is read with a null receiver, and the safe cast yields null
                // instead of throwing when the value is not an Int.
                val sdkInt = sdkIntField[null] as? Int

                sdkInt
            } catch (e: Throwable) {
                null
            }
            if (sdkInt != null && sdkInt > 0) sdkInt else null
        }
    }
}
