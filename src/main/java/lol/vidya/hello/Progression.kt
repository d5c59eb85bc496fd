/*
 * Level cap, xp curve, and per-level percents for ability amounts and xp.
 */
package lol.vidya.hello

class Progression(
    val cap: Int,
    val curve: Int,
    val abilityGrowth: Int,
    val xpGrowth: Int,
)
