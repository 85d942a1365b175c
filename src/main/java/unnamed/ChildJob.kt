/*
 * A Job subtype, deprecated at error level, whose parentCancelled receives the parent job.
 */
package unnamed

/**
 * A child job interface.
 */
@Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
@el2
public interface ChildJob : Job {
    @el2
    public fun parentCancelled(parentJob: kb4)
}
