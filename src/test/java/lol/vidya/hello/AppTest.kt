/*
 * Runs the app's main paths under Robolectric, launching MainActivity for each test and driving it
 * through test tags with the rule's step, steps, load and screen helpers. A test starts either
 * from the first-run screen or from a roster JSON passed to load, often the realm string below. It
 * then checks visible text and tags. The numbers in the assertions are traced from the starting
 * gold, materials and stats.
 */
package lol.vidya.hello

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Each job of the app, played through the real MainActivity as a player would. */
@RunWith(AndroidJUnit4::class)
class AppTest {
    /**
     * The rule launches a fresh MainActivity for each test.
     */
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * True when at least one semantics node carries the tag. Visibility and enabled state are not
     * checked, so a greyed control still counts.
     */
    private fun has(tag: String) = app.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

    /**
     * A substring match over the whole screen text, unlike line, which needs a whole line:
     * line("12 gold") would not match "512 gold".
     */
    private fun shows(text: String) = app.screen().contains(text)

    private fun line(text: String) = text in app.screen().lines()

    // Realm's starters at level 4, a second Barracks place for the campaign hero, and pieces.
    private val realm = """{"base":{"realm":{"building":1,"stronghold":1}},"equipped":{"knight":{"weapon":1}},"gold":500,
        "items":[{"id":"rusty-sword","level":1,"n":1},{"id":"runed-blade","level":2,"n":2},{"id":"plate-mail","level":1,"n":3}],
        "materials":{"scrap":5,"essence":3,"iron":20},"next":4,"supplies":{"potion":2},
        "unlocked":["knight","crossbowman","mage"],"xp":{"knight":450,"crossbowman":450,"mage":450}}"""

    /** Taps Auto until the battle is decided; tapping abilities and targets instead when [aim] is set. */
    private fun fight(aim: Boolean = false) {
        // The 200-tap cap turns a battle that never ends into a failed assertion rather than a
        // hang.
        var taps = 0
        // Both buttons appear only once the battle is decided, so this loops until a win or a
        // loss.
        while (!has("continue") && !has("next-stage")) {
            if (aim) {
                // Always the first ability; when it has no targets it acts at once and the target
                // loop finds nothing to tap.
                app.step("ability-0")
                // The first foe still standing takes the hit; a fallen one ignores the tap.
                for (i in 3..6) if (shows("Choose a target.") && has("unit-$i")) app.step("unit-$i")
            } else app.step("auto")
            assertTrue("the battle never ended", ++taps < 200)
        }
    }

    @Test
    fun factionsPickOpensTheOpeningFightAndLaterPicksComeFromHome() {
        for (id in listOf("divine", "realm", "wild", "void")) assertTrue(has("pick-$id"))
        assertFalse(has("back"))
        app.step("pick-wild")
        assertTrue(shows("Roadside Ambush"))
        // Turning the device keeps the battle on the screen.
        RuntimeEnvironment.setQualifiers("+land")
        // waitForIdle lets the recreated layout settle before the hero names are checked.
        app.waitForIdle()
        for (hero in listOf("Ranger", "Druid", "Warden")) assertTrue(shows(hero))
        fight()
        // Continue leads back to Home, where starting Void reopens the faction choice with Void
        // marked and a way back.
        app.steps("continue", "start-void")
        assertTrue(shows("Your pick"))
        assertTrue(has("pick-void") && has("pick-divine") && has("pick-realm"))
        // Wild, already started, is no longer offered.
        assertFalse(has("pick-wild"))
        app.step("back")
        assertTrue(shows("Your heroes"))
    }

    @Test
    fun openingFightWonByTappingPaysXpAndGold() {
        app.step("pick-realm")
        fight(aim = true)
        assertTrue(shows("Victory!"))
        assertTrue(shows("+24 xp"))
        assertTrue(shows("+3 Iron"))
        app.step("continue")
        assertTrue(line("12 gold"))
        assertTrue(has("hero-knight-unlocked") && shows("Level 1"))
        // The saved roster is read back with the same game data, showing the award reached storage
        // and not just the screen.
        assertEquals(8, Roster.load(app.activity, Game.parse(app.activity.assets.open("game.json").bufferedReader().readText())).xp["mage"])
    }

    @Test
    fun campaignWonThroughEveryStageBringsTheCampaignHero() {
        app.load(realm)
        app.steps("start-campaign", "fight")
        // The start button takes nobody until a hero is chosen.
        assertTrue(shows("Choose a party"))
        app.steps("party-knight", "party-crossbowman", "party-mage")
        // Three Realm heroes make the alignment line appear before the campaign starts.
        assertTrue(shows("The Realm \u00d73: Heroes gain 40% defense."))
        app.step("fight")
        // Each stage is fought with Auto; Next stage is tapped after the first two wins only.
        for (stage in 1..3) {
            assertTrue(shows("Stage $stage of 3"))
            fight()
            assertTrue(shows("Victory!"))
            if (stage < 3) app.step("next-stage")
        }
        assertTrue(shows("Battlemage joined your heroes!"))
        app.step("continue")
        assertTrue(shows("Campaign complete!"))
        assertTrue(has("hero-battlemage-unlocked"))
    }

    @Test
    fun heroWearsMovesAndTakesOffGear() {
        app.load(realm)
        app.step("hero-knight-unlocked")
        assertTrue(shows("STR 15 \u00b7 MAG 1 \u00b7 DEF 7"))
        // The Runed Blade (+5 STR, +2 MAG) takes the weapon slot from the Rusty Sword (+2 STR).
        app.step("equip-2")
        // The swap gives STR 15 - 2 + 5 = 18 and MAG 1 + 2 = 3, while DEF stays at 7.
        assertTrue(shows("STR 18 \u00b7 MAG 3 \u00b7 DEF 7"))
        app.steps("back", "hero-crossbowman-unlocked")
        assertTrue(shows("Worn by Knight"))
        app.steps("equip-2", "back", "hero-knight-unlocked")
        // With the blade moved to the Crossbowman and the sword no longer worn, the Knight drops
        // to STR 15 - 2 = 13 and MAG 1.
        assertTrue(shows("STR 13 \u00b7 MAG 1"))
        assertTrue(shows("Weapon\nEmpty"))
        app.steps("back", "hero-crossbowman-unlocked", "unequip-weapon")
        assertFalse(has("unequip-weapon"))
        assertFalse(shows("Worn by"))
    }

    @Test
    fun forgeSalvagesUpgradesAndCrafts() {
        app.load(realm)
        app.steps("forge", "salvage-3")
        // Salvaging the Plate Mail takes Scrap from 5 to 6 and Essence from 3 to 4.
        assertTrue(shows("Scrap 6") && shows("Essence 4"))
        // Once salvaged, the piece leaves the list.
        assertFalse(has("salvage-3"))
        app.step("upgrade-2")
        assertTrue(shows("Runed Blade \u00b7 level 3"))
        // The upgrade from level 2 to 3 cost 20 gold, 2 scrap and 1 essence: 500 to 480, 6 to 4
        // and 4 to 3.
        assertTrue(line("480 gold") && shows("Scrap 4") && shows("Essence 3"))
        app.step("craft-potion")
        assertTrue(shows("Healing Potion \u00b7 you have 3"))
        assertTrue(shows("Scrap 2"))
        // The Rusty Sword is worn by the Knight, so it stays.
        app.step("salvage-1")
        // The greyed control stays on screen, and Scrap is unchanged.
        assertTrue(has("salvage-1") && shows("Scrap 2"))
    }

    @Test
    fun techResearchedPaysAndStrengthensTheHeroes() {
        app.load(realm)
        app.steps("base", "tree-realm")
        assertTrue(shows("Tower Shields \u00b7 tier 2\nShields 20% stronger.\nLocked"))
        app.step("research-realm-forged-armor")
        assertTrue(has("done-realm-forged-armor"))
        // Research cost 40 gold and 3 iron: 500 to 460 and 20 to 17.
        assertTrue(line("460 gold") && line("[resource-realm] Iron 17"))
        // Tier 2 now waits only for the Castle.
        assertTrue(shows("Tower Shields \u00b7 tier 2\nShields 20% stronger.\nNeeds Castle 2"))
        app.steps("back", "back", "hero-knight-unlocked")
        // The researched tech raises the Knight's DEF from 7 to 8.
        assertTrue(shows("DEF 8"))
    }

    @Test
    fun homeBuysHeroesAndOpensEveryScreen() {
        // The JSON is left open after "gold": so each load can append an amount and the closing
        // brace.
        val level2 = """{"base":{"realm":{"building":1}},"unlocked":["knight","crossbowman","mage"],"xp":{"knight":50},"gold":"""
        app.load(level2 + "70}")
        assertTrue(line("[hero-rogue-locked] Rogue \u00b7 80 gold"))
        assertTrue(line("[hero-battlemage-locked] Battlemage \u00b7 Win a campaign"))
        assertTrue(line("[hero-war-hound-locked] War Hound \u00b7 The Realm level 4"))
        assertTrue(line("[hero-paladin-locked] Paladin \u00b7 Locked"))
        app.load(level2 + "100}")
        // The Rogue costs 80 gold, so 100 leaves 20.
        app.step("buy-rogue")
        assertTrue(shows("Rogue joined your heroes!"))
        assertTrue(line("20 gold") && has("hero-rogue-unlocked"))
        // The Barracks is full again.
        assertTrue(line("[hero-war-hound-locked] War Hound \u00b7 Needs Barracks 2"))
        assertTrue(shows("Version 1"))
        // Each screen opened from Home must show its title and a back control.
        for ((tag, title) in listOf("shop" to "Shop", "forge" to "Forge", "base" to "Base", "start-campaign" to "Choose a party")) {
            app.step(tag)
            assertTrue(shows(title) && has("back"))
            app.step("back")
        }
        app.step("start-divine")
        assertTrue(shows("Choose a faction"))
    }

    @Test
    fun shopSellsOnlyWhatTheGoldPays() {
        app.load("""{"unlocked":["knight"],"gold":25}""")
        app.steps("shop", "buy-potion")
        // The potion cost 20 gold, taking 25 to 5.
        assertTrue(shows("Healing Potion \u00b7 you have 1") && line("5 gold"))
        app.step("buy-bomb")
        // 5 gold cannot pay for the bomb, so nothing is bought and the gold stays.
        assertTrue(shows("Fire Bomb \u00b7 you have 0") && line("5 gold"))
    }

    @Test
    fun baseFortifiesAndBuildsUpToTheirLimits() {
        app.load("""{"unlocked":["knight"],"gold":2000,"materials":{"iron":100}}""")
        app.step("base")
        assertTrue(shows("Iron 100") && shows("Heroes 1 / 3"))
        app.step("build-realm")
        assertTrue(shows("Barracks \u00b7 level 1") && shows("Heroes 1 / 4"))
        assertTrue(shows("Needs Castle 2"))
        // Fortifying raises the Castle, which lets the Barracks be built higher.
        app.steps("fortify-realm", "build-realm", "fortify-realm", "build-realm", "build-realm")
        assertTrue(shows("Castle \u00b7 level 3") && shows("Barracks \u00b7 level 4") && shows("Heroes 1 / 7"))
        // Splitting on a text gives one more part than the number of times it occurs, so this
        // counts exactly two "Max level" labels.
        assertEquals(2, app.screen().split("Max level").size - 1)
        // The six builds and fortifications cost 68 iron in total, leaving 32 of the 100.
        assertTrue(shows("Iron ${100 - 3 - 8 - 15 - 25 - 5 - 12}"))
        app.step("tree-realm")
        assertTrue(shows("The Realm tech"))
    }

    @Test
    fun saveSurvivesRestartAndABrokenSaveStartsFresh() {
        app.load(realm)
        app.steps("shop", "buy-potion", "back", "base", "fortify-realm", "restart")
        // The gold spent on the potion and the fortification is still gone after the restart.
        assertTrue(line("400 gold"))
        app.step("base")
        assertTrue(shows("Castle \u00b7 level 2"))
        app.steps("back", "shop")
        assertTrue(shows("Healing Potion \u00b7 you have 3"))
        // A save that is not a roster JSON leads back to the first-run faction choice, with no way
        // back.
        app.load("not a roster")
        assertTrue(shows("Choose a faction"))
        assertFalse(has("back"))
    }
}
