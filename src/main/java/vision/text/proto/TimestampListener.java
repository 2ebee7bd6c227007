/*
 * Single-method callback interface that receives a long value through onTimestamp.
 */
package vision.text.proto;

public interface TimestampListener {
  void onTimestamp(long timestamp);
}
