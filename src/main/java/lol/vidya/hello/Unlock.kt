/*
 * Pairs a campaign flag with a price and a level.
 */
package lol.vidya.hello

class Unlock(val campaign: Boolean, val price: Int, val level: Int)
