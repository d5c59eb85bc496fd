/*
 * Lays out one card per given faction, each with its description, the bonus its heroes earn
 * together, its starter heroes and a start button that hands the whole Faction to onPick. The
 * faction equal to notice is moved to the top and framed and labelled in its own tint. onBack goes
 * to Header unchanged, so whether a way back is shown depends on what the caller passes.
 */
package lol.vidya.hello

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The faction choice: at first start every faction with no way back, later the unstarted ones,
 * with the faction whose Start pill was tapped on Home first and marked.
 */
@Composable
fun FactionsScreen(
    game: Game,
    factions: List<Faction>,
    notice: Faction? = null,
    onBack: (() -> Unit)? = null,
    onPick: (Faction) -> Unit,
) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Header("Choose a faction", null, onBack)
        Label("Your faction's first heroes join you and face their first fight.", Size.body, color = Palette.muted)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // sortedByDescending on a Boolean key puts the one true entry, the notice faction,
            // ahead of all the false ones. The sort is stable, so the other factions keep their
            // given order, and with notice null nothing moves.
            for (f in factions.sortedByDescending { it == notice }) {
                val marked = f == notice
                // The border is always 2 dp wide so that every card has the same size; only the
                // marked card gets a visible colour, and the rest use a transparent one.
                Column(
                    Modifier.fillMaxWidth()
                        .background(Palette.panel, RoundedCornerShape(14.dp))
                        .border(2.dp, if (marked) f.tint else Color.Transparent, RoundedCornerShape(14.dp))
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        FactionIcon(f, 28.dp)
                        Label(f.name, Size.heading, bold = true, color = f.tint, modifier = Modifier.weight(1f))
                        if (marked) Label("Your pick", Size.small, bold = true, color = f.tint)
                    }
                    // The alignment line below fills the {0} placeholder in the alignment's text
                    // with its percent, so a text of "Heroes gain {0}% defense." with a percent of
                    // 40 reads "Heroes gain 40% defense."
                    Label(f.text, Size.body, color = Palette.muted)
                    // Two heroes of a faction give one alignment step.
                    Label(
                        "Two or more together: " + f.alignment.text.replace("{0}", f.alignment.percent.toString()),
                        Size.small, color = Palette.gold,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // game.starters gives hero ids, and each id is resolved through game.hero;
                        // weight(1f) splits the row evenly among however many starters there are.
                        for (id in game.starters(f)) {
                            val hero = game.hero(id)
                            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                                Avatar(hero, f.tint, 40.dp)
                                Label(hero.name, Size.small, bold = true)
                            }
                        }
                    }
                    // The tag is "pick-" plus the faction id, for example "pick-wild", which is
                    // what AppTest taps and checks for.
                    PrimaryButton("Start with ${f.name}", f.tint, Modifier.testTag("pick-${f.id}")) { onPick(f) }
                }
            }
        }
    }
}
