/*
 * Adapts three lambdas to TextWatcher, so each text-change phase calls one callback. Only
 * onTextChanged passes on the text; the others drop all arguments.
 */
package app.image

import android.text.Editable
import android.text.TextWatcher

class TextWatcherCallbacks(
    private val afterCallback: () -> Unit,
    private val beforeCallback: () -> Unit,
    private val changeCallback: (CharSequence?) -> Unit
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        afterCallback()
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        beforeCallback()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        changeCallback(text)
    }
}
