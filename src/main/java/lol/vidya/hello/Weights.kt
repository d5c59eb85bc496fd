/*
 * Holds ten integer weights, one for each factor from hp through stun.
 */
package lol.vidya.hello

class Weights(
    val hp: Int,
    val damage: Int,
    val area: Int,
    val support: Int,
    val defense: Int,
    val speed: Int,
    val unit: Int,
    val ward: Int,
    val regen: Int,
    val stun: Int,
)
