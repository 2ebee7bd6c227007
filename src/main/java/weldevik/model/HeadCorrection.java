/*
 * Computes corrected values for three head channels (logged as r, g, b) from a status response,
 * adjusting each raw value for the months elapsed since the printer's recorded year and month. The
 * constructor reads the raw values and the elapsed months. correctAll checks the per-channel gains
 * and finds how many months of drift each channel can take before reaching 63. It then caps the
 * applied months at the smallest of those limits and the elapsed count, and writes clamped 0..63
 * results into correctedValues. It returns -1 when a gain is out of range and 0 otherwise.
 */
package weldevik.model;

import kotlin.collections.ArraysKt;
import app.log.LogHub;
import app.response.StatusResponse;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;

public final class HeadCorrection {
   private short[] correctedValues;
   private final short[] rawValues;
   private final int[] baseCounts;
   private final double[] gains;
   private final double[] scales;
   private final double[] offsets;
   private final StatusResponse info;
   private int elapsedMonths;
   /**
    * Per-channel tables, indexed 0 to 2: the months of steeper drift, the gain, the slope per
    * month before that point, and the slope after it. The constructor assigns these shared arrays
    * by reference rather than copying them.
    */
   private static final int[] DEFAULT_COUNTS = new int[]{28, 28, 28};
   private static final double[] GAIN_TABLE = new double[]{0.046D, -0.0326D, 0.0077D};
   private static final double[] SCALE_TABLE = new double[]{0.01D, 0.0113D, 0.0123D};
   private static final double[] OFFSET_TABLE = new double[]{0.0043D, 0.0051D, 0.0054D};
   public static final HeadCorrection.Companion EMPTY = new HeadCorrection.Companion(null);

   private final void applyGain() {
      for (int channel = 0; channel < 3; ++channel) {
         // Truncates toward zero. For example, raw 62 on channel 0 gives 62 × 1.046 = 64.85, cut
         // to 64 and then clamped to 63.
         this.correctedValues[channel] = (short)((int)(this.rawValues[channel] * (1.0D + this.gains[channel])));
         this.clampChannel(channel);
      }

   }

   private final void correctChannel(int months, int channel) {
      short rawValue = this.rawValues[channel];
      if (rawValue == 0) {
         this.correctedValues[channel] = 0;
      } else {
         // linear drift up to the base count, then a slower slope for the remaining months
         double baseCount = this.baseCounts[channel];
         double scale = this.scales[channel];
         // This is the result used when months equals the base count; for example, raw 40 on
         // channel 0 with 28 months gives 40 × 1.28 = 51.2.
         double corrected = this.rawValues[channel] * (1.0D + baseCount * scale);
         // Worked example, raw 40 on channel 0: 10 months gives 40 × 1.10 = 44, then × 1.046 =
         // 46.02, stored as 46. 30 months gives 40 × (1 + 0.28 + 2 × 0.0043) = 51.54, then × 1.046
         // = 53.91, stored as 53.
         if (months < this.baseCounts[channel]) {
            corrected = this.rawValues[channel] * (1.0D + months * this.scales[channel]);
         } else if (months != this.baseCounts[channel]) {
            corrected = this.rawValues[channel] * (1.0D + this.baseCounts[channel] * this.scales[channel] + (months - this.baseCounts[channel]) * this.offsets[channel]);
         }

         // The gain is applied after the drift, and the result is cut to int before the short
         // cast, so fractions are dropped once, here.
         corrected = (int)(corrected * (1.0D + this.gains[channel]));
         this.correctedValues[channel] = (short)((int)corrected);
         this.clampChannel(channel);
      }

   }

   // number of months after which the channel would reach the maximum value 63
   private final int computeLimit(int channel) {
      short rawValue = this.rawValues[channel];
      int limit;
      if (rawValue == 0) {
         limit = Integer.MAX_VALUE;
      } else if (this.scales[channel] == 0.0D) {
         limit = Integer.MAX_VALUE;
      } else {
         limit = Integer.MAX_VALUE;
         // Solves raw × (1 + gain) × (1 + m × scale) = 63 for m on the steep segment. For example,
         // raw 40 on channel 0 gives (63 / 41.84 − 1) × 100 = 50.5, cut to 50.
         if (Math.abs(this.scales[channel]) > 1.0E-10D) {
            double inverseScale = 1.0D / this.scales[channel];
            double ratio = 63.0D / (this.rawValues[channel] * (1.0D + this.gains[channel]));
            limit = (int)(inverseScale * (ratio - 1.0D));
         }

         // A limit past the base count lies on the slower segment, so it is solved again with the
         // offset slope. The same channel then gives 0.2257 / 0.0043 + 28 = 80.5, cut to 80. With
         // an offset of 0 the value never reaches 63, so the limit is unbounded.
         if (limit > this.baseCounts[channel]) {
            if (this.offsets[channel] == 0.0D) {
               limit = Integer.MAX_VALUE;
            } else {
               double months = 1.0D / this.offsets[channel] * (63.0D / (this.rawValues[channel] * (1.0D + this.gains[channel])) - 1.0D - this.baseCounts[channel] * this.scales[channel]) + this.baseCounts[channel];
               limit = (int)months;
            }
         }
      }

      return limit;
   }

   private final void clampChannel(int channel) {
      byte max = 63;
      byte min = 0;
      if (this.correctedValues[channel] < min) {
         this.correctedValues[channel] = min;
      }

      if (this.correctedValues[channel] > max) {
         this.correctedValues[channel] = max;
      }

   }

   public final long correctAll() {
      LogHub logger = LogHub.instance;
      StringBuilder message = (new StringBuilder()).append("PrinterHeadInfo: before correction: r=");
      String hex = HexFormat.toHex(this.rawValues[0]);
      StringBuilder line = message.append(hex).append(" g=");
      hex = HexFormat.toHex(this.rawValues[1]);
      line = line.append(hex).append(" b=");
      hex = HexFormat.toHex(this.rawValues[2]);
      logger.logInfo(line.append(hex).append(" tc = ").append(this.elapsedMonths).append(")").toString());
      // The array always holds three entries by the time minOrNull reads it, so minOrNull returns
      // a value there.
      int[] limits = new int[]{0, 0, 0};
      // Any gain outside −0.2..0.2 returns -1 before anything is written, leaving correctedValues
      // as they were (all 0 on a fresh object).
      long result = this.checkGains();
      if (result != 0L) {
         return result;
      } else {
         // With no elapsed months, or a printer date later than now, only the gain is applied.
         if (this.elapsedMonths <= 0) {
            this.applyGain();
            return result;
         } else {
            for (int channel = 0; channel < 3; ++channel) {
               limits[channel] = this.computeLimit(channel);
            }

            Integer minLimit = ArraysKt.minOrNull(limits);
            // The months applied are the smallest channel limit or the elapsed months, whichever
            // is lower, floored at 0 and then used for all three channels. For example, elapsed 12
            // with limits 80, 95 and 70 gives 12. A raw value already above 63 after gain yields a
            // negative limit: raw 62 on channel 0 gives −2, which forces 0 months and the
            // gain-only path.
            int months = this.clampTotal(minLimit != null ? minLimit : 0);
            if (months <= 0) {
               this.applyGain();
               return result;
            } else {
               for (int channel = 0; channel < 3; ++channel) {
                  this.correctChannel(months, channel);
               }

               LogHub afterLogger = LogHub.instance;
               message = (new StringBuilder()).append("PrinterHeadInfo: after correction: r=");
               hex = HexFormat.toHex(this.correctedValues[0]);
               line = message.append(hex).append(" g=");
               hex = HexFormat.toHex(this.correctedValues[1]);
               line = line.append(hex).append(" b=");
               hex = HexFormat.toHex(this.correctedValues[2]);
               afterLogger.logInfo(line.append(hex).append(" _tc = ").append(months).toString());
               return result;
            }
         }
      }
   }

   private final int clampTotal(int limit) {
      if (this.elapsedMonths < limit) {
         limit = this.elapsedMonths;
      }

      byte zero = 0;
      int result = limit;
      if (limit <= zero) {
         result = zero;
      }

      return result;
   }

   private final long checkGains() {
      for (int channel = 0; channel < 3; ++channel) {
         double gain = this.gains[channel];
         if (gain < -0.2D || gain > 0.2D) {
            return -1L;
         }
      }

      return 0L;
   }

   /**
    * Returns the internal array itself, so a caller writing into it changes this object's results.
    */
   public final short[] getCorrectedValues() {
      return this.correctedValues;
   }

   public HeadCorrection(StatusResponse info) {
      super();
      Intrinsics.checkNotNullParameter(info, "info");
      this.info = info;
      this.rawValues = new short[3];
      this.correctedValues = new short[3];
      this.baseCounts = DEFAULT_COUNTS;
      this.gains = GAIN_TABLE;
      this.scales = SCALE_TABLE;
      this.offsets = OFFSET_TABLE;
      Calendar calendar = Calendar.getInstance();
      Intrinsics.checkNotNullExpressionValue(calendar, "Calendar.getInstance()");
      // Calendar fields 1 and 2 are YEAR and MONTH. MONTH is zero-based, hence the +1 on the next
      // line.
      int currentYear = calendar.get(1);
      int currentMonth = calendar.get(2) + 1;
      this.rawValues[0] = this.info.getMaxCurrent();
      this.rawValues[1] = this.info.getMinCurrent();
      this.rawValues[2] = this.info.getVoltage();
      this.elapsedMonths = 0;
      // months between the printer's year/month and the current date
      this.elapsedMonths = currentYear * 12 + currentMonth - (this.info.getIndex() * 12 + this.info.getLevel());
      LogHub logger = LogHub.instance;
      StringBuilder message = (new StringBuilder()).append("PrinterHeadInfo: printerYear=");
      int printerValue = this.info.getIndex();
      message = message.append(printerValue).append(", printerMonth=");
      printerValue = this.info.getLevel();
      message = message.append(printerValue).append(", currentYear=").append(currentYear).append(", currentMonth=").append(currentMonth).append(", elapsedMonth=");
      int elapsed = this.elapsedMonths;
      logger.logInfo(message.append(elapsed).append(")").toString());
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
