/*
 * Holds crafting materials, a salvage number and the scrap, essence and gold upgrade costs.
 */
package lol.vidya.hello

class Crafting(
    val materials: List<Material>,
    val salvage: Int,
    val upgradeScrap: Int,
    val upgradeEssence: Int,
    val upgradeGold: Int
)
