/*
 * Makes a new exception of the same class as a given one, with the original kept as its cause or
 * passed to its constructor where the constructor allows. A CopyableException creates its own
 * copy. For other classes, a factory is found once by reflection and cached per class in a
 * WeakHashMap guarded by a read-write lock. A class whose instance field count differs from
 * Throwable's, or that has no supported constructor, gets a cached factory that returns null.
 */
@file:JvmName("ExceptionRewriter")

package unnamed

import java.lang.reflect.Constructor

import kotlinx.coroutines.CopyableThrowable as CopyableException
import java.lang.reflect.Modifier
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

/**
 * Non-static fields across Throwable and its superclasses; -1 if reflection fails, so no subclass
 * count ever matches it.
 */
@JvmField
val throwableFieldCount: Int = countFieldsSafely(Throwable::class.java, -1)

@JvmField
val cacheLock = ReentrantReadWriteLock()

/**
 * WeakHashMap is not thread-safe, so every access goes through cacheLock.
 */
@JvmField
val cache = WeakHashMap<Class<out Throwable>, (Throwable) -> Throwable?>()

fun <E : Throwable> translateException(exception: E): E? {
    // 可复制的异常直接创建副本
    if (exception is CopyableException<*>) {
        // A failing createCopy gives null instead of throwing.
        return runCatching { exception.createCopy() as E? }.getOrNull()
    }

    // 尝试从缓存获取已构造的工厂函数
    var factory = cacheLock.read { cache[exception.javaClass] }
    // A cached null-returning factory also lands here, so rejected classes skip reflection on
    // later calls.
    if (factory != null) {
        return factory(exception) as E?
    }

    // A subclass adding its own instance fields cannot have them rebuilt from message and cause
    // alone, so it is marked uncopyable; a failed count (0) is also treated as a mismatch.
    if (countFieldsSafely(exception.javaClass, 0) != throwableFieldCount) {
        // 如果字段数量不同，获取写锁并缓存一个返回 null 的处理器
        cacheLock.write {
            cache[exception.javaClass] = { null }
        }
        return null
    }

    // 按参数从多到少的顺序遍历所有构造函数
    run {
        // Descending parameter count, e.g. constructors with 0, 1 and 2 parameters are tried as 2,
        // 1, 0, so (String, Throwable) wins over simpler ones.
        val sortedConstructors = exception.javaClass.constructors.sortedWith { o1, o2 ->
            // 按参数个数逆序排列
            o2.parameterTypes.size - o1.parameterTypes.size
        }
        for (ctor in sortedConstructors) {
            // Only the signature is checked here; a constructor that throws later still yields
            // null through wrapWithFallback.
            factory = findFactory(ctor)
            if (factory != null) break
        }
    }

    // 缓存找到的工厂函数，如果未找到则缓存返回 null 的处理器
    cacheLock.write {
        cache[exception.javaClass] = factory ?: { null }
    }

    return factory?.invoke(exception) as E?
}

// 尝试计算实例字段数，失败时返回默认值
fun countFieldsSafely(clazz: Class<*>, defaultValue: Int): Int =
    runCatching {  countInstanceFields(clazz) }.getOrDefault(defaultValue)

/**
 * Walks from clazz up to Object, adding each level's non-static declared fields to the starting
 * accumulator.
 */
fun countInstanceFields(clazz: Class<*>, accumulator: Int = 0): Int {
    var total = accumulator
    var current: Class<*>? = clazz
    while (current != null) {
        total += current.declaredFields.count { !Modifier.isStatic(it.modifiers) }
        current = current.superclass
    }
    return total
}

/**
 * Parameter types must match exactly, so a constructor taking, say, Exception instead of Throwable
 * is not used.
 */
fun findFactory(ctor: Constructor<*>): ((Throwable) -> Throwable?)? {
    return when (ctor.parameterTypes.size) {
        0 -> {
            wrapWithFallback { exception ->
                (ctor.newInstance() as Throwable).also { it.initCause(exception) }
            }
        }
        1 -> {
            val paramType = ctor.parameterTypes[0]
            when (paramType) {
                Throwable::class.java -> {
                    wrapWithFallback { exception -> ctor.newInstance(exception) as Throwable }
                }
                String::class.java -> {
                    wrapWithFallback { exception ->
                        (ctor.newInstance(exception.message) as Throwable).also { it.initCause(exception) }
                    }
                }
                else -> null
            }
        }
        2 -> {
            val firstType = ctor.parameterTypes[0]
            val secondType = ctor.parameterTypes[1]
            when {
                firstType == String::class.java && secondType == Throwable::class.java -> {
                    wrapWithFallback { exception -> ctor.newInstance(exception.message, exception) as? Throwable }
                }
                else -> null
            }
        }
        else -> null
    }
}

/**
 * Any throw inside mapper, including reflection errors or initCause on an exception whose cause is
 * already set, becomes null.
 */
fun wrapWithFallback(mapper: (Throwable) -> Throwable?): (Throwable) -> Throwable? {
    return { exception ->
        runCatching { mapper(exception) }.getOrNull()
    }
}
