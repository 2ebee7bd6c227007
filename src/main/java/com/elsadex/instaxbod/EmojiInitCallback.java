/*
 * Logs the outcome of EmojiCompat's asynchronous emoji font load under the application's log tag,
 * as an error with its cause or as info.
 */
package com.elsadex.instaxbod;

import android.util.Log;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiInitCallback extends EmojiCompat.InitCallback {
   EmojiInitCallback() {
   }

   @Override
   public void onFailed(Throwable throwable) {
      Log.e("WeldevikApplication", "EmojiCompat initialization failed", throwable);
   }

   @Override
   public void onInitialized() {
      Log.i("WeldevikApplication", "EmojiCompat initialized");
   }
}
