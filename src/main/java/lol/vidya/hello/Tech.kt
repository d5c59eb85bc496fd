/*
 * Describes one tech entry by branch and tier, with integer effects keyed by name.
 */
package lol.vidya.hello

class Tech(val id: String, val name: String, val branch: String, val tier: Int, val text: String, val effects: Map<String, Int>)
