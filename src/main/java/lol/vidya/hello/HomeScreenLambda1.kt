package lol.vidya.hello

import androidx.compose.runtime.Composer

/**
 * Captures every argument so homeScreenLambda1 can run later; invoke only appends the Composer and
 * Int it receives.
 */
class HomeScreenLambda1(
    val game: Game,
    val roster: Roster,
    val seed: Long,
    val label: String,
    val onPick: (String) -> Unit,
    val onChange: (RosterSlot) -> Unit,
    val onConfirm: (Loot) -> Unit,
    val onBack: () -> Unit,
    val onStart: () -> Unit,
    val onLeave: () -> Unit,
    val onRetry: () -> Unit,
    val changed: Int,
    val forced: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) { homeScreenLambda1(game, roster, seed, label, onPick, onChange, onConfirm, onBack, onStart, onLeave, onRetry, changed, forced, p1, p2) }
}
