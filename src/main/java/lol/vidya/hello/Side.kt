/*
 * Splits units into exactly two sides: Hero and Creep.
 */
package lol.vidya.hello

enum class Side { Hero, Creep }
