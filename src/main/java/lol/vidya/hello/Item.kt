/*
 * Gear definition: slot, rarity, base stat bonus and per-level growth in hundredths.
 */
package lol.vidya.hello

class Item(
    val id: String,
    val name: String,
    val slot: Slot,
    val rare: Boolean,
    val bonus: Stats,
    val growth: Stats,
)
