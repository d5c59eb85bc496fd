/*
 * The state of one fight: party ids, stage count and seed, current stage, earned xp, battle and
 * notes.
 */
package lol.vidya.hello

class Fight(
    val party: List<String>,
    val stages: Int,
    val seed: Long,

    var name: String,
    var group: String,

    heroes: List<Archetype>,
    creeps: List<Archetype>,
) {
    var stage: Int = 0
    var xp: Int? = null

    var battle: Battle = Battle(heroes, creeps)

    var notes: List<String> = emptyList()
}
