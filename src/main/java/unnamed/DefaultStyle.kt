/*
 * A style class that adds nothing of its own to BaseStyle.
 */
package unnamed

class DefaultStyle : BaseStyle() {}
