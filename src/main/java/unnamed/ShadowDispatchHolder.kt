/*
 * Public concrete subclass of ShadowDispatchBase that adds no members.
 */
package unnamed

public class ShadowDispatchHolder : ShadowDispatchBase()
