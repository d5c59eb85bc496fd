package lol.vidya.hello

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bars are colored before setContent so the system bars share the app background.
        window.statusBarColor = Palette.background.toArgb()
        window.navigationBarColor = Palette.background.toArgb()
        setContent { App() }
    }
}
