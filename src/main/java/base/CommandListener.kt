package base

import android.content.Context
import androidx.core.content.ContextCompat

/** One entry of the background colour list: its icon, its colour and its name. */
class CommandListener(
    val iconRes: Int,
    val colorRes: Int,
    val name: String,
    val isGradient: Boolean = false
) {
    val isTransparent: Boolean
        get() = name == "transparent"

    fun getColor(context: Context): Int = ContextCompat.getColor(context, colorRes)
}
