/*
 * Supported languages, each carrying its locale tag, for example zh-CN.
 */
package unnamed

enum class Language(val language: String) {
    CHINESE("zh-CN"),
    INDONESIA("in-ID")
}
