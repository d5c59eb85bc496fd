/*
 * An owned item: its item id and level, which its bonus and its salvage and upgrade costs scale
 * with.
 */
package lol.vidya.hello

data class Owned(
    val id: String,
    val level: Int,
    val n: Int? = null,
)
