/*
 * Renders a shop page with a header showing the roster's gold, a usage hint, and a scrolling list
 * of every supply in the game, each with its description, owned count and price button. The screen
 * keeps no state and changes nothing itself. Taps go out through onBuy with the supply's id, or
 * through onBack, so the caller must change the roster's gold and counts for the page to show the
 * new values.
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * Reads gold and owned counts from roster on each composition, so a change the caller makes is
 * shown only if those values are observable state.
 */
@Composable
fun ShopScreen(game: Game, roster: Roster, onBuy: (id: String) -> Unit, onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Label(text = "Shop", size = Size.title, bold = true)
            // The weighted spacer takes all free width, pushing the gold total and Back to the
            // right edge.
            Spacer(modifier = Modifier.weight(1f))
            Label(text = "${roster.gold} gold", size = Size.heading, bold = true, color = Palette.gold)
            Spacer(modifier = Modifier.width(12.dp))
            Label(
                text = "Back",
                size = Size.body,
                color = Palette.muted,
                modifier = Modifier.clickable(onClick = onBack).testTag("back"),
            )
        }
        Label(
            text = "Supplies are used during a hero's turn without ending it, one per turn.",
            size = Size.body,
            color = Palette.muted,
        )
        // Weight gives the list whatever height is left after the header and hint, so only the
        // list scrolls while the header stays fixed.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (supply in game.supplies) {
                // Equal gold counts as enough: 30 gold buys a 30-gold supply. The flag sets both
                // the button's color and whether it can be tapped.
                val affordable = roster.gold >= supply.price
                Row(
                    modifier = Modifier.fillMaxWidth().background(Palette.panel, RoundedCornerShape(12.dp)).padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // A supply with no entry in the roster's map shows as owned 0.
                        Label(text = "${supply.name} · you have ${roster.supplies[supply.id] ?: 0}", size = Size.body, bold = true)
                        Label(text = supplyText(supply), size = Size.small, color = Palette.muted)
                    }
                    Label(
                        text = "${supply.price} gold",
                        size = Size.small,
                        color = if (affordable) Palette.gold else Palette.muted,
                        bold = true,
                        modifier =
                            Modifier.border(1.dp, if (affordable) Palette.gold else Palette.raised, CircleShape)
                                .clickable(enabled = affordable) { onBuy(supply.id) }
                                .testTag("buy-${supply.id}")
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
            }
        }
    }
}
