/*
 * Draws the game's home screen: a header with the player's gold, Shop/Forge/Base links, an
 * optional message, a scrolling list of factions with their hero tiles, and a footer with the
 * campaign button and version. HomeScreen reads Game and Roster but keeps no state of its own
 * beyond the scroll position, and hands every tap to a callback the caller supplies. HeroTile
 * works out each hero's level, recruit status and XP progress from the roster. Pill is the
 * outlined, tinted, clickable label used for the Start and Buy actions.
 */
package lol.vidya.hello

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.math.min

@Composable
fun HomeScreen(
    game: Game,
    roster: Roster,
    version: Long,
    message: String?,
    onStart: (Faction) -> Unit,
    onBuy: (String) -> Unit,
    onView: (String) -> Unit,
    onShop: () -> Unit,
    onForge: () -> Unit,
    onBase: () -> Unit,
    onCampaign: () -> Unit,
) {
    // The outer column lays out the fixed header, the scrolling list and the fixed footer, 16dp
    // apart.
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Label("Your heroes", Size.title, bold = true)
            Spacer(Modifier.weight(1f))
            Label("${roster.gold} gold", Size.heading, bold = true, color = Palette.gold)
        }

        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each link pairs a title with its callback, and its test tag is the lowercased title,
            // for example "shop".
            listOf("Shop" to onShop, "Forge" to onForge, "Base" to onBase).forEach { (title, act) ->
                Label(
                    title, Size.small, bold = true, color = Palette.gold,
                    modifier = Modifier
                        .border(1.dp, Palette.gold, CircleShape)
                        .clickable(onClick = act)
                        .testTag(title.lowercase())
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                )
            }
        }

        // The message line is only composed when a message is given, so a null message adds no
        // gap.
        if (message != null) Label(message, Size.body, color = Palette.muted)

        // weight(1f) gives the list whatever height is left, so the campaign button and version
        // label stay pinned to the bottom while the factions scroll.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            for (f in game.factions) {
                // A faction counts as started once its roster level is above zero. Before that the
                // header shows a Start pill, and tiles use this flag to choose the "Locked" text.
                val started = roster.factionLevel(game, f) > 0
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FactionIcon(f, 20.dp)
                        Label(f.name, Size.heading, bold = true, color = f.tint)
                        Spacer(Modifier.weight(1f))
                        if (!started) Pill("Start", f, "start-${f.id}") { onStart(f) }
                    }
                    // Heroes are laid out in rows of three. Every tile takes weight(1f), so a last
                    // row holding two heroes splits the full width in half rather than thirds.
                    f.heroes.chunked(3).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                            row.forEach { id ->
                                HeroTile(game, roster, f, id, started, Modifier.weight(1f), onBuy, onView)
                            }
                        }
                    }
                }
            }
        }

        PrimaryButton("Start a campaign", Palette.text, Modifier.testTag("start-campaign"), onClick = onCampaign)
        Label(
            "Version $version", 11, color = Palette.muted,
            modifier = Modifier.align(Alignment.CenterHorizontally).testTag("version"),
        )
    }
}

@Composable
fun Pill(title: String, faction: Faction, tag: String, onClick: () -> Unit) {
    Label(
        title, Size.small, bold = true, color = faction.tint,
        modifier = Modifier
            .border(1.dp, faction.tint, CircleShape)
            .clickable(onClick = onClick)
            .testTag(tag)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

@Composable
fun HeroTile(
    game: Game, roster: Roster, faction: Faction, id: String, started: Boolean,
    modifier: Modifier, onBuy: (String) -> Unit, onView: (String) -> Unit,
) {
    // The hero's stats are shown at the level the roster has reached, not at its base level.
    val level = roster.level(game, id)
    val hero = game.atLevel(game.hero(id), level)
    val status = roster.recruit(game, id)
    val owned = status == Recruit.Owned
    // The tag records lock state, for example "hero-abc-locked" before the hero is owned and
    // "hero-abc-unlocked" after.
    val tag = "hero-$id-${if (owned) "unlocked" else "locked"}"

    Column(
        modifier
            .heightIn(min = 104.dp)
            .background(Palette.panel, RoundedCornerShape(12.dp))
            .padding(vertical = 10.dp)
            .border(1.dp, if (owned) faction.tint.copy(alpha = .5f) else Color.Transparent, RoundedCornerShape(12.dp))
            .then(if (owned) Modifier.clickable { onView(id) } else Modifier)
            .semantics(mergeDescendants = true) {}
            .testTag(tag),
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Avatar(hero, faction.tint, 44.dp, locked = !owned)
        Label(hero.name, Size.small, bold = true, color = if (owned) Palette.text else Palette.locked)

        val unlock = hero.unlock
        when {
            owned -> {
                Label("Level $level", Size.small, bold = true, color = faction.tint)
                Box(
                    Modifier.padding(horizontal = 14.dp).fillMaxWidth().height(4.dp)
                        .background(Palette.background, CircleShape),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The bar fills from the XP threshold of the current level toward the next
                    // level's threshold, capped at progression.cap. At the cap both thresholds
                    // match, so the span is 0 and the bar is drawn full.
                    val floor = game.threshold(level)
                    val next = game.threshold(min(level + 1, game.progression.cap))
                    val span = next - floor
                    // Missing XP counts as 0. For example, with floor 100, next 200 and 150 XP,
                    // frac is 50 / 100 = 0.5, so the bar is half filled.
                    val frac = if (span > 0) ((roster.xp[id] ?: 0) - floor) / span.toFloat() else 1f
                    Box(
                        Modifier.fillMaxWidth(frac).fillMaxHeight().background(faction.tint, CircleShape)
                    )
                }
            }
            // A Buy pill appears only when the hero is ready to recruit and has an unlock entry to
            // take its price from.
            status == Recruit.Ready && unlock != null ->
                Pill("Buy · ${unlock.price}", faction, "buy-$id") { onBuy(id) }
            else -> Label(
                when {
                    // The checks run in order: unstarted factions and heroes with no unlock entry
                    // always read "Locked", ahead of any other status.
                    !started || unlock == null -> "Locked"
                    // Names the faction's building at the next base level, one above the roster's
                    // current level, for example "Needs Barracks 3" when the base is at 2.
                    status == Recruit.Room -> "Needs ${faction.base.building} ${roster.baseOf(faction).building + 1}"
                    status == Recruit.Campaign -> "Win a campaign"
                    status == Recruit.Level -> "${faction.name} level ${unlock.level}"
                    else -> "${unlock.price} gold"
                },
                11, color = Palette.muted,
            )
        }
    }
}
