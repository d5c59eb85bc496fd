/*
 * How many faction heroes a run starts with, and the gold percent of xp that gold pays.
 */
package lol.vidya.hello

class Recruiting(
    val start: Int,
    val gold: Int,
)
