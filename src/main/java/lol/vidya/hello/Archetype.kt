/*
 * Defines a unit template's base stats, abilities and flat bonuses, and amount() resolves an
 * Effect's final number from those stats and bonuses.
 */
package lol.vidya.hello

data class Archetype(
    val id: String,
    val name: String,
    val hp: Int,
    val speed: Int,
    val strength: Int,
    val magic: Int,
    val defense: Int,
    val xp: Int,
    val growth: Growth?,
    val abilities: List<Ability>,
    val role: String? = null,
    val elite: Boolean = false,
    val unlock: Unlock? = null,
    val ward: Int = 0,
    val regen: Int = 0,
    val boostDamage: Int = 0,
    val boostHeal: Int = 0,
    val boostShield: Int = 0,
    val drain: Int = 0,
    val revive: Int = 0,
    val stunBonus: Int = 0,
    val techPower: Int = 0
) {
    fun amount(effect: Effect): Int {
        // Stun effects skip stat scaling and tech boosts and only add stunBonus.
        if (effect.kind == Kind.Stun) return effect.amount + stunBonus

        // A null scale means the effect gets no stat contribution.
        val scaling = when (effect.scale) {
            Stat.Strength -> strength
            Stat.Magic -> magic
            null -> 0
        }

        val tech = when (effect.kind) {
            Kind.Damage -> boostDamage
            Kind.Heal -> boostHeal
            Kind.Shield -> boostShield
            else -> 0
        }

        // The tech boost applies as a percentage with truncation: amount 10, strength 5 and
        // boostDamage 20 give 15 * 120 / 100 = 18.
        return (effect.amount + scaling) * (100 + tech) / 100
    }
}
