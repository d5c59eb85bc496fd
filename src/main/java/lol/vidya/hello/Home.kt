/*
 * A faction's stronghold and building strings and the resource its costs charge.
 */
package lol.vidya.hello

class Home(
    val stronghold: String,
    val building: String,
    val resourceId: String,
    val resourceName: String,
)
