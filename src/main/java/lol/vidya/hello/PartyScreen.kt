/*
 * Keeps the chosen hero ids in local state. Tapping an unlocked hero's row adds or removes it, and
 * the alignment lines below the list are recomputed from the current party on every recomposition.
 * The start button passes the list, in the order the heroes were tapped, to onFight.
 */
package lol.vidya.hello

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** Picks up to a party's size of unlocked heroes, shows their alignment bonuses and starts the campaign. */
@Composable
fun PartyScreen(
    game: Game,
    unlocked: List<String>,
    hero: (String) -> Archetype,
    level: (String) -> Int,
    onBack: () -> Unit,
    onFight: (List<String>) -> Unit,
) {
    // remember keeps the selection across recompositions of this screen; it starts empty each time
    // the screen is composed anew.
    var party by remember { mutableStateOf(emptyList<String>()) }
    // The cap on the party size comes from the encounter data, not from the number of unlocked
    // heroes.
    val size = game.encounters.partySize
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Header("Choose a party", null, onBack)
        Label("Up to $size heroes face ${game.encounters.stages} stages; the last holds a boss.", Size.body, color = Palette.muted)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (id in unlocked) {
                val unit = hero(id)
                val tint = game.faction(id).tint
                // Membership is checked by id, so a hero id can be in the list only once.
                val chosen = id in party
                Row(
                    Modifier.fillMaxWidth()
                        .background(Palette.panel, RoundedCornerShape(12.dp))
                        .border(2.dp, if (chosen) tint else Color.Transparent, RoundedCornerShape(12.dp))
                        .clickable {
                            // A full party takes no one more until a hero is taken out.
                            if (chosen) party = party - id else if (party.size < size) party = party + id
                        }
                        .semantics(mergeDescendants = true) {}
                        .testTag("party-$id")
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(unit, tint, 40.dp)
                    Column(Modifier.weight(1f)) {
                        Label(unit.name, Size.body, bold = true, color = tint)
                        // The level comes from the caller's level function, not from the
                        // archetype.
                        Label("Level ${level(id)} \u00b7 ${unit.hp} HP", Size.small)
                        Label(stats(unit), Size.small, color = Palette.muted)
                    }
                    if (chosen) Label("In party", Size.small, bold = true, color = tint)
                }
            }
        }
        // One line per alignment the current party reaches; for three Realm heroes AppTest expects
        // "The Realm ×3: Heroes gain 40% defense.".
        for (line in game.alignments(party)) Label(line, Size.small, color = Palette.gold)
        // The label counts the party against the cap, and the button stays disabled while the
        // party is empty.
        PrimaryButton(
            "Start the campaign (${party.size}/$size)", Palette.text, Modifier.testTag("fight"),
            enabled = party.isNotEmpty(),
        ) { onFight(party) }
    }
}
