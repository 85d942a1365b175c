/*
 * Stores the chosen locale in a named SharedPreferences file as language and country strings, and
 * keeps an in-memory cache. getCurrentLocale fills the cache lazily, and saveLocale and
 * resetLanguage overwrite it. The first entry of supportedLanguages is the default and the
 * fallback when nothing is stored.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.bravovel.freshstore.data.LanguageBean
import java.util.Locale

object LanguageManager {
    private const val KEY_LANGUAGE = "key_language"
    private const val KEY_COUNTRY = "key_country"

    /**
     * Null means not loaded yet. Volatile so a write on one thread is visible on other threads.
     */
    @Volatile
    private var currentLocale: Locale? = null
    var supportedLanguages: List<LanguageBean> = listOf(
        LanguageBean("Indonesia", Locale("in", "ID")),
        LanguageBean("简体中文", Locale("zh", "CN")),
    )

    fun getLanguageName(): String {
        val locale = LanguageUtil.getLocale()
        supportedLanguages.forEach {
            if (LanguageUtil.isSameLocale(locale, it.locale)) {
                return it.name
            }
        }
        // Reached when the current locale matches no supported entry.
        return ""
    }

    /**
     * Changing this after values were saved makes later reads use a different file.
     */
    private var PREFS_NAME = "language_setting"

    @JvmStatic
    fun getDefaultLanguage() = supportedLanguages.getOrNull(0)

    @JvmStatic
    fun isLanguageUnset(context: Context) =
        getPrefs(context).getString(KEY_LANGUAGE, null).let {
            it == null || "" == it
        }

    @JvmStatic
    fun saveLocale(context: Context, locale: Locale?) {
        currentLocale = locale
        getPrefs(context).edit()
            .putString(KEY_LANGUAGE, locale?.language)
            .putString(KEY_COUNTRY, locale?.country)
            .apply()
    }

    @JvmStatic
    fun setPreferencesName(name: String) {
        PREFS_NAME = name
    }

    @JvmStatic
    fun resetLanguage(context: Context) {
        currentLocale = LanguageUtil.getSystemLocale()
        // The cache holds the system locale, but the keys are cleared. Once the cache is empty
        // again, getCurrentLocale falls back to the first supported locale instead.
        getPrefs(context).edit().remove(KEY_LANGUAGE).remove(KEY_COUNTRY).apply()
    }

    fun isDefaultLanguage() =
        LanguageUtil.isSameLocale(LanguageUtil.getLocale(), supportedLanguages[0].locale)

    @JvmStatic
    fun getCurrentLocale(context: Context): Locale? {
        if (currentLocale == null) {
            try {
                val language = getPrefs(context).getString(KEY_LANGUAGE, null)
                val country = getPrefs(context).getString(KEY_COUNTRY, null)
                // Both keys must be present. Otherwise the first supported locale is used, or null
                // when the list is empty.
                currentLocale = if (language == null || country == null) {
                    supportedLanguages.getOrNull(0)?.locale
                } else {
                    Locale(language, country)
                }
            } catch (e: Exception) {
                // The cache stays null, so the next call tries again.
                e.printStackTrace()
            }
        }
        return currentLocale
    }

    fun getCurrentLanguageIndex(context: Context): Int {
        val currentLocale = context.resources.configuration.locale
        supportedLanguages.forEachIndexed { index, languageBean ->
            if (LanguageUtil.isSameLocale(currentLocale, languageBean.locale)) {
                return index
            }
        }
        // A locale with no match returns 0, the same as the first entry.
        return 0
    }

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
