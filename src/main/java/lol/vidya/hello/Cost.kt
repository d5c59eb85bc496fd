/*
 * Holds a price in scrap, essence and gold.
 */
package lol.vidya.hello

data class Cost(
    val scrap: Int,
    val essence: Int,
    val gold: Int
)
