/*
 * Result of a battle; award gives loot, production and completion only on Won.
 */
package lol.vidya.hello

enum class Outcome {
    Won, Lost
}
