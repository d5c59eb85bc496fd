/*
 * Shared Compose building blocks and text helpers used across the screens. Label wraps BasicText
 * with a colour, an sp size and a weight, and PrimaryButton and Header build on it, drawing
 * colours from Palette and sizes from Size. Faction colours start as hex strings, go through hex
 * into tint, and end up as the tint filter on FactionIcon. The plain functions at the end turn
 * model values into display strings and keep no state of their own.
 */
package lol.vidya.hello

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Android's parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on a
 * string it cannot parse.
 */
fun hex(value: String) = Color(android.graphics.Color.parseColor(value))

/** Packs the colour's channels into an Android ARGB int. */
fun Color.toArgb(): Int = android.graphics.Color.argb(
    (alpha * 255f).toInt(),
    (red * 255f).toInt(),
    (green * 255f).toInt(),
    (blue * 255f).toInt(),
)

/** Faction accent colour, parsed from the faction's hex string. */
val Faction.tint: Color get() = hex(color)

// Faction emblem drawables, keyed by faction id.
private val icons = mapOf(
    "divine" to R.drawable.faction_divine,
    "realm" to R.drawable.faction_realm,
    "wild" to R.drawable.faction_wild,
    "void" to R.drawable.faction_void,
)

/**
 * Every faction id must be a key in icons, because getValue throws NoSuchElementException
 * otherwise. A null color falls back to the faction's own tint, and the tint filter recolours the
 * whole emblem.
 */
@Composable
fun FactionIcon(faction: Faction, size: Dp, color: Color? = null) =
    Image(
        painter = painterResource(icons.getValue(faction.id)),
        contentDescription = null,
        modifier = Modifier.size(size),
        colorFilter = ColorFilter.tint(color ?: faction.tint),
    )

@Composable
fun Label(
    text: String,
    size: Int,
    modifier: Modifier = Modifier,
    bold: Boolean = false,
    color: Color = Palette.text,
) = BasicText(
    text = text,
    modifier = modifier,
    style = TextStyle(
        color = color,
        fontSize = size.sp,
        fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
    ),
)

/**
 * A full-width button that is at least 52dp tall.
 */
@Composable
fun PrimaryButton(
    title: String,
    color: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // When disabled, the button switches to the raised background and clickable stops onClick from
    // firing. The caller's modifier comes before fillMaxWidth, so padding the caller adds wraps
    // the whole button.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .background(if (enabled) color else Palette.raised, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Text on an enabled button uses the page background colour so it stands out against the
        // button fill, and disabled text is muted.
        Label(
            title,
            size = Size.heading,
            bold = true,
            color = if (enabled) Palette.background else Palette.muted,
        )
    }
}

// A screen's title row: the title, the gold held and a Back label, as on the Base and Shop screens.
@Composable
fun Header(title: String, gold: Int?, onBack: (() -> Unit)?, color: Color = Palette.text) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the title take the leftover width, which pushes the gold and Back labels
        // to the right edge.
        Label(title, Size.title, bold = true, color = color, modifier = Modifier.weight(1f))
        if (gold != null) Label("$gold gold", Size.heading, bold = true, color = Palette.gold)
        if (onBack != null) {
            // The gap is only added together with Back, so a header without Back has no trailing
            // space.
            Spacer(Modifier.width(12.dp))
            // The "back" test tag lets UI tests find and tap this label.
            Label("Back", Size.body, color = Palette.muted, modifier = Modifier.clickable(onClick = onBack).testTag("back"))
        }
    }
}

// A rounded panel holding a few lines, as the other screens draw their entries.
@Composable
fun Panel(content: @Composable () -> Unit) {
    // Entries are spaced 2dp apart inside 12dp of padding.
    Column(
        Modifier.fillMaxWidth().background(Palette.panel, RoundedCornerShape(12.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) { content() }
}

// The portrait for an archetype, looked up by drawable name; greyed out when locked.
@Composable
fun Avatar(archetype: Archetype, tint: Color, size: Dp, locked: Boolean = false) {
    val context = LocalContext.current
    // Hyphens are not allowed in resource names, so an id such as "fire-mage" is looked up as
    // "avatar_fire_mage". getIdentifier returns 0 when no drawable has that name.
    val resource = context.resources.getIdentifier(
        "avatar_${archetype.id.replace('-', '_')}",
        "drawable",
        context.packageName,
    )
    // clip comes before background so the backdrop is circular. A locked portrait is fully
    // desaturated, drawn at 40% opacity and set on the raised colour, while an unlocked one sits
    // on its tint at 25% alpha.
    Image(
        painter = painterResource(resource),
        contentDescription = null,
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(if (locked) Palette.raised else tint.copy(alpha = 0.25f))
            .alpha(if (locked) 0.4f else 1f)
            .testTag("avatar-${archetype.id}"),
        colorFilter = if (locked) ColorFilter.colorMatrix(
            ColorMatrix().apply { setToSaturation(0f) }
        ) else null,
    )
}

// ── Model helpers ────────────────────────────────────────────────────────────

fun stats(archetype: Archetype): String =
    "STR ${archetype.strength} · MAG ${archetype.magic} · DEF ${archetype.defense} · SPD ${archetype.speed}"

/**
 * Only the literal "{0}" is replaced, with the first effect's amount, so "Heals {0} HP" with
 * amount 30 becomes "Heals 30 HP". A supply with no effects throws IndexOutOfBoundsException here.
 */
fun supplyText(supply: Supply): String =
    supply.text.replace("{0}", supply.effects[0].amount.toString())

/**
 * Builds a summary of the stat bonuses from what the player owns, with the amounts taken from
 * game.bonus.
 */
fun bonusText(game: Game, owned: Owned): String {
    val bonus = game.bonus(owned)
    val parts = listOf(
        bonus.hp to "HP",
        bonus.strength to "STR",
        bonus.magic to "MAG",
        bonus.defense to "DEF",
        bonus.speed to "SPD",
    )
    // Stats of zero or below are left out, so hp 10, strength 0 and magic 2 give "+10 HP · +2
    // MAG". If no stat is positive, the result is an empty string.
    return parts.filter { it.first > 0 }.joinToString(" · ") { (v, n) -> "+$v $n" }
}
