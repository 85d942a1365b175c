/*
 * Map interface that also extends cq2 and adds h, which takes a key and returns V, and r, which
 * returns a Map<K, V>.
 */
package unnamed

interface e63<K, out V> : Map<K, V>, cq2 {

    fun h(key: K): V
    fun r(): Map<K, V>
}
