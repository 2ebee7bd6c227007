/*
 * Produces a blink pattern byte that a 50 ms timer recomputes from elapsed time, the chosen mode
 * and the switch state decoded from the ModeByte model. configure() stores the mode and enabled
 * flag and calls reset(), which stops the timer and clears the pattern, so start() must follow
 * before the pattern runs again. Each tick adds 50 ms and dispatches mode 1 to the fixed, 2 to the
 * strong, 3 to the normal, 4 to the mixed and 5 to the off update; other modes and a disabled
 * controller give 0. Callers read the latest byte through getPattern().
 */
package app.image;

import java.util.Timer;
import java.util.TimerTask;

import weldevik.model.ModeByte;
import weldevik.enums.SwitchState;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BlinkPatternController {
    public static final ControllerHelper helper = new ControllerHelper(null);
    /**
     * Static, so one Timer serves every instance: starting or resetting any controller cancels the
     * timer another controller started.
     */
    private static Timer timer;
    /**
     * Only stored and returned; the timer logic never reads it.
     */
    private boolean active;
    private boolean enabled = true;
    /**
     * Milliseconds since the timer started, advanced 50 per tick; every pattern method derives its
     * phase from it.
     */
    private int elapsed;
    private byte pattern;
    private ModeByte model;
    private int mode;
    /**
     * Read only by updateNormalPattern(), where it replaces the stepped sequence with a 400 ms
     * on/off cycle.
     */
    private boolean paused;

    private final void updateMixedPattern() {
        // 600 ms cycle of three 200 ms phases; e.g. elapsed 1250 gives 1250 % 600 = 50, the first
        // phase, so either on state yields -126, while 400–599 leaves value at 0.
        int i = this.elapsed % 600;
        SwitchState state = null;
        byte value = 0;
        if (i < 200) {
            ModeByte modeByte = this.model;
            if (modeByte != null) {
                state = modeByte.decodeMode();
            }
            if (state == SwitchState.SW_ON_WEAK || state == SwitchState.SW_ON_STRONG) {
                value = -126;
            }
        } else if (i < 400) {
            ModeByte modeByte2 = this.model;
            if (modeByte2 != null) {
                state = modeByte2.decodeMode();
            }
            if (state == SwitchState.SW_ON_WEAK) {
                value = -106;
            } else if (state == SwitchState.SW_ON_STRONG) {
                value = -86;
            }
        }
        this.pattern = value;
    }

    private final void updateFixedPattern() {
        ModeByte modeByte = this.model;
        SwitchState state = modeByte != null ? modeByte.decodeMode() : null;
        // No model or an off state gives 0; updateOffPattern() applies the same mapping.
        this.pattern = state == SwitchState.SW_ON_WEAK ? (byte) -126 : state == SwitchState.SW_ON_STRONG ? (byte) -86 : (byte) 0;
    }

    private final void updateOffPattern() {
        ModeByte modeByte = this.model;
        SwitchState state = modeByte != null ? modeByte.decodeMode() : null;
        this.pattern = state == SwitchState.SW_ON_WEAK ? (byte) -126 : state == SwitchState.SW_ON_STRONG ? (byte) -86 : (byte) 0;
    }

    private final void updateNormalPattern() {
        byte value;
        if (this.paused) {
            // E.g. elapsed 650 gives 650 % 400 = 250, in the off half, so the pattern is 0.
            int i = this.elapsed % 400;
            SwitchState state = null;
            if (i < 200) {
                ModeByte modeByte = this.model;
                if (modeByte != null) {
                    state = modeByte.decodeMode();
                }
                if (state == SwitchState.SW_ON_WEAK) {
                    value = -126;
                } else {
                    value = state == SwitchState.SW_ON_STRONG ? (byte) -86 : (byte) 0;
                }
            } else {
                value = 0;
            }
        } else {
            SwitchState state = null;
            ModeByte modeByte2 = this.model;
            if (modeByte2 != null) {
                state = modeByte2.decodeMode();
            }
            // With no modulo, the weak state steps through -126 below 800 ms and -106 below 1600
            // ms, then holds -86 until the timer restarts; the strong state uses 400 and 800
            // instead.
            if (state == SwitchState.SW_ON_WEAK) {
                int time = this.elapsed;
                value = -86;
                if (time < 800) {
                    value = -126;
                } else if (time < 1600) {
                    value = -106;
                }
            } else if (state == SwitchState.SW_ON_STRONG) {
                int time = this.elapsed;
                value = -86;
                if (time < 400) {
                    value = -126;
                } else if (time < 800) {
                    value = -106;
                }
            } else {
                value = 0;
            }
        }
        this.pattern = value;
    }

    private final void updateStrongPattern() {
        byte value;
        ModeByte modeByte = this.model;
        SwitchState state = modeByte != null ? modeByte.decodeMode() : null;
        if (state == SwitchState.SW_ON_WEAK) {
            // Weak state: a 150 ms cycle, -126 for the first 100 ms and 0 for the last 50.
            value = (this.elapsed % 150) >= 100 ? (byte) 0 : (byte) -126;
        } else if (state == SwitchState.SW_ON_STRONG) {
            // 900 ms cycle of stepped on/off phases
            int i = this.elapsed % 900;
            // By range of i: -126 at 0–99 and 150–249, -106 at 300–399 and 450–549, -86 at 600–699
            // and 750–849, and 0 in each 50 ms gap; since elapsed moves in steps of 50, ticks land
            // exactly on these bounds.
            value = i >= 100 ? i >= 150 ? i >= 250 ? i >= 300 ? i >= 400 ? i >= 450 ? i >= 550 ? i >= 600 ? (i < 700 || (i >= 750 && i < 850)) ? (byte) -86 : (byte) 0 : (byte) 0 : (byte) -106 : (byte) 0 : (byte) -106 : (byte) 0 : (byte) -126 : (byte) 0 : (byte) -126;
        } else {
            value = 0;
        }
        this.pattern = value;
    }

    private final void startTimer() {
        // Cancels the stored timer first, so starting twice leaves one task running, not two.
        stopTimer();
        timer = new Timer();
        // Every 50 ms advance the elapsed time and recompute the pattern for the current mode
        TimerTask task = new TimerTask() {
            @Override // java.util.TimerTask, java.lang.Runnable
            public void run() {
                BlinkPatternController blinkPatternController = BlinkPatternController.this;
                // Runs on the Timer's thread; because elapsed advances before the pattern is
                // computed, the immediate first run already uses 50.
                blinkPatternController.elapsed = blinkPatternController.elapsed + 50;
                if (BlinkPatternController.this.enabled) {
                    int mode = BlinkPatternController.this.getMode();
                    if (mode != 1) {
                        if (mode != 2) {
                            if (mode != 3) {
                                if (mode != 4) {
                                    if (mode != 5) {
                                        BlinkPatternController.this.pattern = (byte) 0;
                                    } else {
                                        BlinkPatternController.this.updateOffPattern();
                                    }
                                } else {
                                    BlinkPatternController.this.updateMixedPattern();
                                }
                            } else {
                                BlinkPatternController.this.updateNormalPattern();
                            }
                        } else {
                            BlinkPatternController.this.updateStrongPattern();
                        }
                    } else {
                        BlinkPatternController.this.updateFixedPattern();
                    }
                } else {
                    BlinkPatternController.this.pattern = (byte) 0;
                }
            }
        };
        // Elapsed restarts at 0 just before scheduling, with no initial delay and a fixed 50 ms
        // rate.
        this.elapsed = 0;
        Timer timer = BlinkPatternController.timer;
        if (timer != null) {
            timer.scheduleAtFixedRate(task, 0L, 50L);
        }
    }

    private final void stopTimer() {
        this.elapsed = 0;
        Timer timer = BlinkPatternController.timer;
        if (timer != null) {
            timer.cancel();
        }
        BlinkPatternController.timer = null;
    }

    public final int getMode() {
        return this.mode;
    }

    public final ModeByte getModel() {
        return this.model;
    }

    public final byte getPattern() {
        return this.pattern;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * i is the mode number dispatched by the timer task and z the enabled flag.
     */
    public final void configure(int i, boolean z) {
        this.mode = i;
        this.enabled = z;
        reset();
    }

    public final void reset() {
        stopTimer();
        this.pattern = (byte) 0;
        this.paused = false;
    }

    public final void setActive(boolean z) {
        this.active = z;
    }

    /**
     * Rejects null; until a model is set, every mode yields 0.
     */
    public final void setModel(ModeByte model) {
        Intrinsics.checkNotNullParameter(model, "model");
        this.model = model;
    }

    public final void setPaused(boolean z) {
        this.paused = z;
    }

    /**
     * A disabled controller never schedules the timer, so its pattern stays at the 0 left by
     * reset().
     */
    public final void start() {
        if (this.enabled) {
            startTimer();
        }
    }

    public static final class ControllerHelper {
        private ControllerHelper() {
        }

        public /* synthetic */ ControllerHelper(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
