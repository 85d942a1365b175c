/*
 * Describes one regex match: its text, range, group values and groups, plus next for the following
 * match.
 */
package unnamed

import kotlin.ranges.IntRange as OrderItemCollection
import kotlin.text.MatchGroupCollection as MatchGroups

/**
 * 正则匹配结果接口，支持链式遍历、分组信息等。
 */
interface RegexMatch {
    /** 匹配到的完整字符串。 */
    val value: String

    /** 匹配在原字符串中的索引范围。 */
    val range: OrderItemCollection

    /** 各个捕获组的值，下标 0 为完整匹配。 */
    val groupValues: List<String>

    /** 解构成员，支持按位置访问各捕获组。 */
    val destructured: MatchDestructured
        get() = MatchDestructured(this)

    /** 捕获组集合。 */
    val groups: MatchGroups

    /** 获取下一个匹配，未命中时返回 null。 */
    fun next(): RegexMatch?

    /** 支持 `val (g1, g2) = match.destructured` 的辅助类。 */
    class MatchDestructured(val match: RegexMatch) {
        // componentN reads groupValues[N], skipping index 0, the whole match; asking for a group
        // the pattern lacks throws IndexOutOfBoundsException.
        operator fun component1() = match.groupValues[1]

        operator fun component2() = match.groupValues[2]

        operator fun component3() = match.groupValues[3]

        operator fun component4() = match.groupValues[4]

        operator fun component5() = match.groupValues[5]

        operator fun component6() = match.groupValues[6]

        operator fun component7() = match.groupValues[7]

        operator fun component8() = match.groupValues[8]

        operator fun component9() = match.groupValues[9]

        operator fun component10() = match.groupValues[10]

        /** 将所有捕获组暴露为列表 */
        fun toList() = match.groupValues.subList(1, match.groupValues.size)
    }
}
