/*
 * Enumerates five Study values: Done, Locked, Stronghold, Cost and Ready.
 */
package lol.vidya.hello

enum class Study { Done, Locked, Stronghold, Cost, Ready }
