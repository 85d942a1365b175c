/*
 * Single-method callback; implementers put the click action in run.
 */
package unnamed

interface ClickListener {
    /**
     * 点击函数
     */
    fun run()
}
