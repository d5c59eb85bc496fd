/*
 * Wraps an archetype as mutable battle state for one side.
 */
package lol.vidya.hello

class Combatant(
    val archetype: Archetype,
    val side: Side
) {
    var hp: Int = archetype.hp
    /**
     * The shield starts at the archetype's ward value.
     */
    var shield: Int = archetype.ward
    var stun: Int = 0
    var revived: Boolean = false
    val cooldowns = mutableMapOf<String, Int>()
    /**
     * A zero or negative hp counts as dead.
     */
    val alive: Boolean get() = hp > 0
}
