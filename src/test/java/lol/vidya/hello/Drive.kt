package lol.vidya.hello

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.rules.ActivityScenarioRule

/** The real app under Robolectric, driven as a player would: by taps on what the screen shows. */
typealias App = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Writes [text] as the app's own save and restarts the app on it. */
fun App.load(text: String) {
    Roster.store(activity).edit().putString("roster", text).commit()
    activityRule.scenario.recreate()
    waitForIdle()
}

/** One step: `restart` recreates the activity, `text=Some text` taps the node showing that text, anything else the node with that test tag. */
fun App.step(step: String) {
    if (step == "restart") activityRule.scenario.recreate()
    else {
        val matcher = if (step.startsWith("text=")) hasText(step.removePrefix("text=")) else hasTestTag(step)
        val nodes = onAllNodes(matcher)
        if (nodes.fetchSemanticsNodes().isEmpty()) throw AssertionError("Step '$step': no such node on the screen:\n${screen()}")
        nodes.onFirst().tap()
    }
    waitForIdle()
}

fun App.steps(vararg steps: String) = steps.forEach { step(it) }

private fun SemanticsNodeInteraction.tap() {
    // A node below the fold of a scrolling list is scrolled to first; one outside any list is not.
    try { performScrollTo() } catch (_: AssertionError) { }
    performClick()
}

/** What the screen shows: a line a node, its text with its test tag in brackets, in screen order. */
fun App.screen(): String {
    val lines = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" \u00b7 ") { it.text }
        val tag = node.config.getOrNull(SemanticsProperties.TestTag)
        if (text != null || tag != null) lines += listOfNotNull(tag?.let { "[$it]" }, text).joinToString(" ")
        node.children.forEach(::walk)
    }
    walk(onRoot().fetchSemanticsNode())
    return lines.joinToString("\n")
}
