/*
 * Bundles five integer stats, each defaulting to zero, with data-class equality and copy.
 */
package lol.vidya.hello

data class Stats(
    val hp: Int = 0,
    val strength: Int = 0,
    val magic: Int = 0,
    val defense: Int = 0,
    val speed: Int = 0,
)
