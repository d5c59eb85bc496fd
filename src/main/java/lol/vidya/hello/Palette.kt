/*
 * Fixed app colors built from hex strings. background also tints the status and navigation bars.
 */
package lol.vidya.hello

object Palette {
    val background = hex("#14111C")
    val panel = hex("#221D2E")
    val raised = hex("#2E2740")
    val text = hex("#F2EEF8")
    val muted = hex("#9A93A8")
    val locked = hex("#4A4555")
    val health = hex("#D9534F")
    val shield = hex("#7FB2E5")
    val creep = hex("#C0503A")
    val gold = hex("#E8B931")
}
