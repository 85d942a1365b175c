package unnamed

/**
 * Implementations must also satisfy yq0 and bt4 with the same element type.
 */
@f04
public interface ChannelSource<E> : yq0, bt4<E> {
    /**
     * Returns the channel behind this source.
     */
    public fun asChannel(): x40<E>
}
