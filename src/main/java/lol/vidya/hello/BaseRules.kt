/*
 * Groups lists of name-to-integer tables for buildings, strongholds and tech.
 */
package lol.vidya.hello

class BaseRules(
    val buildings: List<Map<String, Int>>,
    val strongholds: List<Map<String, Int>>,
    val tech: List<Map<String, Int>>
)
