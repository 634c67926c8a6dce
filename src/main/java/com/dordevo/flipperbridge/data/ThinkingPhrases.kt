/*
 * Produces rotating status text: a phrase from a fixed list followed by one to three dots, plus an
 * ASCII dolphin frame. next advances the index and dot counter, random jumps to a random phrase,
 * and dolphin reads the index without changing it. Since this is a singleton, every caller shares
 * one position.
 */
package com.dordevo.flipperbridge.data

object ThinkingPhrases {

    private val phrases = listOf(
        "Scheming",
        "Plotting mischief",
        "Picking the lock",
        "Consulting the dark arts",
        "Sniffing packets",
        "Bypassing security",
        "Decoding secrets",
        "Wardriving the neighborhood",
        "Brute-forcing ideas",
        "Social engineering a response",
        "Cracking the cipher",
        "Intercepting signals",
        "Phishing for answers",
        "Injecting payload",
        "Escalating privileges",
        "Exfiltrating data",
        "Spoofing a reply",
        "Reverse engineering",
        "Pivoting laterally",
        "*dolphin noises*"
    )

    private val dolphins = listOf(
        "~   ())>",
        " ~  ())>",
        "  ~())>",
        "  (~))>",
        "  ()~)>",
        "  ())~>",
        "  ())>~",
        "  ())>"
    )

    private var index = 0
    private var dotCount = 0

    fun next(): String {
        // The modulo keeps the index in range as it keeps growing.
        val phrase = phrases[index % phrases.size]
        index++
        dotCount = (dotCount + 1) % 4
        // dotCount runs 1, 2, 3, 0, and zero is raised to one, so the dots show 1, 2, 3, 1.
        val dots = ".".repeat(dotCount.coerceAtLeast(1))
        return "$phrase$dots"
    }

    fun random(): String {
        index = phrases.indices.random()
        dotCount = 1
        return "${phrases[index]}."
    }

    /**
     * Uses the same index modulo the eight frames.
     */
    val dolphin: String
        get() = dolphins[index % dolphins.size]
}
