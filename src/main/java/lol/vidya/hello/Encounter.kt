/*
 * A fixed encounter: its group id, its name and its creep ids, parsed from the "first" entry.
 */
package lol.vidya.hello

class Encounter(
    val id: String,
    val group: String,
    val name: String,
    val creeps: List<String>,
)
