/*
 * Deletes one print-history record on a background thread. run logs the delete event, passes the
 * image file to MediaSaver.deleteRecursively, and removes the PrintHistory row through the
 * preview's database DAO.
 */
package com.elsadex.instaxbod.ui.printhistory;

import app.analytics.AnalyticsTracker;

import app.weldevik.state.PrintHistoryEvent;

import app.history.entity.PrintHistory;

import java.io.File;

import app.image.MediaSaver;

public final class DeleteRecordThread extends Thread {
   final String var$imagePath;
   final PrintHistoryPreview this$0;
   final PrintHistory var$history;

   DeleteRecordThread(String imagePath, PrintHistoryPreview preview, PrintHistory history) {
      this.var$imagePath = imagePath;
      this.this$0 = preview;
      this.var$history = history;
   }

   @Override
   public void run() {
      AnalyticsTracker.INSTANCE.trackPrintHistory(PrintHistoryEvent.DELETE_RECORD, "success");
      File imageFile = new File(this.var$imagePath);
      MediaSaver.INSTANCE.deleteRecursively(imageFile);
      this.this$0.getDb().printHistoryDao().deletePrint(this.var$history);
      // Closing the screen waits until the row delete has returned, and runs on the UI thread
      // because activity navigation must happen there.
      this.this$0.runOnUiThread(() -> {
         DeleteRecordThread.run$lambda$0(this.this$0);
      });
   }

   private static final void run$lambda$0(PrintHistoryPreview this$0) {
      this$0.onBackPressed();
   }
}
