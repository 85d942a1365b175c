/*
 * Resolves the app's locale: the one LanguageManager returns for the application, or the first
 * system locale when that is null. getLanguage turns the result into a BCP 47 tag.
 */
package unnamed

import android.content.res.Resources
import com.blankj.utilcode.util.Utils
import java.util.Locale

/**
 * The language the app runs in: the one chosen in the app, else the system's.
 */
object LanguageUtil {

    @JvmStatic
    fun getLocale(): Locale = LanguageManager.getCurrentLocale(Utils.getApp()) ?: getSystemLocale()

    /**
     * Resources.getSystem() reads the device configuration, not the app's, so an in-app language
     * choice does not change this value.
     */
    @JvmStatic
    fun getSystemLocale(): Locale = Resources.getSystem().configuration.locales[0]

    /** The language tag sent to the server, e.g. "in-ID". */
    @JvmStatic
    fun getLanguage(): String = getLocale().toLanguageTag()

    /**
     * Compares only language and country, so variants and scripts are ignored. A null on either
     * side gives false.
     */
    @JvmStatic
    fun isSameLocale(first: Locale?, second: Locale?): Boolean =
        first != null && second != null && first.language == second.language && first.country == second.country
}
