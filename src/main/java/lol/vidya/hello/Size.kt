/*
 * Keeps five compile-time Int sizes, from small at 13 up to result at 34.
 */
package lol.vidya.hello

object Size {
    const val body = 15
    const val heading = 17
    const val result = 34
    const val small = 13
    const val title = 24
}
