/*
 * Pairs a matched string with its IntRange position in the source text.
 */
package unnamed

import kotlin.ranges.IntRange as TextRange

data class MatchGroup(
  val value: String,
  val range: TextRange
)
