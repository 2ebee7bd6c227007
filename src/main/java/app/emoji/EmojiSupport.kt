package app.emoji

import androidx.emoji2.text.EmojiCompat

/** Whether the app's emoji font (EmojiCompat) can draw an emoji. */
class EmojiSupport private constructor() {

    /** False while EmojiCompat is not set up or not loaded. */
    fun hasEmoji(emoji: CharSequence): Boolean = try {
        EmojiCompat.get().loadState == EmojiCompat.LOAD_STATE_SUCCEEDED && EmojiCompat.get().hasEmojiGlyph(emoji)
    } catch (e: IllegalStateException) {
        false
    }

    companion object {
        private val instance = EmojiSupport()

        @JvmStatic
        fun getInstance(): EmojiSupport = instance
    }
}
