package com.elsadex.instaxbod;

import android.util.Log;

import y0.a_2;

/**
 * Only logs the outcome of emoji setup, so a failure never stops startup.
 */
public final class EmojiInitCallback extends a_2.d_2 {
   EmojiInitCallback() {
   }

   @Override
   public void a(Throwable throwable) {
      Log.e("WeldevikApplication", "EmojiCompat initialization failed", throwable);
   }

   @Override
   public void b() {
      Log.i("WeldevikApplication", "EmojiCompat initialized");
   }
}
