/*
 * Drives one Fight through its Battle. The composable keeps a snapshot of the units and a pending
 * ability or supply as Compose state. Every tap changes fight.battle and then calls advance, which
 * plays the creep turns, grants rewards once and takes a new snapshot. Tiles in the aimed set take
 * a tap that spends the pending choice on that unit index. After a win with stages left, Next
 * stage rebuilds the battle for the same party; otherwise Continue reports the result through
 * onFinish. Stage, name, group, battle, xp and notes live on the Fight object, and the screen
 * reads them back on each recomposition.
 */
package lol.vidya.hello

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Plays [fight]'s battle: the player picks each hero's ability or supply, creeps act by themselves,
 * and once it is decided the rewards are granted and the next stage or the way home is offered.
 */
@Composable
fun FightScreen(
    game: Game,
    fight: Fight,
    supplies: Map<String, Int>,
    hero: (String) -> Archetype,
    preview: (List<String>, Int, Long) -> Built,
    groupNamed: (String) -> String,
    award: (Fight) -> List<String>,
    spend: (String) -> Boolean,
    onFinish: (Boolean) -> Unit,
) {
    // Battle mutates its combatants in place, so every action takes a new snapshot, which redraws the
    // screen even when no unit changed.
    fun snapshot() = fight.battle.units.map { UnitView(it.archetype, it.hp, it.shield, it.stun) }
    // Only the tiles read views, but outcome, log, cooldowns and the current unit are read
    // straight from battle below; they stay current because each assignment to views recomposes
    // the whole screen.
    var views by remember { mutableStateOf(snapshot(), neverEqualPolicy()) }
    // The index of an ability that is waiting for a target, or null. It is set only for abilities
    // whose target list is not empty.
    var ability by remember { mutableStateOf<Int?>(null) }
    // The supply waiting for a target. Choosing an ability clears it and choosing a supply clears
    // ability, so at most one choice is pending at a time.
    var supply by remember { mutableStateOf<Supply?>(null) }

    // Creeps act until a hero's turn comes; the rewards are granted once, when the battle is decided.
    fun advance() {
        val battle = fight.battle
        // Stops as soon as an outcome is set or the current unit is a hero, so when a hero's turn
        // is already up this does nothing.
        while (battle.outcome == null && battle.units[battle.current].side == Side.Creep) battle.creepAct()
        // fight.xp doubles as the granted flag: null means this battle has not been rewarded yet.
        // Once it is set, later advance calls skip the award, and Next stage sets it back to null
        // for the new battle.
        if (battle.outcome != null && fight.xp == null) {
            fight.xp = battle.experience()
            fight.notes = award(fight)
        }
        // Clearing both pending choices after every action means the next hero turn starts with
        // nothing aimed and no tile tappable.
        ability = null
        supply = null
        views = snapshot()
    }

    fun useSupply(s: Supply, target: Int?) {
        // If spend returns false, the supply is not applied to the battle, but advance still runs,
        // which drops the pending pick.
        if (spend(s.id)) fight.battle.use(s, target)
        advance()
    }

    // Creeps may act first; each later battle (a next stage) is advanced where it is set up.
    LaunchedEffect(Unit) { advance() }

    val battle = fight.battle
    val turn = battle.units[battle.current]
    // This is false once the battle is decided, which hides the turn label, the abilities and the
    // supply row.
    val heroTurn = battle.outcome == null && turn.side == Side.Hero
    // The units the pending ability or supply can be aimed at.
    val aimed = supply?.let { battle.supplyTargets(it) } ?: ability?.let { battle.targets(it) } ?: emptyList()

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Header(fight.name, null, null)
        if (fight.stages > 1) Label("Stage ${fight.stage + 1} of ${fight.stages}", Size.small, color = Palette.muted)

        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Creeps are drawn in the upper row and heroes below. Each row walks all the views and
            // keeps only the units of its side.
            for (side in listOf(Side.Creep, Side.Hero)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // views is built by mapping battle.units in order, so index i names the same
                    // unit in both lists. That i is what the tile tag "unit-i" and the act and use
                    // calls receive.
                    views.forEachIndexed { i, u ->
                        if (battle.units[i].side == side) UnitTile(
                            u, if (side == Side.Hero) game.faction(u.archetype.id).tint else Palette.creep,
                            i, battle.outcome == null && i == battle.current, i in aimed,
                        ) {
                            // Copying the state into locals lets the null checks smart-cast, which
                            // a delegated var does not allow. A tile is only clickable while it is
                            // in aimed, and aimed is empty unless something is pending.
                            val s = supply
                            val a = ability
                            if (s != null) useSupply(s, i)
                            else if (a != null) {
                                battle.act(a, i)
                                advance()
                            }
                        }
                    }
                }
            }

            if (heroTurn) {
                Label(
                    if (aimed.isNotEmpty()) "Choose a target." else "${turn.archetype.name}'s turn",
                    Size.body, bold = true, color = game.faction(turn.archetype.id).tint,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One button per ability of the acting hero's archetype. Its cooldown and
                    // readiness come from the battle, and its text from game.describe.
                    turn.archetype.abilities.indices.forEach { i ->
                        AbilityButton(i, battle.ability(i), game.describe(turn.archetype, i), battle.cooldown(i), battle.ready(i)) {
                            supply = null
                            // An ability with no targets acts at once; otherwise it becomes the
                            // pending ability and its targets are framed in gold.
                            if (battle.targets(i).isEmpty()) {
                                battle.act(i)
                                advance()
                            } else ability = i
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Auto leaves the hero's choice to battle.autoAct and is never greyed.
                    action("Auto", affordable = true, color = Palette.text, tag = "auto") {
                        battle.autoAct()
                        advance()
                    }
                    for (s in game.supplies) {
                        // A supply missing from the map counts as 0, and no button is drawn for
                        // it. A drawn button reads, for example, "Healing Potion ×2".
                        val count = supplies[s.id] ?: 0
                        // The button is greyed whenever battle.canUse() is false, whatever the
                        // count.
                        if (count > 0) action("${s.name} \u00d7$count", affordable = battle.canUse(), color = Palette.gold, tag = "supply-${s.id}") {
                            ability = null
                            if (battle.supplyTargets(s).isEmpty()) useSupply(s, null) else supply = s
                        }
                    }
                }
            }

            val outcome = battle.outcome
            if (outcome != null) {
                val won = outcome == Outcome.Won
                Label(if (won) "Victory!" else "Defeat", Size.result, bold = true, color = if (won) Palette.gold else Palette.health)
                // xp is set by the same advance call that first saw the outcome, so the fallback
                // of 0 is only there for the type.
                Label("+${fight.xp ?: 0} xp", Size.heading, bold = true)
                for (note in fight.notes) Label(note, Size.body, color = Palette.muted)
            }

            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Only the last six log lines are shown; the log itself keeps growing.
                for (line in battle.log.takeLast(6)) Label(line, Size.small, color = Palette.muted)
            }
        }

        val outcome = battle.outcome
        // stage counts from zero. With 3 stages, Next stage appears after wins at stages 0 and 1,
        // and Continue appears after the win at stage 2 or after any defeat.
        if (outcome == Outcome.Won && fight.stage < fight.stages - 1) {
            PrimaryButton("Next stage", Palette.gold, Modifier.testTag("next-stage")) {
                fight.stage += 1
                // The same party, the new stage index and the fight's seed give the next stage's
                // name and creeps; the group is looked up from that name.
                val next = preview(fight.party, fight.stage, fight.seed)
                fight.name = next.name
                fight.group = groupNamed(next.name)
                // A new Battle is built from the party's archetypes through game.align, rather
                // than carrying over the old battle's units.
                fight.battle = Battle(game.align(fight.party.map(hero)), next.creeps)
                fight.xp = null
                fight.notes = emptyList()
                // LaunchedEffect(Unit) does not run again for the new battle, so advance is called
                // here to play any opening creep turns and refresh views.
                advance()
            }
        } else if (outcome != null) {
            // onFinish gets true only for a win; a defeat at any stage ends the fight here too.
            PrimaryButton("Continue", Palette.text, Modifier.testTag("continue")) { onFinish(outcome == Outcome.Won) }
        }
    }
}

// One combatant: portrait, name, health bar, shield and stun; the fallen are greyed, the one whose
// turn it is is framed, and those that can be aimed at are framed in gold and take a tap.
@Composable
private fun RowScope.UnitTile(view: UnitView, tint: Color, index: Int, active: Boolean, aimed: Boolean, onClick: () -> Unit) {
    // mergeDescendants folds the tile's texts into the tagged node, so a test that finds "unit-i"
    // sees its name and health together.
    Column(
        Modifier.weight(1f)
            .background(Palette.panel, RoundedCornerShape(12.dp))
            .border(2.dp, if (aimed) Palette.gold else if (active) tint else Color.Transparent, RoundedCornerShape(12.dp))
            .clickable(enabled = aimed, onClick = onClick)
            .semantics(mergeDescendants = true) {}
            .testTag("unit-$index")
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Avatar(view.archetype, tint, 36.dp, locked = !view.alive)
        Label(view.archetype.name, Size.small, bold = true, color = if (view.alive) Palette.text else Palette.locked)
        Box(Modifier.fillMaxWidth().height(4.dp).background(Palette.background, CircleShape)) {
            // The bar's width is hp over the archetype's maximum hp; for example, 15 of 60 hp
            // fills 0.25 of the track.
            Box(Modifier.fillMaxWidth(view.hp / view.archetype.hp.toFloat()).fillMaxHeight().background(Palette.health, CircleShape))
        }
        Label("${view.hp}/${view.archetype.hp}", Size.small, color = Palette.muted)
        if (view.shield > 0) Label("+${view.shield} shield", Size.small, color = Palette.shield)
        if (view.stun > 0) Label("Stunned", Size.small, color = Palette.gold)
    }
}

// An ability: its name, what it does now and, while cooling down, the turns left; a cooling one
// ignores taps.
@Composable
private fun RowScope.AbilityButton(index: Int, ability: Ability, text: String, cooldown: Int, ready: Boolean, onClick: () -> Unit) {
    // Readiness shows in the background (raised when ready, panel when cooling) as well as in the
    // text colour.
    Column(
        Modifier.weight(1f)
            .background(if (ready) Palette.raised else Palette.panel, RoundedCornerShape(12.dp))
            .clickable(enabled = ready, onClick = onClick)
            .testTag("ability-$index")
            .padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Label(ability.name, Size.small, bold = true, color = if (ready) Palette.text else Palette.muted)
        Label(text, 11, color = Palette.muted)
        // cooldown is the number of turns left, as the battle reports it.
        if (!ready) Label("Ready in $cooldown", 11, color = Palette.muted)
    }
}
