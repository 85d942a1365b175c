package unnamed

/**
 * 无成员的标记接口
 */
@SinceKotlin("1.1")
public interface ApiMarker2
