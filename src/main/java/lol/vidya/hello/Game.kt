package lol.vidya.hello

/**
 * lowercase() ignores the device locale, so the key is the same under every language setting.
 */
val Slot.key: String
    get() = name.lowercase()
