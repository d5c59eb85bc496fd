/*
 * Names the three slots: Weapon, Armor and Trinket.
 */
package lol.vidya.hello

enum class Slot { Weapon, Armor, Trinket }
