/*
 * Holds one ability's identity, targeting, cooldown, level and the effects it applies.
 */
package lol.vidya.hello

class Ability(
    val id: String,
    val name: String,
    val text: String,
    val target: Target,
    val cooldown: Int,
    val level: Int,
    val effects: List<Effect>
)
