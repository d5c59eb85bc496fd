/*
 * Offers two stat choices, Strength and Magic, as enum values.
 */
package lol.vidya.hello

enum class Stat { Strength, Magic }
