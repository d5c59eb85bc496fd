/*
 * Groups seven read-only integer settings with an EliteRules value and a Weights value.
 */
package lol.vidya.hello

class Rules(
    val difficulty: Int,
    val finalStage: Int,
    val maxEnemies: Int,
    val tolerance: Int,
    val attempts: Int,
    val stages: Int,
    val partySize: Int,
    val elite: EliteRules,
    val power: Weights,
)
