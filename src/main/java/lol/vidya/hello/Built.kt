/*
 * Pairs a name with a list of creep archetypes.
 */
package lol.vidya.hello

class Built(val name: String, val creeps: List<Archetype>)
