/*
 * Public concrete subclass of ShadowCallbackBase that adds no members.
 */
package unnamed

public class ShadowCallbackHolder : ShadowCallbackBase()
