/*
 * Holds the common and supply drop values.
 */
package lol.vidya.hello

class Drops(val common: Int, val supply: Int)
