/*
 * Shows the material counts, then every numbered piece with upgrade and salvage controls, then
 * every supply with a craft control. Nothing changes here: the callbacks carry a piece number or a
 * supply id, and the screen redraws from roster and game. parts turns a material map into text,
 * and roster.affords decides which controls are greyed.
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

/** Salvages pieces into materials, upgrades pieces with materials and gold, and crafts supplies. */
@Composable
fun ForgeScreen(
    game: Game,
    roster: Roster,
    onSalvage: (Int) -> Unit,
    onUpgrade: (Int) -> Unit,
    onCraft: (String) -> Unit,
    onBack: () -> Unit,
) {
    // "2 scrap, 1 essence": the parts of a cost or yield, by material name, leaving out zeros.
    fun parts(amounts: Map<String, Int>): String = game.crafting.materials
        .filter { (amounts[it.id] ?: 0) > 0 }
        .joinToString(", ") { "${amounts[it.id]} ${it.name.lowercase()}" }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Header("Forge", roster.gold, onBack)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            for (m in game.crafting.materials) {
                // A material the roster has never held shows 0.
                Label("${m.name} ${roster.materials[m.id] ?: 0}", Size.body, bold = true, color = Palette.gold, modifier = Modifier.testTag("material-${m.id}"))
            }
        }
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Label("Your pieces", Size.heading, bold = true)
            if (roster.items.isEmpty()) Label("Won fights drop pieces.", Size.small, color = Palette.muted)
            for (piece in roster.items) {
                // Pieces without a number are skipped, since the callbacks can only name a piece
                // by its number.
                val n = piece.n ?: continue
                val item = game.item(piece.id)
                val wearer = roster.wearer(n)
                val cost = game.upgradeCost(piece)
                // The upgrade cost's two material fields are put into a map with the same shape as
                // a recipe, so parts can print it and affords can check it. parts prints only the
                // ids that game.crafting.materials lists.
                val needs = mapOf("scrap" to cost.scrap, "essence" to cost.essence)
                Panel {
                    // Rare items get a gold title.
                    Label("${item.name} \u00b7 level ${piece.level}", Size.body, bold = true, color = if (item.rare) Palette.gold else Palette.text)
                    Label("${item.slot.name} \u00b7 ${bonusText(game, piece)}", Size.small, color = Palette.muted)
                    if (wearer != null) Label("Worn by ${game.hero(wearer).name}", Size.small, color = Palette.muted)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Upgrading is offered only below the progression cap; at the cap a "Max
                        // level" label takes its place, but salvage stays.
                        if (piece.level < game.progression.cap) action(
                            "Upgrade \u00b7 ${parts(needs)}, ${cost.gold} gold",
                            affordable = roster.affords(needs, cost.gold), color = Palette.text, tag = "upgrade-$n",
                        ) { onUpgrade(n) }
                        else Label("Max level", Size.small, color = Palette.muted)
                        // What a hero wears cannot be broken down.
                        action(
                            "Salvage \u00b7 ${parts(game.salvageYield(piece))}",
                            affordable = wearer == null, color = Palette.gold, tag = "salvage-$n",
                        ) { onSalvage(n) }
                    }
                }
            }

            Label("Supplies", Size.heading, bold = true)
            for (supply in game.supplies) {
                Panel {
                    // A supply never held shows "you have 0".
                    Label("${supply.name} \u00b7 you have ${roster.supplies[supply.id] ?: 0}", Size.body, bold = true)
                    Label(supplyText(supply), Size.small, color = Palette.muted)
                    // The recipe is both what the button prints and what affords checks. In
                    // AppTest, crafting a potion takes Scrap from 4 to 2.
                    action(
                        "Craft \u00b7 ${parts(supply.recipe)}",
                        affordable = roster.affords(supply.recipe), color = Palette.text, tag = "craft-${supply.id}",
                    ) { onCraft(supply.id) }
                }
            }
        }
    }
}
