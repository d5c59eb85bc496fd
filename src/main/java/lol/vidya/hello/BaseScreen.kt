/*
 * Renders the base management screen, listing every faction in the game with its hero count,
 * resource stock, stronghold and main building upgrades, and a tech tree entry. All values are
 * read from the Game definitions and the Roster state; the screen changes neither and reports taps
 * only through the faction-id callbacks. Cost labels come from costText, and each tappable upgrade
 * is drawn by action, which greys out and disables itself when the roster cannot pay.
 */
package lol.vidya.hello

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Strongholds, main buildings, and the faction tech tree, with each faction's hero count against its capacity.
 */
@Composable
fun BaseScreen(
    game: Game,
    roster: Roster,
    onBuild: (String) -> Unit,
    onFortify: (String) -> Unit,
    onTree: (String) -> Unit,
    onBack: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The weighted Spacer pushes the gold total and Back link to the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Label("Base", size = Size.title, bold = true)
            Spacer(Modifier.weight(1f))
            Label("${roster.gold} gold", size = Size.heading, bold = true, color = Palette.gold)
            Spacer(Modifier.width(12.dp))
            Label(
                "Back",
                size = Size.body,
                color = Palette.muted,
                modifier = Modifier.clickable(onClick = onBack).testTag("back"),
            )
        }

        Label(
            "Each hero needs room in their faction's upkeep. Won fights gather the faction's resource.",
            size = Size.body,
            color = Palette.muted,
        )

        // weight(1f) gives the faction list the height left under the header and hint, so only the
        // list scrolls.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            for (f in game.factions) {
                // A faction counts as started once its level from the roster is above zero;
                // upgrades, resource and capacity are hidden until then.
                val started = roster.factionLevel(game, f) > 0
                val b = roster.baseOf(f)
                // Counts the faction's heroes that appear in the roster's unlocked collection,
                // shown against the capacity for that faction.
                val owned = f.heroes.count { it in roster.unlocked }
                Column(
                    modifier = Modifier.fillMaxWidth().background(Palette.panel, RoundedCornerShape(14.dp)).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        FactionIcon(f, 20.dp)
                        Label(f.name, size = Size.heading, bold = true, color = f.tint, modifier = Modifier.weight(1f))
                        if (started) {
                            Label("Heroes $owned / ${roster.capacity(game, f)}", size = Size.small, bold = true, modifier = Modifier.testTag("capacity-${f.id}"))
                        } else {
                            Label("Not started", size = Size.small, color = Palette.muted)
                        }
                    }

                    // A faction that has not been started shows nothing to upgrade.
                    if (started) {
                        // A resource id missing from materials is shown as 0.
                        Label("${f.base.resourceName} ${roster.materials[f.base.resourceId] ?: 0}", size = Size.small, bold = true, color = Palette.gold, modifier = Modifier.testTag("resource-${f.id}"))

                        // Stronghold upgrade.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Label("${f.base.stronghold} \u00b7 level ${b.stronghold}", size = Size.body, bold = true, modifier = Modifier.weight(1f))
                            // Upgrade is offered while the current level minus one is below the
                            // strongholds table size; with 3 entries, level 3 still offers level 4
                            // (2 < 3), and level 4 shows Max level (3 < 3 is false).
                            if (b.stronghold - 1 < game.base.strongholds.size) {
                                val cost = game.fortifyCost(f, b.stronghold + 1)
                                // The cost map is split so affords receives the non-gold entries
                                // and the gold amount separately, with missing gold treated as 0.
                                action("Upgrade \u00b7 ${costText(f, cost)}", affordable = roster.affords(cost - "gold", cost["gold"] ?: 0), color = f.tint, tag = "fortify-${f.id}") { onFortify(f.id) }
                            } else {
                                Label("Max level", size = Size.small, color = Palette.muted)
                            }
                        }

                        // Main building: each level needs a minimum stronghold level.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Label("${f.base.building} \u00b7 level ${b.building}", size = Size.body, bold = true, modifier = Modifier.weight(1f))
                            // The table entry at the current level's index describes the next
                            // level, so level 2 reads index 2; getOrNull yields null past the end,
                            // which means Max level.
                            val next = game.base.buildings.getOrNull(b.building)
                            if (next == null) {
                                Label("Max level", size = Size.small, color = Palette.muted)
                            } else if (b.stronghold < (next["stronghold"] ?: 0)) {
                                Label("Needs ${f.base.stronghold} ${next["stronghold"]}", size = Size.small, color = Palette.muted)
                            } else {
                                val cost = game.buildCost(f, b.building + 1)
                                action("Build \u00b7 ${costText(f, cost)}", affordable = roster.affords(cost - "gold", cost["gold"] ?: 0), color = f.tint, tag = "build-${f.id}") { onBuild(f.id) }
                            }
                        }

                        // The tech tree entry is always enabled regardless of funds.
                        action("Tech tree", affordable = true, color = f.tint, tag = "tree-${f.id}") { onTree(f.id) }
                    }
                }
            }
        }
    }
}

/**
 * Lists costs in a fixed order: gold, the faction resource, scrap, then essence, skipping absent
 * keys and ignoring any other keys; for example {gold=50, resourceId=3} gives "50 gold, 3"
 * followed by the resource name. An empty map yields an empty string.
 */
fun costText(f: Faction, cost: Map<String, Int>): String =
    listOf("gold", f.base.resourceId, "scrap", "essence").mapNotNull { k ->
        cost[k]?.let { v -> when (k) { "gold" -> "$v gold"; f.base.resourceId -> "$v ${f.base.resourceName}"; else -> "$v $k" } }
    }.joinToString(", ")

/**
 * Draws a pill-shaped button; when unaffordable, the text turns muted, the border uses the raised
 * colour, and clicks are disabled, though the test tag stays.
 */
@Composable
fun action(title: String, affordable: Boolean, color: Color, tag: String, onClick: () -> Unit) {
    // Padding comes after border and clickable, so both the outline and the touch area enclose the
    // padded text.
    Label(
        title,
        size = Size.small,
        bold = true,
        color = if (affordable) color else Palette.muted,
        modifier = Modifier
            .border(1.dp, if (affordable) color else Palette.raised, CircleShape)
            .clickable(enabled = affordable, onClick = onClick)
            .testTag(tag)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
