/*
 * Holds a base's building and stronghold values, which default to 0 and 1.
 */
package lol.vidya.hello

data class Base(
    val building: Int = 0,
    val stronghold: Int = 1
)
