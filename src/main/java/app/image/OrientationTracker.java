package app.image;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;
import weldevik.model.DeviceInfo;
import weldevik.model.PowerInfo;
import kotlin.jvm.internal.Ref;
import app.bluetooth.device.WeldevikPrinter;
import events.CaptureEvent;
import events.DeviceEventBus;
import events.ZoomEvent;

/**
 * Tracks device orientation from axis data and determines zoom actions.
 * It emits callbacks through {@link OrientationListener}.
 */
public final class OrientationTracker {
    private final double thresholdA;
    private final double thresholdB;
    private final int angleThreshold;
    private final ZoomSetting zoomIn1;
    private final ZoomSetting zoomIn2;
    private final ZoomSetting zoomOut1;
    private final ZoomSetting zoomOut2;
    private final int offsetDefault;
    private final int rollLimitMax;
    private final int rollLimitMin;
    private int lastZoom;
    private OrientationListener listener;

    /**
     * Constructs the {@link OrientationTracker} with zoom configuration
     * parsed from a JSON object.
     *
     * @param jsonObject JSON containing zoom configuration for various axes
     * @throws JSONException if JSON structure is invalid
     */
    public OrientationTracker(JSONObject jsonObject) throws JSONException {
        // The roll limits and lastZoom are the only values set here that the zoom logic reads. A
        // roll x equal to ±500 is outside the open range and emits nothing.
        this.thresholdA = 824464;
        this.thresholdB = 1299600;
        this.angleThreshold = 20;
        this.offsetDefault = -256;
        this.rollLimitMax = 500;
        this.rollLimitMin = -500;
        this.lastZoom = 0;

        // All four sections are required. A missing key or a non-object value throws
        // JSONException, and no tracker is built.
        JSONObject zoomIn1JSON = jsonObject.getJSONObject("zoom_in_1");
        ZoomSetting zoomIn1Setting = new ZoomSetting(zoomIn1JSON);
        this.zoomIn1 = zoomIn1Setting;
        JSONObject zoomIn2JSON = jsonObject.getJSONObject("zoom_in_2");
        ZoomSetting zoomIn2Setting = new ZoomSetting(zoomIn2JSON);
        this.zoomIn2 = zoomIn2Setting;
        JSONObject zoomOut1JSON = jsonObject.getJSONObject("zoom_out_1");
        ZoomSetting zoomOut1Setting = new ZoomSetting(zoomOut1JSON);
        this.zoomOut1 = zoomOut1Setting;
        JSONObject zoomOut2JSON = jsonObject.getJSONObject("zoom_out_2");
        ZoomSetting zoomOut2Setting = new ZoomSetting(zoomOut2JSON);
        this.zoomOut2 = zoomOut2Setting;
    }

    /**
     * Holds configuration for zooming in zone from a JSON object.
     */
    private static final class ZoomSetting {
        private final int speed;
        private final int min;
        private final int max;

        /**
         * Parses zoom configuration from a JSONObject.
         *
         * @param jsonObject JSON from which to extract zoom parameters.
         * @throws JSONException If required keys are missing.
         */
        public ZoomSetting(JSONObject jsonObject) throws JSONException {
            // Each key is required. getInt throws JSONException when a key is missing or not
            // numeric, and it truncates fractional numbers.
            speed = jsonObject.getInt("speed");
            min = jsonObject.getInt("min");
            max = jsonObject.getInt("max");
        }

        /**
         * Get the zoom speed in this section.
         *
         * @return The zoom movement speed.
         */
        public final int getSpeed() {
            return speed;
        }

        /**
         * Get the minimum angle for this section.
         *
         * @return The minimum angle.
         */
        public final int getMinZoom() {
            return min;
        }

        /**
         * Get the maximum angle for this section.
         *
         * @return The maximum angle.
         */
        public final int getMaxZoom() {
            return max;
        }
    }

    /**
     * Pose areas derived from the axis values.
     */
    public enum PoseArea {
        AREA_UNDEFIND, AREA_PRONE2, AREA_PRONE1, AREA_UPRIGHT, AREA_SUPINE1, AREA_SUPINE2, AREA_NUM
    }

    /**
     * This always returns one of UPRIGHT, SUPINE1, SUPINE2, PRONE1 or PRONE2, never AREA_UNDEFIND
     * or AREA_NUM. The sign of z picks the side, with z = 0 counted as prone, and y then picks the
     * band. Boundaries are exclusive: y = -887 falls in the middle band and y = -512 in the outer
     * one.
     */
    private final PoseArea classifyArea(PowerInfo axisInfo) {
        PoseArea poseArea = PoseArea.AREA_UNDEFIND;
        int y = axisInfo.getVoltage();
        axisInfo.getCurrent();
        int z = axisInfo.getTemperature();
        boolean side = z < 0;
        if (side) {
            if (y < -887) {
                poseArea = PoseArea.AREA_UPRIGHT;
            } else if (y < -512) {
                poseArea = PoseArea.AREA_SUPINE1;
            } else {
                poseArea = PoseArea.AREA_SUPINE2;
            }
        } else {
            if (y < -887) {
                poseArea = PoseArea.AREA_UPRIGHT;
            } else if (y < -512) {
                poseArea = PoseArea.AREA_PRONE1;
            } else {
                poseArea = PoseArea.AREA_PRONE2;
            }

        }
        return poseArea;
    }


    /**
     * The listener is notified only for UPRIGHT (false) and SUPINE2 (true). Every other area sends
     * nothing and returns false.
     */
    private final boolean updatePosition(PowerInfo pitchInfo) {
        boolean areaMatched = true;

        WeldevikPrinter printer = WeldevikPrinter.Companion.getInstance();
        DeviceInfo info = printer.getModel();
        PoseArea area = PoseArea.AREA_UNDEFIND;
        String modelName = null;

        if (info != null) {
            modelName = info.getModelNumber();
        }

        if (StringsKt.equals(modelName, "FI023", true)) {
            area = classifyArea(pitchInfo);
        } else {
            area = classifyArea(pitchInfo);
        }

        if (area == PoseArea.AREA_UPRIGHT) {
            OrientationListener listener = this.listener;
            if (listener != null) {
                listener.onUprightChanged(false);
            }
        } else if (area == PoseArea.AREA_SUPINE2) {
            OrientationListener listener = this.listener;
            if (listener != null) {
                listener.onUprightChanged(true);
            }
        } else {
            areaMatched = false;
        }
        return areaMatched;
    }

    /**
     * Nothing is emitted when the roll x lies outside (-500, 500). Any y >= 500 sends
     * ZOOM_DEFAULT.
     */
    private final void handleZoom(PowerInfo pitchInfo) {
        int y = pitchInfo.getVoltage();
        int x = pitchInfo.getCurrent();
        int z = pitchInfo.getTemperature();
        if (y < 500) {
            if (rollLimitMin < x && rollLimitMax > x) {
                // The divisor is forced to -|y|, so the angle lies in (-90, 90). When y = 0,
                // atan(-z) is used instead of dividing by zero. For example, y = -500 and z = 500
                // give atan(-1) = -45 degrees.
                double rad = y != 0 ? Math.atan((double) z / (double) (y > 0 ? y * -1 : y)) : Math.atan((double) z * -1);
                final Ref.DoubleRef angle = new Ref.DoubleRef();
                double degrees = this.radiansToDegrees(rad);
                angle.element = degrees;
                // For positive y the angle is mirrored into the outer half-turn, so results cover
                // (-180, 180). For example, y = 300 and z = 300 give -45, which becomes -90 - 45 =
                // -135. With z = -300 the angle is 45, which becomes 135.
                if (y > 0) {
                    if (degrees > (double) 0) {
                        angle.element = 90 + (90 - degrees);
                    } else {
                        angle.element = -90 - (90 + degrees);
                    }
                }
                // Within ±32 the roll counts as level. ZOOM_DEFAULT is sent only while lastZoom is
                // also in that band. Once an out-of-band roll sets lastZoom to 35, it stays there
                // until reset(), so later level rolls keep dispatching by angle.
                if (x <= 32 && x >= -32) {
                    if (this.lastZoom >= -32 && this.lastZoom <= 32) {
                        this.lastZoom = x;
                        OrientationListener listener = this.listener;
                        if (listener != null) {
                            listener.onZoomRequested(ZoomCommand.ZOOM_DEFAULT, 0);
                        }
                    } else {
                        dispatchZoom(angle, this);
                    }
                } else {
                    // Values outside the +-32 band mark the last roll as out of range
                    this.lastZoom = 35;
                    dispatchZoom(angle, this);
                }
            }
        } else {
            OrientationListener listener = this.listener;
            if (listener != null) {
                listener.onZoomRequested(ZoomCommand.ZOOM_DEFAULT, 0);
            }
        }
    }

    /**
     * Requests a zoom command depending on where the angle lies within the configured sections.
     */
    private static final void dispatchZoom(Ref.DoubleRef angle, OrientationTracker tracker) {
        // Checks run in order and the first match wins, so the bounds should rise from zoomOut2
        // max to zoomOut1 max and fall from zoomIn2 min to zoomIn1 min. An angle equal to a bound
        // falls through to the next check. With maxima -60 and -30 and minima 60 and 30: -45 gives
        // ZOOM_IN at zoomIn1 speed, 45 gives ZOOM_OUT at zoomOut1 speed, and 0 gives ZOOM_DEFAULT.
        if (angle.element < (double) tracker.zoomOut2.getMaxZoom()) {
            OrientationListener listener = tracker.listener;
            if (listener != null) {
                listener.onZoomRequested(ZoomCommand.ZOOM_IN, tracker.zoomIn2.getSpeed());
            }
        } else if (angle.element < (double) tracker.zoomOut1.getMaxZoom()) {
            OrientationListener listener = tracker.listener;
            if (listener != null) {
                listener.onZoomRequested(ZoomCommand.ZOOM_IN, tracker.zoomIn1.getSpeed());
            }
        } else if (angle.element > (double) tracker.zoomIn2.getMinZoom()) {
            OrientationListener listener = tracker.listener;
            if (listener != null) {
                listener.onZoomRequested(ZoomCommand.ZOOM_OUT, tracker.zoomOut2.getSpeed());
            }
        } else if (angle.element > (double) tracker.zoomIn1.getMinZoom()) {
            OrientationListener listener = tracker.listener;
            if (listener != null) {
                listener.onZoomRequested(ZoomCommand.ZOOM_OUT, tracker.zoomOut1.getSpeed());
            }
        } else {
            OrientationListener listener = tracker.listener;
            if (listener != null) {
                listener.onZoomRequested(ZoomCommand.ZOOM_DEFAULT, 0);
            }
        }
    }

    private final double radiansToDegrees(double rad) {
        // atan(1) * 4 equals π, so π/4 converts to 45.
        return (180.0d * rad) / (Math.atan(1.0D) * 4.0D);
    }

    /**
     * Processes new orientation data.
     *
     * @param axisInfo Axis info including orientation and charging state
     */
    public final void onAxisChanged(PowerInfo axisInfo) {
        // onStable fires for charging samples, but processing still continues. For the same
        // sample, the position callback always comes before the zoom callback.
        if (axisInfo.isCharging()) {
            OrientationListener listener = this.listener;
            if (listener != null) {
                listener.onStable();
            }
        }

        this.updatePosition(axisInfo);
        this.handleZoom(axisInfo);
    }

    /**
     * Assigns the listener to receive callbacks for orientation and zoom events.
     *
     * @param callback The listener implementation
     */
    public final void setListener(OrientationListener callback) {
        this.listener = callback;
    }

    /**
     * Hands the printer's readings to the screens on the device bus: a flagged sample (its
     * shutter) as a CaptureEvent, tilt zoom as a ZoomEvent with its step.
     */
    public final void start() {
        setListener(new OrientationListener() {
            @Override
            public void onStable() {
                DeviceEventBus.INSTANCE.post(new CaptureEvent());
            }

            @Override
            public void onZoomRequested(ZoomCommand command, int value) {
                DeviceEventBus.INSTANCE.post(new ZoomEvent(command, value));
            }

            @Override
            public void onUprightChanged(boolean isSupine) {
            }
        });
    }

    /**
     * Resets internal state like last zoom value.
     */
    public final void reset() {
        // This puts lastZoom back in the level band, so the next level roll sends ZOOM_DEFAULT
        // instead of dispatching by angle.
        this.lastZoom = 0;
    }
}
