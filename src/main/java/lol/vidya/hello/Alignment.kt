/*
 * Describes an alignment kind with a percent rate and a per-step minimum.
 */
package lol.vidya.hello

class Alignment(
    val kind: AlignmentKind,
    val percent: Int,
    val minimum: Int,
    val text: String
) {
    /**
     * Integer division truncates, so with percent 10, minimum 5, base 30 and steps 2 the result is
     * max(10, 6) = 10.
     */
    fun step(base: Int, steps: Int): Int =
        maxOf(minimum * steps, percent * base * steps / 100)
}
