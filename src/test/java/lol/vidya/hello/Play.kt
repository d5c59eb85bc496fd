package lol.vidya.hello

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command: opens the real MainActivity and plays the steps of -Dsteps, printing the screen
 * at the start and after every step. -Dsave=FILE begins from that save, -Dshots=DIR adds a PNG a step.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Play {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun play() {
        System.getProperty("save")?.let { app.load(File(it).readText()) }
        val shots = System.getProperty("shots")?.let { File(it).apply { mkdirs() } }
        val steps = System.getProperty("steps").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        (listOf("start") + steps).forEachIndexed { i, step ->
            if (i > 0) app.step(step)
            println("\n== $i. $step\n${app.screen()}")
            shots?.let { dir ->
                File(dir, "%02d.png".format(i)).outputStream().use {
                    app.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }
        }
    }
}
