/*
 * Finds the Java module name of a continuation's class through reflection and returns null on
 * runtimes without the module API. The three reflected methods are looked up once and cached. If
 * any lookup throws, the shared unsupported marker is cached instead, and every later call returns
 * null without trying reflection again.
 */
package unnamed

import java.lang.reflect.Method

internal object ModuleNameResolver {

    private class ModuleInfo(
        @JvmField val getModuleMethod: Method?,
        @JvmField val getDescriptorMethod: Method?,
        @JvmField val nameMethod: Method?
    )

    private val unsupportedInfo = ModuleInfo(null, null, null)

    private var cachedModuleInfo: ModuleInfo? = null

    private fun loadModuleInfo(continuation: BaseContinuation): ModuleInfo {
        try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")

            val continuationClassLoader = continuation.javaClass.classLoader

            // Module types are resolved through the continuation's own class loader, not the
            // caller's.
            val getDescriptorMethod = continuationClassLoader
                .loadClass("java.lang.Module")
                .getDeclaredMethod("getDescriptor")

            val nameMethod = continuationClassLoader
                .loadClass("java.lang.module.ModuleDescriptor")
                .getDeclaredMethod("name")

            return ModuleInfo(getModuleMethod, getDescriptorMethod, nameMethod).also {
                cachedModuleInfo = it
            }
        } catch (e: Exception) {
            return unsupportedInfo.also {
                cachedModuleInfo = it
            }
        }
    }

    internal fun getModuleName(continuation: BaseContinuation): String? {
        val moduleInfo = cachedModuleInfo ?: loadModuleInfo(continuation)
        if (moduleInfo === unsupportedInfo) return null

        // A class in the unnamed module has a null descriptor, so this chain yields null for it
        // rather than a name.
        val module = moduleInfo.getModuleMethod?.invoke(continuation.javaClass) ?: return null

        val descriptor = moduleInfo.getDescriptorMethod?.invoke(module) ?: return null

        return moduleInfo.nameMethod?.invoke(descriptor) as? String?
    }
}
