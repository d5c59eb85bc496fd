/*
 * Tests Game's rule functions against the shipped content, read from src/main/assets by file path
 * on the plain JVM. The areas covered are encounter generation within a power budget, faction
 * alignment bonuses, the level curve, loot drops, gear bonuses and salvage, and research effects.
 * The party helper raises each named hero to a level before aligning the group, so the test sees
 * the same stats a real party would.
 */
package lol.vidya.hello

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules in Game, with the shipped game's content. */
class GameTest {
    private val game = Game.parse(File("src/main/assets/game.json").readText())

    /**
     * Each hero is raised to the level first, then the party's alignment is applied.
     */
    private fun party(level: Int, vararg ids: String) = game.align(ids.map { game.atLevel(game.hero(it), level) })

    @Test
    fun encountersFitTheBudgetWithABossStageAndElitesFromTheEliteLevel() {
        val heroes = party(4, "knight", "crossbowman", "mage")
        val power = heroes.sumOf { game.power(it) }
        val rules = game.encounters
        for (seed in 0L until 30L) {
            for (boss in listOf(false, true)) {
                // The budget is the party's power scaled by the percentage for a normal or a final
                // stage.
                val budget = power * (if (boss) rules.finalStage else rules.difficulty) / 100
                val creeps = game.encounter(heroes, 4, boss, Random(seed)).creeps
                val total = creeps.sumOf { game.power(it) }
                // A generated group may exceed the budget by at most tolerance percent, and it
                // must either reach the budget or hold maxEnemies creeps.
                assertTrue(total <= (rules.tolerance + 100) * budget / 100)
                assertTrue(creeps.size == rules.maxEnemies || total >= budget)
                assertFalse(creeps.any { it.elite })
                // Creeps come strongest first.
                assertEquals(creeps.sortedByDescending { game.power(it) }, creeps)
            }
        }
        val late = party(rules.elite.level, "knight", "crossbowman", "mage")
        // At the elite level, at least one of 30 seeds has to produce an elite.
        assertTrue((0L until 30L).any { seed -> game.encounter(late, rules.elite.level, false, Random(seed)).creeps.any { it.elite } })
        // A party too weak for any creep meets the weakest one alone.
        val weak = listOf(Archetype("x", "X", 1, 0, 0, 0, 0, 0, null, emptyList()))
        val alone = game.encounter(weak, 1, false, Random(1)).creeps
        assertEquals(1, alone.size)
        assertEquals(game.group("road").creeps.minOf { game.power(game.atLevel(game.creep(it), 1)) }, game.power(alone[0]))
    }

    @Test
    fun alignmentGrowsWithEachHeroOfAFaction() {
        val knight = game.hero("knight")
        // Knight and paladin belong to different factions, so no alignment applies and the knight
        // is unchanged.
        assertEquals(knight, game.align(listOf(knight, game.hero("paladin")))[0])
        // Realm: 20% defense a step, at least 1; two heroes give one step, three give two.
        assertEquals(7, game.align(listOf(knight, game.hero("mage")))[0].defense)
        assertEquals(8, game.align(listOf(knight, game.hero("mage"), game.hero("rogue")))[0].defense)
        // Index 0 is now the mage, whose small defense still gains the minimum step of 1.
        assertEquals(2, game.align(listOf(game.hero("mage"), knight))[0].defense)
        // Divine: a ward of 10% health a step, at least 4.
        assertEquals(19, game.align(listOf(game.hero("paladin"), game.hero("cleric"), game.hero("templar")))[0].ward)
        // A researched ward of 10% stays, and the alignment's adds to it.
        val blessed = game.research(listOf(game.hero("paladin"), game.hero("cleric")), listOf("divine-sanctuary"))
        // Paladin's health of 95 gives a researched ward of 9, and two divine heroes add one
        // alignment step of 9.
        assertEquals(9 + 9, game.align(blessed)[0].ward)
        // Three realm heroes give two steps of 20%; the lone paladin gets no line.
        assertEquals(listOf("The Realm \u00d73: Heroes gain 40% defense."), game.alignments(listOf("knight", "mage", "rogue", "paladin")))
    }

    @Test
    fun levelsFollowTheCurveUpToTheCap() {
        assertEquals(0, game.threshold(1))
        // One point below the level-2 threshold is still level 1, and any amount past the cap
        // stays at the cap.
        assertEquals(1, game.level(game.threshold(2) - 1))
        assertEquals(3, game.level(game.threshold(3)))
        assertEquals(game.progression.cap, game.level(game.threshold(game.progression.cap) * 10))
        val mage = game.atLevel(game.hero("mage"), 3)
        // The mage's third ability appears only at level 3.
        assertEquals(listOf("firebolt", "fireball", "frost-nova"), mage.abilities.map { it.id })
        assertEquals(2, game.atLevel(game.hero("mage"), 2).abilities.size)
        // Stats grow by their hundredths a level; amounts by abilityGrowth, all but stuns.
        assertEquals(60 + 600 * 2 / 100, mage.hp)
        assertEquals(6 + 2, mage.abilities[0].effects[0].amount)
        // Frost nova's stun stays 1, because stuns do not grow.
        assertEquals(1, mage.abilities[2].effects[0].amount)
    }

    @Test
    fun lootGivesARarePerEliteAndTheBossARareFromTheEliteLevel() {
        val road = game.group("road")
        fun rare(o: Owned) = game.item(o.id).rare
        for (seed in 0L until 20L) {
            // With no elites below the elite level, the boss's first item is common.
            val early = game.loot(road, 2, 0, true, Random(seed)).items
            assertFalse(rare(early[0]))
            val late = game.loot(road, game.encounters.elite.level, 2, true, Random(seed)).items
            // Two elites and a boss give three rares first, then only common items, all at the
            // fight's level.
            assertTrue(late.take(3).all(::rare))
            assertTrue(late.drop(3).none(::rare))
            assertTrue(late.all { it.level == game.encounters.elite.level })
        }
        // A supply drop is random, so any of 50 seeds suffices.
        assertTrue((0L until 50L).any { game.loot(road, 1, 0, false, Random(it)).supplies.isNotEmpty() })
    }

    @Test
    fun gearAddsItsBonusGrownByLevel() {
        // Strength grows by 50 hundredths a level: at level 3 that is 2 × 50 / 100 = 1, for 3 in
        // all.
        assertEquals(Stats(strength = 2 + 50 * 2 / 100), game.bonus(Owned("rusty-sword", 3)))
        // Plate mail at level 5 has grown four levels: health 20 + 4 × 4, and defense 3 + 2.
        assertEquals(Stats(hp = 20 + 4 * 4, defense = 3 + 2), game.bonus(Owned("plate-mail", 5)))
        val knight = game.hero("knight")
        val geared = game.outfit(knight, listOf(Owned("rusty-sword", 1), Owned("plate-mail", 1)))
        // At level 1 gear adds its base bonus unchanged.
        assertEquals(listOf(knight.hp + 20, knight.strength + 2, knight.defense + 3), listOf(geared.hp, geared.strength, geared.defense))
        assertEquals(mapOf("scrap" to 2), game.salvageYield(Owned("rusty-sword", 3)))
        assertEquals(mapOf("scrap" to 1, "essence" to 1), game.salvageYield(Owned("plate-mail", 1)))
    }

    @Test
    fun researchSumsEffectsAndGrowsHealthBeforeWardAndRegen() {
        val paladin = game.hero("paladin")
        val blessed = game.research(listOf(paladin), listOf("divine-sanctuary", "divine-crusade", "realm-taxes"))[0]
        // Crusade grows the paladin's 95 health by 10% to 104, and Taxes belongs to the realm, so
        // it changes nothing here.
        assertEquals(95 * 110 / 100, blessed.hp)
        // 10% of the grown 104, not of 95.
        assertEquals(10, blessed.ward)
        val druid = game.research(listOf(game.hero("druid")), listOf("wild-deep-roots", "wild-lifebloom", "wild-regrowth"))[0]
        assertEquals(75 * 125 / 100, druid.hp)
        // The druid's health grows 25% to 93, and 3% of that is a regen of 2.
        assertEquals(93 * 3 / 100, druid.regen)
        assertEquals(25, druid.boostHeal)
        assertEquals(paladin, game.research(listOf(paladin), listOf("realm-taxes"))[0])
        assertEquals(15, game.goldBonus(listOf("knight"), listOf("realm-taxes", "divine-tithe")))
        // Taxes gives 15 with a realm hero; adding a divine hero turns on the tithe for 10 more.
        assertEquals(25, game.goldBonus(listOf("knight", "paladin"), listOf("realm-taxes", "divine-tithe")))
    }
}
