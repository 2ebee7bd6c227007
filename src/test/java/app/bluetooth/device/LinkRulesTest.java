/*
 * Checks the printer link's rules on their own: BluetoothConnection reads replies from a
 * Robolectric RFCOMM socket whose input the test feeds, and each whole reply must reach the
 * listener once, however its bytes are split over reads. CommandPacket and ResponsePacket are
 * checked for length, checksum and framing, and ErrorStatus for how status flags and bits resolve
 * to ErrorDetail. Replies are collected in a blocking queue where an empty array marks an error
 * callback, so a failure shows up as a mismatched array or a timeout rather than a hang.
 */
package app.bluetooth.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bluetooth.SppUuid;
import weldevik.enums.ErrorDetail;
import weldevik.enums.InfoType2;
import weldevik.enums.ServiceId;
import weldevik.message.CommandPacket;
import weldevik.message.ResponsePacket;
import weldevik.model.ErrorStatus;

/** The link's rules the printer jobs rest on: framing of replies, request checksum, status to error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkRulesTest {

   /** A reply that comes in two reads reaches the printer once, whole; the next one as it came. */
   @Test
   public void replySplitOverReadsArrivesWhole() throws Exception {
      BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
      BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SppUuid.getSppUuid());
      // Bytes written here come out of the socket's input stream, as if the printer had sent them.
      OutputStream fromPrinter = shadowOf(socket).getInputStreamFeeder();
      // A blocking queue lets the test wait for callbacks with a timeout.
      BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
      BluetoothConnection link = new BluetoothConnection(socket);
      link.setCallback(new ConnectionListener() {
         public void onConnected() { }
         public void onData(byte[] data) { received.add(data); }
         public void onDisconnected() { }
         // An error is queued as an empty array, so it fails the array comparison instead of going
         // unnoticed.
         public void onError(ErrorCode errorCode) { received.add(new byte[0]); }
      });
      // The payload is the info type followed by four bytes; the reply goes out as its first 6
      // bytes, a pause, then the rest.
      byte[] battery = ResponsePacket.build(ServiceId.SUPPORT_FUNCTION_INFO, ErrorDetail.OK,
            new byte[]{InfoType2.BATTERY_INFO.getValue(), 0, 80, 25, 0});
      fromPrinter.write(battery, 0, 6);
      fromPrinter.flush();
      // The pause makes the first read return only the first part.
      Thread.sleep(200);
      fromPrinter.write(battery, 6, battery.length - 6);
      fromPrinter.flush();
      // One whole reply comes out only after the second part has arrived.
      assertArrayEquals(battery, received.poll(5, TimeUnit.SECONDS));
      byte[] ack = ResponsePacket.build(ServiceId.DEVICE_SETTINGS, ErrorDetail.OK, new byte[0]);
      Thread.sleep(200);
      fromPrinter.write(ack);
      fromPrinter.flush();
      assertArrayEquals(ack, received.poll(5, TimeUnit.SECONDS));
      // Nothing more arrives, so the split reply was delivered exactly once.
      assertNull(received.poll(200, TimeUnit.MILLISECONDS));
   }

   /** Two replies of one length that come in a single read both reach the printer, one by one. */
   @Test
   public void twoRepliesInOneReadBothArrive() throws Exception {
      BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:11:22:33:44:67").createRfcommSocketToServiceRecord(SppUuid.getSppUuid());
      OutputStream fromPrinter = shadowOf(socket).getInputStreamFeeder();
      BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
      new BluetoothConnection(socket).setCallback(new ConnectionListener() {
         public void onConnected() { }
         public void onData(byte[] data) { received.add(data); }
         public void onDisconnected() { }
         public void onError(ErrorCode errorCode) { received.add(new byte[0]); }
      });
      byte[] ack = ResponsePacket.build(ServiceId.DEVICE_SETTINGS, ErrorDetail.OK, new byte[0]);
      // copyOf doubles the length with zeros and the arraycopy fills them, giving two identical
      // replies back to back in one write.
      byte[] both = java.util.Arrays.copyOf(ack, 2 * ack.length);
      System.arraycopy(ack, 0, both, ack.length, ack.length);
      fromPrinter.write(both);
      fromPrinter.flush();
      assertArrayEquals(ack, received.poll(5, TimeUnit.SECONDS));
      assertArrayEquals(ack, received.poll(5, TimeUnit.SECONDS));
   }

   /** Requests carry their length and a checksum; the printer side refuses a changed byte. */
   @Test
   public void requestLengthAndChecksum() {
      byte[] request = new CommandPacket(ServiceId.AUTO_SLEEP_SETTINGS, new byte[]{1, 0, 5}).toBytes();
      // Bytes 2 and 3 hold the whole request's length, high byte first; for example 0x00 then 0x0B
      // give 11.
      assertEquals(request.length, (request[2] & 0xFF) << 8 | (request[3] & 0xFF));
      CommandPacket read = CommandPacket.parse(request);
      assertEquals(ServiceId.AUTO_SLEEP_SETTINGS, read.getServiceId());
      assertArrayEquals(new byte[]{1, 0, 5}, read.getPayload());
      // Flipping one bit of byte 7 breaks the checksum, so parse returns null.
      request[7] ^= 4;
      assertNull(CommandPacket.parse(request));
      byte[] reply = ResponsePacket.build(ServiceId.DEVICE_SETTINGS, ErrorDetail.OK, new byte[2]);
      // A reply one byte longer than it was built no longer frames and reads as INVALID_RESPONSE.
      assertEquals(ResultCode.INVALID_RESPONSE, new ResponsePacket(java.util.Arrays.copyOf(reply, reply.length + 1)).getResult());
   }

   /** The status byte and bits of printer function info map to the errors the app shows, in order. */
   @Test
   public void statusMapsToPrinterErrors() {
      // The same no-paper status resolves to OK when resolveStatus is passed true.
      assertEquals(ErrorDetail.CAMERA_NO_PAPER_ERROR, status(0x10, 0).resolveStatus(false));
      assertEquals(ErrorDetail.OK, status(0x10, 0).resolveStatus(true));
      assertEquals(ErrorDetail.CAMERA_COVER_OPEN_ERROR, status(0x15, 1).resolveStatus(false));
      assertEquals(ErrorDetail.PRINTER_BUSY, status(0x15, 3).resolveStatus(false));
      // Power mode 0 is low power, before any other error.
      assertEquals(ErrorDetail.LOW_POWER_ERROR, status(0x00, 3).resolveStatus(false));
      // Once the error type is set to 1, the status resolves to no paper although the bits alone
      // are 4.
      ErrorStatus flagged = status(0x15, 4);
      flagged.setErrorType((byte) 1);
      assertEquals(ErrorDetail.CAMERA_NO_PAPER_ERROR, flagged.resolveStatus(false));
   }

   /**
    * Parses the flags, then the bits, into a fresh ErrorStatus; the casts keep only the low 8 bits
    * of each int.
    */
   private static ErrorStatus status(int flags, int bits) {
      ErrorStatus status = new ErrorStatus();
      status.parseFlags((byte) flags);
      status.parseBits((byte) bits);
      return status;
   }
}
