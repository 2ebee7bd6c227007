/*
 * A mutable holder for one contact's display name, subtitle and Sender status. The sender starts
 * as YOU, and the name and subtitle start as null until set.
 */
package app.connect;

public final class Contact {
   private String subtitle;
   private String displayName;
   private Sender sender;

   public final void setSender(Sender value) {
      this.sender = value;
   }

   public final Sender getSender() {
      return this.sender;
   }

   public final String getSubtitle() {
      return this.subtitle;
   }

   public final void setSubtitle(String value) {
      this.subtitle = value;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   public final void setDisplayName(String value) {
      this.displayName = value;
   }

   public Contact() {
      Sender defaultSender = Contact.Sender.YOU;
      this.sender = defaultSender;
   }

   /**
    * Each constant carries a numeric code, 1 through 5 in declaration order.
    */
   public static enum Sender {
      YOU(1),
      OTHER(2),
      CONNECTED(3),
      DISCONNECTED(4),
      CONNECTING(5);

      /**
       * Holds no members, and its private constructor leaves this field as its only instance.
       */
      public static final Companion Companion = new Companion();
      private final int code;

      Sender(int code) {
         this.code = code;
      }

      public static final class Companion {
         private Companion() {
         }
      }
   }
}
