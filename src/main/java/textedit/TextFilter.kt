package textedit

import android.widget.TextView

/** A style applied to a text view as the text editor adds it. */
fun interface TextFilter {
    fun apply(textView: TextView)
}
