/*
 * Describes a supply by its target, price, effect list and a recipe mapping string keys to counts.
 */
package lol.vidya.hello

class Supply(val id: String, val name: String, val text: String, val target: Target, val price: Int, val effects: List<Effect>, val recipe: Map<String, Int>)
