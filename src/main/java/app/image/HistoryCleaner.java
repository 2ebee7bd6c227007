/*
 * Expires recently printed history images one at a time on a background thread. run loads the
 * image history rows into a list held in a shared reference. removeOldHistory then checks the
 * list's head, sleeping and rechecking while it is still recent. Once the head is old enough, it
 * resets the head's image type, saves the row, posts a flag event and moves on to the next head
 * until the list is empty.
 */
package app.image;

import app.event.EventBus;
import app.event.FlagEvent;
import app.history.entity.PrintHistory;
import com.elsadex.instaxbod.db.AppDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class HistoryCleaner extends Thread {
   final AppDatabase database;

   HistoryCleaner(AppDatabase db) {
      this.database = db;
   }

   /**
    * Elapsed time is split into whole days, hours within the day and minutes within the hour. For
    * example, 2 min 30 s gives 0, 0, 2, so the item waits 30 s and is checked again; 5 minutes
    * gives a minute count of 5, so the item is expired. Only the head is examined, so later rows
    * wait behind it whatever their own age.
    */
   private static final void removeOldHistory(kotlin.jvm.internal.Ref.ObjectRef historyItems, long day, long hour, long minute, AppDatabase database) {
      PrintHistory historyItem = (PrintHistory)((ArrayList)historyItems.element).get(0);
      long ms = (new Date()).getTime();
      Date printedAt = historyItem.getPrintedAt();
      kotlin.jvm.internal.Intrinsics.checkNotNull(printedAt);
      long diff = ms - printedAt.getTime();
      long daysCompleted = diff / day;
      long hourCompleted = diff % day / hour;
      long minuteCompleted = diff % hour / minute;
      // Still recent: wait and check the same item again
      if (daysCompleted <= 1L && hourCompleted <= 1L && minuteCompleted < 3L) {
         try {
            Thread.sleep(30000L);
         } catch (InterruptedException e) {
            throw sneakyThrow(e);
         }
         removeOldHistory(historyItems, day, hour, minute, database);
      } else {
         ((ArrayList)historyItems.element).remove(historyItem);
         historyItem.setImageType(VideoStatus.NONE.getCode());
         database.printHistoryDao().updatePrint(historyItem);
         EventBus.INSTANCE.postEvent(new FlagEvent(true));
         if (!((Collection)historyItems.element).isEmpty()) {
            removeOldHistory(historyItems, day, hour, minute, database);
         }
      }

   }

   public void run() {
      long minuteInMs = 60L * 1000;
      long hourInMs = 60L * minuteInMs;
      long dayInMs = (long)24 * hourInMs;
      List allHistoryItems = this.database.printHistoryDao().getPrintHistoryImages();
      kotlin.jvm.internal.Ref.ObjectRef historyItems = new kotlin.jvm.internal.Ref.ObjectRef();
      ArrayList items = new ArrayList();
      historyItems.element = items;
      items.addAll((Collection)allHistoryItems);
      if (!((Collection)historyItems.element).isEmpty()) {
         removeOldHistory(historyItems, dayInMs, hourInMs, minuteInMs, this.database);
      }
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
