/*
 * Snapshots archetype, hp, shield and stun; alive is true only when hp exceeds zero, so hp 0 reads
 * as not alive.
 */
package lol.vidya.hello

data class UnitView(val archetype: Archetype, val hp: Int, val shield: Int, val stun: Int) {
    val alive get() = hp > 0
}
