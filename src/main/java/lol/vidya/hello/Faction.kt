/*
 * A faction's hero ids, party alignment bonus, home base and tech list, all read from JSON.
 */
package lol.vidya.hello

class Faction(
    val id: String,
    val name: String,
    val color: String,
    val text: String,
    val heroes: List<String>,
    val alignment: Alignment,
    val base: Home,
    val tech: List<Tech>,
)
