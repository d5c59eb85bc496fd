/*
 * Tests Roster, the player's holdings, against the shipped rules: recruiting, building,
 * production, awards, equipment, forging, research and the save format. Every action returns a new
 * Roster, or null when refused; recruit and study return an enum naming the first reason that
 * applies. The tests build rosters with copy from a realm starter set and chain actions, checking
 * the resulting gold, materials, items and base.
 */
package lol.vidya.hello

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the player owns and every action on it, with the shipped game's rules. */
class RosterTest {
    private val game = Game.parse(File("src/main/assets/game.json").readText())
    private val realm = game.factions.first { it.id == "realm" }
    /**
     * These are the realm's three starters, all unlocked.
     */
    private val starters = Roster(unlocked = listOf("knight", "crossbowman", "mage"))

    @Test
    fun recruitTellsWhyInItsOrder() {
        // The knight is at level 2, gold is one short of the rogue's 80, and the realm has one
        // building.
        val r = starters.copy(xp = mapOf("knight" to game.threshold(2)), gold = 79, base = mapOf("realm" to Base(building = 1)))
        assertEquals(Recruit.Owned, r.recruit(game, "knight"))
        assertEquals(Recruit.Start, r.recruit(game, "paladin"))
        // The rogue is refused for Room before Gold: with no building the three starters fill the
        // faction.
        assertEquals(Recruit.Room, starters.recruit(game, "rogue"))
        // The reasons go in order: already owned, a starter, no room, the campaign hero, level too
        // low, gold short.
        assertEquals(Recruit.Campaign, r.recruit(game, "battlemage"))
        assertEquals(Recruit.Level, r.recruit(game, "war-hound"))
        assertEquals(Recruit.Gold, r.recruit(game, "rogue"))
        assertNull(r.buy(game, "rogue"))
        val rich = r.copy(gold = 100)
        assertEquals(Recruit.Ready, rich.recruit(game, "rogue"))
        val bought = rich.buy(game, "rogue")!!
        // 100 - 80 = 20, and three starters plus the rogue fill the room one building gives.
        assertEquals(20, bought.gold)
        assertTrue("rogue" in bought.unlocked)
        assertEquals(Recruit.Room, bought.recruit(game, "war-hound"))
    }

    @Test
    fun buildAndFortifyRefuseWhatTheBaseCannotYetTake() {
        val rich = starters.copy(gold = 10_000, materials = mapOf("iron" to 1_000))
        // A roster with no realm hero cannot build there, and the starters alone lack the iron.
        assertNull(Roster(gold = 10_000).build(game, "realm"))
        assertNull(Roster(gold = 10_000).fortify(game, "realm"))
        assertNull(starters.build(game, "realm"))
        assertNull(starters.fortify(game, "realm"))
        val built = rich.build(game, "realm")!!
        assertEquals(Base(building = 1, stronghold = 1), built.baseOf(realm))
        // The first building costs 3 iron and 60 gold and also raises the stronghold to 1.
        assertEquals(mapOf("iron" to 997), built.materials)
        assertEquals(9_940, built.gold)
        // The second Barracks needs a Castle of level 2.
        assertNull(built.build(game, "realm"))
        var top = built
        // Fortifying stops after as many strongholds as the base defines, then the remaining
        // buildings follow, up to 4 and 3.
        repeat(game.base.strongholds.size) { top = top.fortify(game, "realm")!! }
        assertNull(top.fortify(game, "realm"))
        repeat(game.base.buildings.size - 1) { top = top.build(game, "realm")!! }
        assertNull(top.build(game, "realm"))
        assertEquals(Base(building = 4, stronghold = 3), top.baseOf(realm))
    }

    @Test
    fun wonFightsProduceJoinAndAward() {
        val r = starters.copy(base = mapOf("realm" to Base(building = 1, stronghold = 2)))
        val (produced, lines) = r.produce(game, listOf("knight", "mage", "paladin"))
        // Knight, mage and paladin with this base produce 4 iron and 1 faith, each reported as a
        // line.
        assertEquals(mapOf("iron" to 4, "faith" to 1), produced.materials)
        assertEquals(listOf("+1 Faith", "+4 Iron"), lines)
        val (joined, note) = r.complete(game, listOf("knight", "paladin"))
        // A fight won with knight and paladin brings in the battlemage, the realm's campaign hero.
        assertTrue("battlemage" in joined.unlocked)
        assertEquals(listOf("Battlemage joined your heroes!"), note)
        // One hero a call; a full faction, or one whose campaign hero is in, takes no one.
        assertEquals(starters, starters.complete(game, listOf("knight")).first)
        assertEquals(joined, joined.complete(game, listOf("knight")).first)

        val cap = game.threshold(game.progression.cap)
        // 220 xp split over two heroes gives 110 each; the knight's cap - 10 + 110 stops at the
        // cap.
        val (awarded, levels) = starters.copy(xp = mapOf("knight" to cap - 10), researched = listOf("realm-taxes"))
            .award(game, listOf("knight", "mage"), 220)
        assertEquals(cap, awarded.xp["knight"])
        assertEquals(110, awarded.xp["mage"])
        assertEquals(listOf("Knight reached level 10!", "Mage reached level 2!"), levels)
        // Half the xp in gold, 15% more from Taxes.
        assertEquals(126, awarded.gold)
        val (learned, told) = starters.award(game, listOf("mage"), game.threshold(3))
        assertEquals(3, learned.level(game, "mage"))
        // Reaching level 3 reports the level first, then the newly learned ability.
        assertEquals(listOf("Mage reached level 3!", "Mage learned Frost Nova."), told)
    }

    @Test
    fun aSlotHoldsOnePieceAndEquippingAWornPieceMovesIt() {
        val r = Roster(items = listOf(Owned("rusty-sword", 1, 1), Owned("runed-blade", 1, 2), Owned("plate-mail", 1, 3)))
        // Owned takes an id, a level and a number; equipping piece 2, a weapon, replaces piece 1
        // in the knight's weapon slot.
        val worn = r.equip(game, "knight", 1)!!.equip(game, "knight", 3)!!.equip(game, "knight", 2)!!
        assertEquals(listOf(Owned("runed-blade", 1, 2), Owned("plate-mail", 1, 3)), worn.gear("knight"))
        // Equipping a worn piece on another hero moves it off the first.
        val moved = worn.equip(game, "mage", 2)!!
        assertEquals("mage", moved.wearer(2))
        assertEquals(listOf(Owned("plate-mail", 1, 3)), moved.gear("knight"))
        // No piece has number 9, so equip refuses.
        assertNull(r.equip(game, "knight", 9))
        // A number that no piece has is skipped.
        assertEquals(emptyList<Owned>(), Roster(equipped = mapOf("knight" to mapOf("weapon" to 7))).gear("knight"))
        assertEquals(emptyList<Owned>(), moved.unequip("mage", Slot.Weapon).gear("mage"))
    }

    @Test
    fun forgeRefusesWhatCannotBePaidAndSalvagesNoWornPiece() {
        val r = Roster(gold = 100, items = listOf(Owned("rusty-sword", 3, 1), Owned("runed-blade", 1, 2)), materials = mapOf("scrap" to 2, "essence" to 1))
        // A common piece costs no essence, and paying leaves no key for it.
        assertEquals(mapOf("scrap" to 0), Roster(gold = 30, items = r.items, materials = mapOf("scrap" to 2)).upgrade(game, 1)!!.materials)
        // The upgrade raises the sword from level 3 to 4.
        assertEquals(4, r.upgrade(game, 1)!!.items[0].level)
        assertNull(r.copy(gold = 29).upgrade(game, 1))
        // The runed blade needs more than 2 scrap and no essence, so it is refused.
        assertNull(r.copy(materials = mapOf("scrap" to 2)).upgrade(game, 2))
        // A piece at the level cap cannot be upgraded.
        assertNull(r.copy(items = listOf(Owned("rusty-sword", game.progression.cap, 1))).upgrade(game, 1))
        assertNull(r.equip(game, "knight", 1)!!.salvage(game, 1))
        // Salvaging the level-3 sword yields 2 scrap on top of the 2 held; the essence is
        // untouched.
        assertEquals(mapOf("scrap" to 4, "essence" to 1), r.salvage(game, 1)!!.materials)
        assertNull(Roster().craft(game, "potion"))
        assertEquals(mapOf("potion" to 1), r.craft(game, "potion")!!.supplies)
    }

    @Test
    fun studyNamesEachStateInTurnAndResearchTakesOnlyTheReady() {
        val armor = "realm-forged-armor"
        val shields = "realm-tower-shields"
        // Locked with no realm hero, Cost when the price cannot be paid, Ready when it can.
        assertEquals(Study.Locked, Roster().study(game, armor))
        assertEquals(Study.Cost, starters.study(game, armor))
        assertNull(starters.research(game, armor))
        val funded = starters.copy(gold = 1_000, materials = mapOf("iron" to 100))
        assertEquals(Study.Ready, funded.study(game, armor))
        // Shields stay Locked until armor is researched, then wait on the stronghold level until
        // one fortify.
        assertEquals(Study.Locked, funded.study(game, shields))
        val done = funded.research(game, armor)!!
        assertEquals(Study.Done, done.study(game, armor))
        // The armor costs 40 gold.
        assertEquals(960, done.gold)
        assertEquals(Study.Stronghold, done.study(game, shields))
        assertNull(done.research(game, shields))
        assertEquals(Study.Ready, done.fortify(game, "realm")!!.study(game, shields))
    }

    @Test
    fun aSaveRoundTripsAndABrokenOneStartsFresh() {
        // The constructor arguments are positional, in the order the save is written.
        val r = Roster(
            listOf("knight"), mapOf("knight" to 60), 12, listOf(Owned("rusty-sword", 2, 1)), mapOf("knight" to mapOf("weapon" to 1)),
            mapOf("potion" to 2), 2, mapOf("iron" to 3), mapOf("realm" to Base(1, 2)), listOf("realm-taxes"),
        )
        assertEquals(r, Roster.decode(r.encode()))
        // A partial save is rejected whole, just like text that is not a roster or no save at all.
        assertEquals(Roster(), Roster.decode("""{"gold":12}"""))
        assertEquals(Roster(), Roster.decode("not a roster"))
        assertEquals(Roster(), Roster.decode(null))
    }
}
