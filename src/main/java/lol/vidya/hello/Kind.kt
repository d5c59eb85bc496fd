/*
 * Effect kinds; atLevel grows the amounts of every kind except Stun.
 */
package lol.vidya.hello

enum class Kind {
    Damage, Heal, Shield, Stun, Cleanse
}
