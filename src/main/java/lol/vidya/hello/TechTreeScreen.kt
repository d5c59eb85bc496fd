/*
 * Lists a faction's techs, branch by branch and by tier within each branch, under the gold header
 * and the faction's resource count. Each tech shows whatever state roster.study gives it. Ready
 * and Cost both draw the research control, but only Ready takes a tap, which sends the tech id to
 * onResearch.
 */
package lol.vidya.hello

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** A faction's techs by branch and tier, each with what it needs, and research for the ready ones. */
@Composable
fun TechTreeScreen(
    game: Game,
    roster: Roster,
    faction: Faction,
    onResearch: (String) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            FactionIcon(faction, 24.dp)
            Column(Modifier.weight(1f)) { Header("${faction.name} tech", roster.gold, onBack, faction.tint) }
        }
        // The resource is read from roster.materials under the base's resource id, and a missing
        // entry shows 0. AppTest reads this label as "[resource-realm] Iron 17".
        Label(
            "${faction.base.resourceName} ${roster.materials[faction.base.resourceId] ?: 0}", Size.body, bold = true,
            color = Palette.gold, modifier = Modifier.testTag("resource-${faction.id}"),
        )
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // groupBy keeps the branches in the order they first appear in faction.tech.
            for ((branch, techs) in faction.tech.groupBy { it.branch }) {
                Label(branch, Size.heading, bold = true, color = faction.tint)
                for (tech in techs.sortedBy { it.tier }) {
                    // The cost depends only on the faction and the tier, so every tech of one tier
                    // costs the same.
                    val cost = game.techCost(faction, tech.tier)
                    val state = roster.study(game, tech.id)
                    Panel {
                        Label("${tech.name} \u00b7 tier ${tech.tier}", Size.body, bold = true)
                        Label(tech.text, Size.small, color = Palette.muted)
                        when (state) {
                            Study.Done -> Label("Researched", Size.small, bold = true, color = faction.tint, modifier = Modifier.testTag("done-${tech.id}"))
                            Study.Locked -> Label("Locked", Size.small, color = Palette.locked)
                            // The stronghold name is followed by the tier as the level needed, for
                            // example "Needs Castle 2" for a tier 2 tech.
                            Study.Stronghold -> Label("Needs ${faction.base.stronghold} ${tech.tier}", Size.small, color = Palette.muted)
                            // Short of the cost, the control stays, muted and ignoring taps.
                            Study.Cost, Study.Ready -> action(
                                "Research \u00b7 ${costText(faction, cost)}", affordable = state == Study.Ready,
                                color = faction.tint, tag = "research-${tech.id}",
                            ) { onResearch(tech.id) }
                        }
                    }
                }
            }
        }
    }
}
