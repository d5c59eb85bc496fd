/*
 * Per-level stat growth in hundredths, added per level above 1 by atLevel.
 */
package lol.vidya.hello

class Growth(
    val hp: Int,
    val strength: Int,
    val magic: Int,
    val defense: Int,
    val speed: Int,
)
