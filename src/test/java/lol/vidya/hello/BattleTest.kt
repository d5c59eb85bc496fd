/*
 * Checks the battle rules on small hand-built units, with no game content loaded. Each test builds
 * a Battle from a list of heroes and a list of creeps, whose units then sit in one list, heroes
 * first. The test then drives it turn by turn: act(ability, target) for the hero whose turn it is,
 * creepAct for a creep. Afterwards it reads health, shield, stun, cooldowns, the log, the outcome
 * and the experience.
 */
package lol.vidya.hello

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules of a battle, on small hand-made combatants. */
class BattleTest {
    /**
     * Every test ability is named A with an empty description; only its target, cooldown and
     * effects vary from call to call.
     */
    private fun ability(target: Target, vararg effects: Effect, cooldown: Int = 0) =
        Ability("a-$cooldown-${effects.size}", "A", "", target, cooldown, 1, effects.toList())

    private fun hit(amount: Int) = ability(Target.Enemy, Effect(Kind.Damage, amount, null, false))

    /**
     * The id doubles as the name, which is why log lines read like "c rises again!".
     */
    private fun unit(
        id: String, hp: Int = 50, speed: Int = 5, defense: Int = 0, xp: Int = 10,
        abilities: List<Ability> = listOf(hit(10)), ward: Int = 0, drain: Int = 0, revive: Int = 0,
    ) = Archetype(id, id, hp, speed, 0, 0, defense, xp, null, abilities, ward = ward, drain = drain, revive = revive)

    @Test
    fun damageLosesDefenseThenShieldAndAlwaysDealsOne() {
        // Speed 9 against 5 gives the hero the first turn, so act can be called at once.
        val b = Battle(listOf(unit("h", speed = 9, abilities = listOf(hit(10), hit(3)))), listOf(unit("c", defense = 4, ward = 4)))
        b.act(0, 1)
        // 10 - 4 defense = 6, of which the shield of 4 takes 4.
        assertEquals(48, b.units[1].hp)
        assertEquals(0, b.units[1].shield)
        b.creepAct()
        // The second ability deals 3 against 4 defense, which would be nothing, yet the assert
        // expects health to drop from 48 to 47.
        b.act(1, 1)
        assertEquals(47, b.units[1].hp)
    }

    @Test
    fun healStopsAtMaxHealth() {
        val heal = ability(Target.Ally, Effect(Kind.Heal, 10, null, false))
        val b = Battle(listOf(unit("h", speed = 9, abilities = listOf(heal))), listOf(unit("c")))
        b.units[0].hp = 45
        // 45 + 10 would be 55, so the assert expects the heal to stop at the maximum of 50.
        b.act(0, 0)
        assertEquals(50, b.units[0].hp)
    }

    @Test
    fun stunSkipsTurnsAndTheLongerStunWins() {
        val stun = { n: Int -> ability(Target.Enemy, Effect(Kind.Stun, n, null, false)) }
        val b = Battle(listOf(unit("h", speed = 9, abilities = listOf(stun(2), stun(1)))), listOf(unit("c")))
        // A stun of 2 is spent by one on the skipped creep turn, leaving the 1 asserted next.
        b.act(0, 1)
        // The creep loses its turn, so the hero acts again.
        assertEquals(0, b.current)
        assertEquals(1, b.units[1].stun)
        assertTrue("c is stunned and loses the turn." in b.log)
        b.units[1].stun = 2
        // A new stun of 1 does not replace the remaining 2; the skipped turn then takes it to 1
        // again.
        b.act(1, 1)
        assertEquals(1, b.units[1].stun)
        assertEquals(0, b.current)
        val cleanse = ability(Target.Ally, Effect(Kind.Cleanse, 0, null, false))
        val c = Battle(listOf(unit("h", speed = 9, abilities = listOf(cleanse))), listOf(unit("c")))
        c.units[0].stun = 3
        // The hero cleanses itself, so its own stun of 3 goes to 0.
        c.act(0, 0)
        assertEquals(0, c.units[0].stun)
    }

    @Test
    fun cooldownCountsDownOnTheUsersOwnTurns() {
        val b = Battle(listOf(unit("h", speed = 9, abilities = listOf(hit(1), ability(Target.Enemy, Effect(Kind.Damage, 1, null, false), cooldown = 2)))), listOf(unit("c", hp = 500)))
        // Only ability 1 has a cooldown; the 500-health creep keeps the fight going for all three
        // rounds.
        b.act(1, 1)
        b.creepAct()
        // The creep's turn leaves the count at 2; only the hero's next own turn takes it to 1.
        assertEquals(2, b.cooldown(1))
        assertFalse(b.ready(1))
        b.act(0, 1)
        b.creepAct()
        assertEquals(1, b.cooldown(1))
        b.act(0, 1)
        b.creepAct()
        assertTrue(b.ready(1))
    }

    @Test
    fun aUnitRisesOnceAndDrainHealsAShareOfTheDamage() {
        val b = Battle(listOf(unit("h", speed = 9, abilities = listOf(hit(30)), drain = 50)), listOf(unit("c", hp = 20, revive = 50)))
        b.units[0].hp = 30
        // The creep's maximum health is 20, so reviving at 50% gives 10. The hero deals 30 and
        // drains half, which is 15, but only 20 of its health is missing: 30 + 15 = 45.
        b.act(0, 1)
        assertEquals(10, b.units[1].hp)
        assertTrue("c rises again!" in b.log)
        // Half of the 30 dealt, up to the 20 missing.
        assertEquals(45, b.units[0].hp)
        b.creepAct()
        // The creep has already risen once, so this second kill ends the fight.
        b.act(0, 1)
        assertEquals(0, b.units[1].hp)
        assertEquals(Outcome.Won, b.outcome)
    }

    @Test
    fun aSupplyServesOncePerTurnAndOnlyOnAHerosTurn() {
        val potion = Supply("potion", "Potion", "", Target.Ally, 10, listOf(Effect(Kind.Heal, 50, null, false, percent = true)), emptyMap())
        val b = Battle(listOf(unit("h", speed = 9)), listOf(unit("c")))
        b.units[0].hp = 10
        // The potion heals 50% of 50, so health goes from 10 to 35. A second use in the same turn
        // is refused, and using a supply does not pass the turn.
        assertTrue(b.use(potion, 0))
        // 50% of 50 max health.
        assertEquals(35, b.units[0].hp)
        assertFalse(b.use(potion, 0))
        assertEquals(0, b.current)
        b.act(0, 1)
        // After the hero acts it is the creep's turn, so supplies are locked until creepAct runs.
        assertFalse(b.canUse())
        b.creepAct()
        assertTrue(b.use(potion, 0))
    }

    @Test
    fun fasterUnitsActFirstAndTiesGoToTheLowerIndex() {
        // Both quick (index 1) and rival (index 2) have speed 9, so the tie goes to index 1. Then
        // comes slow at 5 and last at 1, which gives the order 1, 2, 0, 3.
        val b = Battle(listOf(unit("slow", speed = 5), unit("quick", speed = 9)), listOf(unit("rival", speed = 9), unit("last", speed = 1)))
        val order = mutableListOf<Int>()
        repeat(4) {
            order += b.current
            // Every hero hits unit 3 for 10, which leaves all 50 health intact, so no one falls
            // during the four turns.
            if (b.units[b.current].side == Side.Creep) b.creepAct() else b.act(0, 3)
        }
        assertEquals(listOf(1, 2, 0, 3), order)
    }

    @Test
    fun experienceCountsFallenCreepsAndIsHalvedOnALoss() {
        val b = Battle(listOf(unit("h", hp = 5, speed = 9, abilities = listOf(hit(100)))), listOf(unit("weak", xp = 15), unit("strong", hp = 900, xp = 40)))
        // The 100 damage kills weak, but strong has 900 health and its 10 damage then kills the
        // 5-health hero.
        b.act(0, 1)
        assertNull(b.outcome)
        b.creepAct()
        assertEquals(Outcome.Lost, b.outcome)
        // Only the fallen weak counts, and its 15 is halved on a loss with integer division,
        // giving 7. A win gives the full 15.
        assertEquals(7, b.experience())
        val w = Battle(listOf(unit("h", speed = 9, abilities = listOf(hit(100)))), listOf(unit("weak", xp = 15)))
        w.act(0, 1)
        assertEquals(15, w.experience())
    }
}
