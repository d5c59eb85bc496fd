package lol.vidya.hello

/**
 * The percent flag defaults to false, so callers that leave it out get the non-percent form.
 */
class Effect(
    val kind: Kind,
    val amount: Int,
    // null when the effect does not scale with a stat
    val scale: Stat?,
    val toSelf: Boolean,
    val percent: Boolean = false,
)
