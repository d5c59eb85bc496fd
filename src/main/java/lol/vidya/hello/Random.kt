package lol.vidya.hello

// Deterministic seeded random generator.
class Random(seed: Long) {
    /**
     * toInt() keeps only the low 32 bits, so seeds that match in those bits give the same
     * sequence.
     */
    private var state: Int = seed.toInt()

    // next() in 0..0xFFFFFFFF
    fun next(): Long {
        // Int arithmetic in these steps wraps silently on overflow instead of throwing.
        state += 0x6D2B79F5
        val t = (state xor (state ushr 15)) * (state or 1)
        val t2 = (((t xor (t ushr 7)) * (t or 61)) + t) xor t
        return (t2 xor (t2 ushr 14)).toLong() and 0xFFFFFFFFL
    }

    // int(n) in 0..<n
    fun int(n: Int): Int = (next() % n).toInt()

}
