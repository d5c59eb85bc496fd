package lol.vidya.hello

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

/**
 * Holds the captured arguments so fightScreenLambda2 can run later with the Composer and Int
 * passed to invoke.
 */
class FightScreenLambda2(
    val scope: RowScope,
    val index: Int,
    val ability: Ability,
    val count: Int,
    val flag: Boolean,
    val seed: Long,
    val onClick: () -> Unit,
    val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) { fightScreenLambda2(scope, index, ability, count, flag, seed, onClick, changed, p1, p2) }
}
