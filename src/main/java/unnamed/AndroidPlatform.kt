/*
 * Reports at load time whether Android's Build class can be loaded, which marks an Android
 * runtime.
 */
package unnamed

val isAndroid = runCatching { Class.forName("android.os.Build") }.isSuccess
