/*
 * Enumerates the four alignment kinds an Alignment can belong to.
 */
package lol.vidya.hello

enum class AlignmentKind { Ward, Defense, Regen, Offense }
