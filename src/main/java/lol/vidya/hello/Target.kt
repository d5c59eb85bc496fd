/*
 * Enumerates five target choices, from a single Enemy through AllAllies to Yourself.
 */
package lol.vidya.hello

enum class Target { Enemy, AllEnemies, Ally, AllAllies, Yourself }
