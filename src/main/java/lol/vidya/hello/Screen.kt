/*
 * Enumerates nine fixed screen values, from Factions through Tree.
 */
package lol.vidya.hello

enum class Screen { Factions, Fight, Home, Party, Hero, Shop, Forge, Base, Tree }
