/*
 * Items and supply ids that one won fight yields, built by Game.loot.
 */
package lol.vidya.hello

data class Loot(
    val items: List<Owned>,
    val supplies: List<String>,
)
