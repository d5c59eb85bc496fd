/*
 * A creep pool open once the party level reaches its level, plus its item drop table.
 */
package lol.vidya.hello

class Group(
    val id: String,
    val name: String,
    val level: Int,
    val creeps: List<String>,
    val items: List<String>,
)
