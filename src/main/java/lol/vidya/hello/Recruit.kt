/*
 * A plain enum of seven recruiting states, with no data or behavior.
 */
package lol.vidya.hello

enum class Recruit { Owned, Start, Room, Campaign, Level, Gold, Ready }
