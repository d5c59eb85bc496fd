/*
 * Shows one hero for roster, the game data and the hero id. Health, stats and the learned
 * abilities are read from unit, the archetype passed in, while game.hero(id) is used only to list
 * abilities above the current level. Below come one panel per gear slot with a take-off control,
 * then every other roster piece with an equip control. Changes go out through onEquip, which takes
 * a piece number, and onUnequip, which takes a slot, and the screen redraws from the roster.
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

/** One hero as it fights: level, stats, abilities, the gear it wears and the pieces it could wear. */
@Composable
fun HeroScreen(
    game: Game,
    roster: Roster,
    id: String,
    unit: Archetype,
    onEquip: (Int) -> Unit,
    onUnequip: (Slot) -> Unit,
    onBack: () -> Unit,
) {
    val faction = game.faction(id)
    val level = roster.level(game, id)
    val gear = roster.gear(id)
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Header(unit.name, null, onBack, faction.tint)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Avatar(unit, faction.tint, 64.dp)
                Column {
                    // A null role leaves an empty string after the level.
                    Label("Level $level ${unit.role ?: ""}", Size.heading, bold = true, color = faction.tint)
                    // minOf keeps the asked level at the progression cap, so a hero at the cap
                    // shows the cap's own threshold.
                    Label("${roster.xp[id] ?: 0} xp \u00b7 next level at ${game.threshold(minOf(level + 1, game.progression.cap))}", Size.small, color = Palette.muted)
                    Label("${unit.hp} HP", Size.body, bold = true, modifier = Modifier.testTag("health"))
                    Label(stats(unit), Size.small, modifier = Modifier.testTag("stats"))
                }
            }

            Label("Abilities", Size.heading, bold = true)
            // These are the abilities the passed archetype carries, each described through
            // game.describe.
            unit.abilities.indices.forEach { i ->
                Panel {
                    Label(unit.abilities[i].name, Size.body, bold = true)
                    Label(game.describe(unit, i), Size.small, color = Palette.muted)
                }
            }
            // Abilities from the base hero whose level is above the current one are listed in the
            // locked colour with the level that teaches them.
            for (ability in game.hero(id).abilities.filter { it.level > level }) {
                Panel {
                    Label(ability.name, Size.body, bold = true, color = Palette.locked)
                    Label("Learned at level ${ability.level}", Size.small, color = Palette.muted)
                }
            }

            Label("Gear", Size.heading, bold = true)
            // Every slot gets a panel, in Slot.values() order, even when nothing is worn there.
            for (slot in Slot.values()) {
                // The first worn piece whose item belongs to this slot is shown.
                val worn = gear.firstOrNull { game.item(it.id).slot == slot }
                Panel {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Label(slot.name, Size.small, color = Palette.muted)
                            if (worn == null) Label("Empty", Size.body, color = Palette.locked)
                            else {
                                Label("${game.item(worn.id).name} \u00b7 level ${worn.level}", Size.body, bold = true)
                                Label(bonusText(game, worn), Size.small, color = Palette.gold)
                            }
                        }
                        // The tag uses the slot key, for example "unequip-weapon" in AppTest.
                        if (worn != null) action("Take off", affordable = true, color = faction.tint, tag = "unequip-${slot.key}") { onUnequip(slot) }
                    }
                }
            }

            // Everything this hero is not wearing is listed, whatever its slot and whether or not
            // another hero wears it.
            val others = roster.items.filter { it !in gear }
            if (others.isNotEmpty()) Label("Your pieces", Size.heading, bold = true)
            for (piece in others) {
                val item = game.item(piece.id)
                // A piece another hero wears moves to this one.
                val wearer = piece.n?.let { roster.wearer(it) }
                Panel {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Label("${item.name} \u00b7 level ${piece.level}", Size.body, bold = true, color = if (item.rare) Palette.gold else Palette.text)
                            Label("${item.slot.name} \u00b7 ${bonusText(game, piece)}", Size.small, color = Palette.muted)
                            if (wearer != null) Label("Worn by ${game.hero(wearer).name}", Size.small, color = Palette.muted)
                        }
                        // Equip is never greyed. For a piece without a number the tap does
                        // nothing, and the tag reads "equip-null".
                        action("Equip", affordable = true, color = faction.tint, tag = "equip-${piece.n}") { piece.n?.let(onEquip) }
                    }
                }
            }
        }
    }
}
