/*
 * Runs the whole app in one activity. It paints the system bars with the palette background and
 * shows Root as its Compose content. Root parses the game rules once from the game.json asset and
 * keeps the player's Roster, the current screen and the active fight in remembered state. A when
 * picks the screen to show. Roster changes come from Roster methods that return a new roster, or
 * null when refused. A non-null result replaces the state and is saved right away. Encounters and
 * loot are built from seeded Random streams so they can be reproduced, and award settles a
 * finished fight.
 */
package lol.vidya.hello

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both bars take the palette background so they blend with the Box behind every screen.
        window.statusBarColor = Palette.background.toArgb()
        window.navigationBarColor = Palette.background.toArgb()
        setContent { Root() }
    }
}

@Composable
fun Root() {
    val context = LocalContext.current
    // remember parses the asset only on the first composition. A missing or malformed file throws
    // here. State kept with plain remember is lost when the activity is recreated, and the roster
    // is then reloaded from storage.
    val game = remember { Game.parse(context.assets.open("game.json").bufferedReader().readText()) }
    // The roster is replaced with a new value and never changed in place, so each assignment
    // triggers recomposition.
    var roster by remember { mutableStateOf(Roster.load(context, game)) }
    // A save with no unlocked hero starts on faction choice; otherwise it opens at Home.
    var screen by remember { mutableStateOf(if (roster.unlocked.isEmpty()) Screen.Factions else Screen.Home) }
    // Stays null until begin or the party screen's onFight sets it. The Fight screen depends on it
    // being set.
    var fight by remember { mutableStateOf<Fight?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // The faction handed over by HomeScreen's onStart, shown as a notice on the faction screen.
    var offered by remember { mutableStateOf<Faction?>(null) }
    // Stays empty until onView sets it, and must hold a hero id before the Hero screen is shown.
    var viewing by remember { mutableStateOf("") }
    // Must hold a faction id before the Tree screen opens, or its first lookup throws.
    var treeFaction by remember { mutableStateOf("") }
    val version = remember { context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode }

    // Builds a hero in a fixed order. atLevel comes first because it rebuilds the archetype from
    // scratch. Gear is added next, then research percents apply to the geared stats. Alignment is
    // left out and applied over the whole party, because it depends on who else is in it.
    fun hero(id: String) = game.research(
        listOf(
            game.outfit(
                game.atLevel(
                    game.hero(id),
                    roster.level(game, id)
                ), roster.gear(id)
            )
        ), roster.researched
    )[0]

    fun award(previous: Fight): List<String> {
        val won = previous.battle.outcome == Outcome.Won
        // Only the last stage of a multi-stage run is a finale. The single-stage opening fight
        // never is, so it gets no boss drop.
        val finale = previous.stages > 1 && previous.stage == previous.stages - 1
        // The party's average level, rounded down; an empty party would divide by zero.
        val level = previous.party.sumOf { roster.level(game, it) } / previous.party.size
        // Xp is awarded whether the fight was won or lost, and a missing xp counts as 0.
        val (advanced, levelled) = roster.award(game, previous.party, previous.xp ?: 0)
        var next = advanced
        var notes = levelled
        if (won) {
            // Each creep unit with an elite archetype earns one guaranteed rare drop.
            val elites = previous.battle.units.count { it.side == Side.Creep && it.archetype.elite }
            val drop = game.loot(
                game.group(previous.group), level, elites, finale,
                Random((previous.seed + previous.stage + 101) and 0xFFFFFFFFL)
            )
            // Items and supplies are added only on a win, and their notes join the level-up notes.
            val (stocked, lines) = next.receive(game, drop)
            next = stocked
            notes += lines
        }
        if (won) {
            // produce also runs only after a win.
            val (refilled, fuel) = next.produce(game, previous.party)
            next = refilled
            notes += fuel
        }
        // A won finale completes the run.
        if (won && finale) {
            val (entering, entered) = next.complete(game, previous.party)
            next = entering
            notes += entered
        }
        // The roster is assigned and saved once, after all steps.
        roster = next
        roster.save(context)
        return notes
    }

    // The group id comes back from its name because Built carries only the name. The first match
    // wins, and an unknown name throws.
    fun groupNamed(name: String) = game.groups.first { it.name == name }.id

    fun build(party: List<String>, stage: Int, seed: Long): Built {
        // The encounter level is the party's average level, rounded down.
        val level = party.sumOf { roster.level(game, it) } / party.size
        // Heroes are aligned before encounter measures their power, so alignment bonuses raise the
        // budget.
        val heroes = game.align(party.map { hero(it) })
        // The last stage counts as the boss stage and uses the finalStage budget. Random(seed +
        // stage) gives every stage its own stream, so FightScreen's preview with the same party,
        // stage and seed gets the same creeps.
        return game.encounter(
            heroes, level, stage == game.encounters.stages - 1,
            Random(seed + stage)
        )
    }

    // Unlocks the faction's starters and sends them into the opening fight.
    fun begin(faction: Faction) {
        val starters = game.starters(faction)
        // The starters are unlocked and saved before the fight is set up.
        roster = roster.copy(unlocked = roster.unlocked + starters)
        roster.save(context)
        message = null
        // The opening fight has one stage and seed 0, and its creeps come straight from game.first
        // without atLevel scaling.
        fight = Fight(
            party = starters,
            stages = 1,
            seed = 0L,
            group = game.first.group,
            name = game.first.name,
            heroes = game.align(starters.map { hero(it) }),
            creeps = game.first.creeps.map { game.creep(it) },
        )
        screen = Screen.Fight
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.background)
            .safeDrawingPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        when (screen) {
            // On a fresh save every faction is offered and there is no way back. Later, only
            // factions with factionLevel 0 are listed, with back navigation and the offered
            // faction as a notice.
            Screen.Factions -> if (roster.unlocked.isEmpty()) FactionsScreen(
                game = game,
                factions = game.factions,
                onPick = { faction -> begin(faction) }
            ) else FactionsScreen(
                game = game,
                factions = game.factions.filter { roster.factionLevel(game, it) == 0 },
                notice = offered,
                onBack = { screen = Screen.Home },
                onPick = { faction -> begin(faction) }
            )

            Screen.Home -> HomeScreen(
                game = game,
                roster = roster,
                version = version,
                message = message,
                onStart = {
                    offered = it
                    screen = Screen.Factions
                },
                onBuy = { id ->
                    val bought = roster.buy(game, id)
                    if (bought != null) {
                        // A null from buy means the purchase was refused, so the roster and
                        // message stay unchanged.
                        roster = bought
                        roster.save(context)
                        message = game.hero(id).name + " joined your heroes!"
                    }
                },
                onView = { id ->
                    viewing = id
                    screen = Screen.Hero
                },
                onShop = {
                    message = null
                    screen = Screen.Shop
                },
                onForge = {
                    message = null
                    screen = Screen.Forge
                },
                onBase = {
                    message = null
                    screen = Screen.Base
                },
                onCampaign = {
                    screen = Screen.Party
                },
            )

            Screen.Base -> BaseScreen(
                game = game,
                roster = roster,
                onBuild = { id ->
                    roster.build(game, id)?.let {
                        // A null from build, fortify, research, salvage, upgrade, craft, equip or
                        // buySupply means the action was refused, so the roster is kept and
                        // nothing is saved.
                        roster = it
                        it.save(context)
                    }
                },
                onFortify = { id ->
                    roster.fortify(game, id)?.let {
                        roster = it
                        it.save(context)
                    }
                },
                onTree = {
                    treeFaction = it
                    screen = Screen.Tree
                },
                onBack = { screen = Screen.Home },
            )

            // The faction is looked up by the id onTree stored, and an unknown id throws.
            Screen.Tree -> TechTreeScreen(
                game = game,
                roster = roster,
                faction = game.factions.first { it.id == treeFaction },
                onResearch = { id ->
                    roster.research(game, id)?.let {
                        roster = it
                        it.save(context)
                    }
                },
                onBack = { screen = Screen.Base },
            )

            Screen.Forge -> ForgeScreen(
                game = game,
                roster = roster,
                onSalvage = { n ->
                    roster.salvage(game, n)?.let {
                        roster = it
                        it.save(context)
                    }
                },
                onUpgrade = { n ->
                    roster.upgrade(game, n)?.let {
                        roster = it
                        it.save(context)
                    }
                },
                onCraft = { id ->
                    roster.craft(game, id)?.let {
                        roster = it
                        it.save(context)
                    }
                },
                onBack = { screen = Screen.Home },
            )

            // The shown hero is rebuilt from the current roster on every recomposition, so
            // equipping updates it at once.
            Screen.Hero -> HeroScreen(
                game = game,
                roster = roster,
                id = viewing,
                unit = hero(viewing),
                onEquip = { n ->
                    roster.equip(game, viewing, n)?.let {
                        roster = it
                        it.save(context)
                    }
                },
                onUnequip = { slot ->
                    roster = roster.unequip(viewing, slot)
                    roster.save(context)
                },
                onBack = { screen = Screen.Home },
            )

            Screen.Shop -> ShopScreen(
                game = game,
                roster = roster,
                onBuy = { id ->
                    roster.buySupply(game, id)?.let {
                        roster = it
                        it.save(context)
                    }
                },
                onBack = { screen = Screen.Home },
            )

            // onFight picks a fresh seed in [0, 2^32) and builds stage 0 from it. Stage count
            // comes from game.encounters.stages.
            Screen.Party -> PartyScreen(
                game = game,
                unlocked = roster.unlocked,
                hero = { id -> hero(id) },
                level = { id -> roster.level(game, id) },
                onBack = { screen = Screen.Home },
                onFight = { party ->
                    message = null
                    val seed = kotlin.random.Random.nextLong(0, 1L shl 32)
                    val encounter = build(party, 0, seed)
                    fight = Fight(
                        party = party,
                        stages = game.encounters.stages,
                        seed = seed,
                        group = groupNamed(encounter.name),
                        name = encounter.name,
                        heroes = game.align(party.map { hero(it) }),
                        creeps = encounter.creeps,
                    )
                    screen = Screen.Fight
                }
            )

            Screen.Fight -> {
                // The `!!` holds because only begin and onFight switch to this screen, and both
                // set fight first.
                val current = fight!!
                FightScreen(
                    game = game,
                    fight = current,
                    supplies = roster.supplies,
                    hero = { id -> hero(id) },
                    preview = { party, stage, seed -> build(party, stage, seed) },
                    groupNamed = { name -> groupNamed(name) },
                    award = { previous -> award(previous) },
                    spend = { id ->
                        val spent = roster.spend(id)
                        if (spent != null) {
                            // spend returns whether the supply was available. A successful spend
                            // is saved at once, even before the fight ends.
                            roster = spent
                            roster.save(context)
                        }
                        spent != null
                    },
                    onFinish = { won ->
                        message = if (fight!!.stages <= 1) null
                        else if (won) "Campaign complete!" else "Your party fell. Rest and try again."
                        screen = Screen.Home
                    },
                )
            }
        }
    }
}
