/*
 * Loads the shipped game.json through the Robolectric application context and checks the content
 * facts that lookups and rules depend on. These are the faction order, hero ownership, avatar
 * drawables, unlock layout, group contents and the opening fight. It then plays each faction's
 * starters through the opening fight on auto and expects a win.
 */
package lol.vidya.hello

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The shipped game.json holds what the code takes for granted of it. */
@RunWith(AndroidJUnit4::class)
class ContentTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val game = Game.parse(context.assets.open("game.json").bufferedReader().readText())

    @Test
    fun everyNameTheCodeLooksUpExists() {
        // The faction ids and their order are fixed here.
        assertEquals(listOf("divine", "realm", "wild", "void"), game.factions.map { it.id })
        // Each hero must sit in exactly one faction's list.
        for (hero in game.heroes) assertEquals(hero.id, 1, game.factions.count { hero.id in it.heroes })
        for (a in game.heroes + game.creeps) {
            // getIdentifier returns 0 for a missing resource, and a hyphen in the id becomes an
            // underscore to match drawable names.
            assertNotEquals(a.id, 0, context.resources.getIdentifier("avatar_" + a.id.replace('-', '_'), "drawable", context.packageName))
        }
        for (f in game.factions) {
            val unlocks = f.heroes.map { game.hero(it).unlock }
            // The first recruiting.start heroes of a faction are its starters with no unlock;
            // every later one has an unlock, and exactly one of those is the campaign hero.
            assertTrue(unlocks.take(game.recruiting.start).all { it == null })
            assertTrue(unlocks.drop(game.recruiting.start).all { it != null })
            assertEquals(1, unlocks.count { it?.campaign == true })
            // Every building built, the faction has room for all its heroes.
            assertTrue(f.id, f.heroes.size <= game.recruiting.start + game.base.buildings.size)
        }
        for (g in game.groups) {
            // Each creep id must resolve; a lookup that throws fails the test.
            g.creeps.forEach(game::creep)
            // Every group must offer at least one rare and one common item.
            assertTrue(g.id, g.items.any { game.item(it).rare } && g.items.any { !game.item(it).rare })
        }
        assertTrue(game.groups.any { it.level <= 1 })
        game.group(game.first.group)
        game.first.creeps.forEach(game::creep)
    }

    @Test
    fun eachFactionsStartersWinTheOpeningFightOnAuto() {
        for (f in game.factions) {
            val battle = Battle(game.align(game.starters(f).map(game::hero)), game.first.creeps.map(game::creep))
            while (battle.outcome == null) {
                // Heroes act through autoAct and creeps through creepAct, until the battle sets an
                // outcome.
                if (battle.units[battle.current].side == Side.Creep) battle.creepAct() else battle.autoAct()
            }
            assertEquals(f.id, Outcome.Won, battle.outcome)
        }
    }
}
