/*
 * Percent multipliers for elite hp, offense and xp, a flat defense bonus, and the level from which
 * elites appear.
 */
package lol.vidya.hello

class EliteRules(
    val level: Int,
    val hp: Int,
    val offense: Int,
    val defense: Int,
    val xp: Int,
)
