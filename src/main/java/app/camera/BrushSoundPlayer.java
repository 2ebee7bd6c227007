/*
 * Plays sound effects for the drawing brushes while a stroke is in progress, scaled by a switch
 * state and silent when that state is off. The constructor preloads the short asset clips into a
 * SoundPool. Callers push settings with applySettings, begin a stroke with start, end it with
 * stop, and may clear lingering streams with scheduleStopStreams. start routes glitter, blossom,
 * bubble and spray through scheduleBrushSound, which plays pool clips and repeats them on a
 * per-stroke Timer. Other styles go through a MediaPlayer whose completion listener moves the
 * state to LOOPING and re-enters playback. playState, multiLoop, timer and streamIds are shared
 * with Timer threads, partly under this object's lock.
 */
package app.camera;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.elsadex.instaxbod.WeldevikApplication;

import app.brush.model.BrushStyle;
import app.brush.model.EditSettings;
import app.brush.model.InputMode;
import weldevik.enums.SwitchState;
import app.image.WeldevikAccessService;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import weldevik.model.ModeByte;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public final class BrushSoundPlayer {
    /**
     * Held weakly so the player does not keep the Context alive; every asset lookup re-reads it
     * and yields no sound once it has been cleared.
     */
    private final java.lang.ref.WeakReference contextRef;
    private boolean active;
    /**
     * Only the spray repeat task reads this: while it is false, the repeating loop clip is
     * skipped, so setReady(false) pauses spray without stopping the stroke.
     */
    private boolean ready;
    private InputMode inputMode;
    private BrushStyle brushType;
    private boolean soundEnabled;
    /**
     * Moves from STOPPED to STARTED in start, then to LOOPING once the first clip has played or a
     * repeat task has fired. stop resets it to STOPPED, which also tells completion listeners to
     * release the player rather than replay.
     */
    private PlayState playState;
    /**
     * Set by start for the current stroke and cleared by stop; for bubble it chooses between one
     * clip per stroke and a repeating loop.
     */
    private boolean multiLoop;
    private MediaPlayer mediaPlayer;
    /**
     * Replaced on every start and set to null by stop and by non-looping bubble, so repeat tasks
     * are scheduled only while a stroke owns a live Timer.
     */
    private Timer timer;
    private SoundPool soundPool;
    private ArrayList sounds;
    /**
     * Stream ids returned by SoundPool.play, kept so stopAllStreams can halt clips still sounding;
     * written from Timer threads, so access is synchronized on this.
     */
    private ArrayList streamIds;

    public BrushSoundPlayer(java.lang.ref.WeakReference context) {
        super();
        this.contextRef = context;
        this.playState = PlayState.STOPPED;
        this.sounds = new ArrayList();
        this.streamIds = new ArrayList();
        // Initial settings stand until applySettings is called; finger input with sparkle style,
        // sound enabled.
        this.ready = true;
        this.inputMode = InputMode.FINGER;
        this.brushType = BrushStyle.SPARKLE;
        this.soundEnabled = true;
        // Runs last so the sounds list already exists. Any asset that cannot be opened throws out
        // of the constructor through sneakyThrow.
        this.loadSounds();
    }

    /**
     * Stops playback only if it is running, since stop on an idle player is not needed, then
     * resets and releases it. The field is cleared so the next play path builds a fresh
     * MediaPlayer.
     */
    private final void releaseMediaPlayer() {
        MediaPlayer mp = this.mediaPlayer;
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
        }
        this.mediaPlayer = null;
    }

    private final void stopAllStreams() {
        // The lock matches playPoolSound, so a Timer thread cannot add an id while the list is
        // being walked and cleared.
        synchronized (this) {
            Iterator iterator = this.streamIds.iterator();

            while (iterator.hasNext()) {
                int streamId = ((Number) iterator.next()).intValue();
                SoundPool pool = this.soundPool;
                if (pool != null) {
                    // Ids whose clips have already finished are passed to stop as well; the list
                    // is emptied afterwards whatever each call does.
                    pool.stop(streamId);
                }
            }

            this.streamIds.clear();
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Finger input always counts as strong. Any other input mode reads the model from the printer
     * controller when the application reports a connection and uses its decoded mode. With no
     * connection, no model or no decoded mode the result is SW_OFF, which gives zero volume and no
     * clip.
     */
    private final SwitchState getSwitchState() {
        SwitchState state = SwitchState.SW_OFF;
        if (this.inputMode == InputMode.FINGER) {
            return SwitchState.SW_ON_STRONG;
        } else {
            if (WeldevikApplication.Companion.isConnected()) {
                ModeByte modeByte = WeldevikAccessService.Companion.getInstance().getPrinterController().getModel();
                if (modeByte != null) {
                    SwitchState mapped = modeByte.decodeMode();
                    if (mapped != null) {
                        return mapped;
                    }
                }
            }

            return state;
        }
    }

    /**
     * Plays the bubble or spray end file through the MediaPlayer. The descriptor is closed only
     * after playFile has prepared and started the player from it.
     */
    private final void playEndCue() {
        try {
            AssetFileDescriptor descriptor = this.openEndSoundFd(this.getSwitchState());
            if (descriptor != null) {
                this.playFile(descriptor);
                descriptor.close();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Picks a random matching sound, or the first loop sound while looping.
    private final Integer selectSoundId(SwitchState switchState) {
        switch (this.brushType) {
            case GLITTER:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK: {
                        Collection matches = new ArrayList();
                        for (Object item : this.sounds) {
                            SoundPoolEntry entry = (SoundPoolEntry) item;
                            if (entry.getBrushType() == BrushStyle.GLITTER) {
                                matches.add(entry);
                            }
                        }
                        // With five glitter clips loaded, each call picks one of the five at
                        // random.
                        return ((SoundPoolEntry) CollectionsKt.random(matches, Random.Default)).getSoundId();
                    }
                    default:
                        return null;
                }

            case BLOSSOM:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK: {
                        Collection matches = new ArrayList();
                        for (Object item : this.sounds) {
                            SoundPoolEntry entry = (SoundPoolEntry) item;
                            if (entry.getBrushType() == BrushStyle.BLOSSOM) {
                                matches.add(entry);
                            }
                        }
                        return ((SoundPoolEntry) CollectionsKt.random(matches, Random.Default)).getSoundId();
                    }
                    default:
                        return null;
                }

            case BUBBLE:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK: {
                        // A multi-loop bubble stroke that has reached LOOPING wants the single
                        // loop clip; before that, for example on the first play in STARTED, it
                        // falls through to a random single bubble.
                        if (this.playState == PlayState.LOOPING && this.multiLoop) {
                            SoundPoolEntry found = null;
                            for (Object item : this.sounds) {
                                SoundPoolEntry entry = (SoundPoolEntry) item;
                                if (entry.getSoundType() == SoundType.MULTI_LOOP && entry.getBrushType() == BrushStyle.BUBBLE) {
                                    found = entry;
                                    break;
                                }
                            }
                            return found != null ? found.getSoundId() : null;
                        }
                        Collection matches = new ArrayList();
                        for (Object item : this.sounds) {
                            SoundPoolEntry entry = (SoundPoolEntry) item;
                            if (entry.getSoundType() == SoundType.SINGLE && entry.getBrushType() == BrushStyle.BUBBLE) {
                                matches.add(entry);
                            }
                        }
                        return ((SoundPoolEntry) CollectionsKt.random(matches, Random.Default)).getSoundId();
                    }
                    default:
                        return null;
                }

            case SPRAY:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK: {
                        // Spray has one clip per kind, so the state alone decides: STARTED gives
                        // the single burst, LOOPING gives the loop clip.
                        SoundType wanted = this.playState == PlayState.LOOPING ? SoundType.MULTI_LOOP : SoundType.SINGLE;
                        SoundPoolEntry found = null;
                        for (Object item : this.sounds) {
                            SoundPoolEntry entry = (SoundPoolEntry) item;
                            if (entry.getSoundType() == wanted && entry.getBrushType() == BrushStyle.SPRAY) {
                                found = entry;
                                break;
                            }
                        }
                        return found != null ? found.getSoundId() : null;
                    }
                    default:
                        return null;
                }

            case LIGHT:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK: {
                        // Light keeps five clips of each kind and picks one at random from the
                        // kind that matches the state.
                        SoundType wanted = this.playState == PlayState.LOOPING ? SoundType.MULTI_LOOP : SoundType.SINGLE;
                        Collection matches = new ArrayList();
                        for (Object item : this.sounds) {
                            SoundPoolEntry entry = (SoundPoolEntry) item;
                            if (entry.getSoundType() == wanted && entry.getBrushType() == BrushStyle.LIGHT) {
                                matches.add(entry);
                            }
                        }
                        return ((SoundPoolEntry) CollectionsKt.random(matches, Random.Default)).getSoundId();
                    }
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    private final void loadSounds() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most six pool streams sound at once; further play calls compete for those slots.
        this.soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(6).build();
        // i runs 1 to 5, so each numbered group gets up to five clips: blossom, glitter and bubble
        // singles plus neon loops and singles, up to 25 entries. The four spray and bubble files
        // after the loop bring the total to 29.
        for (int i = 1; i < 6; i++) {
            Integer blossom = this.loadSound("sounds/blossom/sound_blossom_s2_single_00" + i + ".wav");
            if (blossom != null) {
                this.sounds.add(new SoundPoolEntry(blossom.intValue(), SoundType.SINGLE, BrushStyle.BLOSSOM));
            }
            Integer glitter = this.loadSound("sounds/glitter/sound_glitter_s2_single_00" + i + ".wav");
            if (glitter != null) {
                this.sounds.add(new SoundPoolEntry(glitter.intValue(), SoundType.SINGLE, BrushStyle.GLITTER));
            }
            Integer bubble = this.loadSound("sounds/bubble/sound_bubble_s2_single_00" + i + ".wav");
            if (bubble != null) {
                this.sounds.add(new SoundPoolEntry(bubble.intValue(), SoundType.SINGLE, BrushStyle.BUBBLE));
            }
            Integer neonLoop = this.loadSound("sounds/neon/sound_neon_multi_loop_00" + i + ".wav");
            if (neonLoop != null) {
                this.sounds.add(new SoundPoolEntry(neonLoop.intValue(), SoundType.MULTI_LOOP, BrushStyle.LIGHT));
            }
            Integer neonSingle = this.loadSound("sounds/neon/sound_neon_single_00" + i + ".wav");
            if (neonSingle != null) {
                this.sounds.add(new SoundPoolEntry(neonSingle.intValue(), SoundType.SINGLE, BrushStyle.LIGHT));
            }
        }
        Integer spraySingle = this.loadSound("sounds/spray/sound_spray_single.wav");
        if (spraySingle != null) {
            this.sounds.add(new SoundPoolEntry(spraySingle.intValue(), SoundType.SINGLE, BrushStyle.SPRAY));
        }
        Integer sprayLoop = this.loadSound("sounds/spray/sound_spray_multi_loop.wav");
        if (sprayLoop != null) {
            this.sounds.add(new SoundPoolEntry(sprayLoop.intValue(), SoundType.MULTI_LOOP, BrushStyle.SPRAY));
        }
        Integer sprayEnd = this.loadSound("sounds/spray/sound_spray_multi_end.wav");
        if (sprayEnd != null) {
            this.sounds.add(new SoundPoolEntry(sprayEnd.intValue(), SoundType.MULTI_END, BrushStyle.SPRAY));
        }
        Integer bubbleLoop = this.loadSound("sounds/bubble/sound_bubble_s2_multi_loop.wav");
        if (bubbleLoop != null) {
            this.sounds.add(new SoundPoolEntry(bubbleLoop.intValue(), SoundType.MULTI_LOOP, BrushStyle.BUBBLE));
        }
    }

    /**
     * Returns null when the Context has been collected or there is no pool, so that clip is left
     * out of sounds. An IOException from openFd, such as a missing asset, is rethrown unchecked.
     */
    private final Integer loadSound(String path) {
        try {
            Context context = (Context) this.contextRef.get();
            Integer soundId = null;
            AssetManager assets;
            AssetFileDescriptor descriptor;
            if (context != null && (assets = context.getAssets()) != null) {
                descriptor = assets.openFd(path);
            } else {
                descriptor = null;
            }

            if (descriptor != null) {
                SoundPool pool = this.soundPool;
                if (pool != null) {
                    soundId = pool.load(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength(), 0);
                }
                // The descriptor is closed once load has been handed it, so one clip holds no open
                // asset handle.
                descriptor.close();
            }

            return soundId;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing while sound is disabled by settings. The four pool styles go to
     * scheduleBrushSound. Any other style, such as light, plays a file through the MediaPlayer,
     * starting it only when no player exists or the existing one is idle, so a file already
     * playing is not restarted.
     */
    private final void startPlayback() {
        if (!this.soundEnabled) {
            return;
        } else {
            if (this.brushType != BrushStyle.BLOSSOM && this.brushType != BrushStyle.SPRAY && this.brushType != BrushStyle.GLITTER && this.brushType != BrushStyle.BUBBLE) {
                MediaPlayer player = this.mediaPlayer;
                Unit unit;
                if (player != null) {
                    if (!player.isPlaying()) {
                        this.startMediaPlayer();
                    }

                    unit = Unit.INSTANCE;
                } else {
                    unit = null;
                }

                if (unit == null) {
                    this.startMediaPlayer();
                }

            } else {
                this.scheduleBrushSound();
            }
        }
    }

    private final void startMediaPlayer() {
        try {
            SwitchState switchState = this.getSwitchState();
            AssetFileDescriptor descriptor = this.openSoundFd(switchState);
            if (descriptor == null) {
                return;
            }

            MediaPlayer player = this.mediaPlayer;
            if (player == null) {
                (this.mediaPlayer = new MediaPlayer()).setOnCompletionListener(completed -> {
                    if (this.playState != PlayState.STOPPED) {
                        this.playState = PlayState.LOOPING;
                        if (this.brushType == BrushStyle.LIGHT) {
                            this.scheduleBrushSound();
                        } else {
                            this.startPlayback();
                        }
                    } else {
                        this.releaseMediaPlayer();
                    }
                });
            } else {
                // An existing player is reset so it can take a new data source; setDataSource on a
                // player in any other state is rejected by MediaPlayer.
                player.reset();
            }

            // Each step re-reads the field rather than keeping one reference, and skips the call
            // if the field is null at that point.
            MediaPlayer current = this.mediaPlayer;
            if (current != null) {
                current.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
            descriptor.close();

            // Volume follows the same switch state used to pick the file: 0.8 for strong, 0.5 for
            // weak.
            float volume = this.volumeFor(switchState);
            current = this.mediaPlayer;
            if (current != null) {
                current.setVolume(volume, volume);
            }

            current = this.mediaPlayer;
            if (current != null) {
                // prepare blocks the calling thread until the file is ready; start follows only
                // after it returns.
                current.prepare();
            }

            current = this.mediaPlayer;
            if (current != null) {
                current.start();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing while sound is disabled. A player that is still sounding is released and
     * replaced, so the new file cuts off the old one. An idle player is reused through
     * startFilePlayer's reset.
     */
    private final void playFile(AssetFileDescriptor file) throws IOException {
        if (!this.soundEnabled) {
            return;
        }

        MediaPlayer player = this.mediaPlayer;
        Unit unit;
        if (player != null) {
            if (player.isPlaying()) {
                this.releaseMediaPlayer();
            }

            this.startFilePlayer(file);
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }

        if (unit == null) {
            this.startFilePlayer(file);
        }
    }

    /**
     * Needs loaded sounds and a pool. The repeating branches also need the Timer made by start;
     * with no Timer only the first clip plays.
     */
    private final void scheduleBrushSound() {
        if (!this.sounds.isEmpty() && this.soundPool != null) {
            switch (this.brushType) {
                case GLITTER:
                case BLOSSOM:
                    this.playPoolSound();
                    break;
                case BUBBLE: {
                    // Multi-loop bubble: the first call plays a random single clip while still
                    // STARTED. The task then first runs 200 ms later, sets LOOPING and plays the
                    // loop clip, and repeats every 1200 ms. A later call while LOOPING returns at
                    // once so a second task is not added.
                    if (this.multiLoop) {
                        if (this.playState == PlayState.LOOPING) {
                            return;
                        }

                        this.playPoolSound();
                        Timer currentTimer = this.timer;
                        if (currentTimer != null) {
                            currentTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    synchronized (BrushSoundPlayer.this) {
                                        // A task from a Timer that has since been replaced, or
                                        // cleared by stop, finds the identity changed and exits,
                                        // so it cannot push a new stroke into LOOPING.
                                        if (BrushSoundPlayer.this.timer != currentTimer) {
                                            return;
                                        }
                                        BrushSoundPlayer.this.playState = PlayState.LOOPING;
                                    }
                                    BrushSoundPlayer.this.playPoolSound();
                                }
                            }, 200L, 1200L);
                        }
                        break;
                    }

                    // Single-shot bubble needs no repeats, so the Timer is cancelled and dropped;
                    // stop then has nothing to cancel.
                    Timer currentTimer = this.timer;
                    if (currentTimer != null) {
                        currentTimer.cancel();
                    }

                    this.timer = null;
                    this.playState = PlayState.STARTED;
                    this.playPoolSound();
                    break;
                }
                case SPRAY: {
                    // The first clip plays while still STARTED, which selects the single burst.
                    // Setting LOOPING right after makes every timed repeat pick the loop clip,
                    // first at 200 ms and then every 1000 ms, while ready stays true.
                    this.playPoolSound();
                    this.playState = PlayState.LOOPING;
                    Timer currentTimer = this.timer;
                    if (currentTimer != null) {
                        currentTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (BrushSoundPlayer.this.playState == PlayState.LOOPING && BrushSoundPlayer.this.ready) {
                                    BrushSoundPlayer.this.playPoolSound();
                                }
                            }
                        }, 200L, 1000L);
                    }
                    break;
                }
                case LIGHT: {
                    // Light reaches this branch from the MediaPlayer completion listener. LOOPING
                    // is set before the task runs, so from 0 ms and then every second each pick is
                    // a random neon loop clip.
                    this.playState = PlayState.LOOPING;
                    Timer currentTimer = this.timer;
                    if (currentTimer != null) {
                        currentTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                BrushSoundPlayer.this.playPoolSound();
                            }
                        }, 0L, 1000L);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Only bubble and spray have an end cue, and only when the switch state is not off. Every
     * other case leaves the path empty and returns null, which playEndCue treats as nothing to
     * play.
     */
    private final AssetFileDescriptor openEndSoundFd(SwitchState switchState) throws IOException {
        String path;
        switch (this.brushType) {
            case BUBBLE:
                if (switchState != SwitchState.SW_OFF) {
                    path = "sounds/bubble/sound_bubble_s2_multi_end.wav";
                    break;
                }
                path = "";
                break;
            case SPRAY:
                if (switchState != SwitchState.SW_OFF) {
                    path = "sounds/spray/sound_spray_multi_end.wav";
                    break;
                }
                path = "";
                break;
            default:
                path = "";
                break;
        }

        AssetFileDescriptor descriptor = null;
        if (!Intrinsics.areEqual(path, "")) {
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                AssetManager assets = context.getAssets();
                if (assets != null) {
                    descriptor = assets.openFd(path);
                }
            }
        }
        return descriptor;
    }

    /**
     * Mirrors selectSoundId but returns a file for the MediaPlayer; IntRange(1, 5) is inclusive,
     * so a roll of 3 names the file ending in 003.wav.
     */
    private final AssetFileDescriptor openSoundFd(SwitchState switchState) throws IOException {
        String path;
        switch (this.brushType) {
            case GLITTER:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK:
                        path = "sounds/glitter/sound_glitter_s2_single_00" + RangesKt.random(new IntRange(1, 5), Random.Default) + ".wav";
                        break;
                    default:
                        path = "";
                        break;
                }
                break;
            case BLOSSOM:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK:
                        path = "sounds/blossom/sound_blossom_s2_single_00" + RangesKt.random(new IntRange(1, 5), Random.Default) + ".wav";
                        break;
                    default:
                        path = "";
                        break;
                }
                break;
            case BUBBLE:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK:
                        // The bubble loop file is used only once a multi-loop stroke has reached
                        // LOOPING; any other bubble call gets a random single file.
                        if (this.playState == PlayState.LOOPING && this.multiLoop) {
                            path = "sounds/bubble/sound_bubble_s2_multi_loop.wav";
                        } else {
                            path = "sounds/bubble/sound_bubble_s2_single_00" + RangesKt.random(new IntRange(1, 5), Random.Default) + ".wav";
                        }
                        break;
                    default:
                        path = "";
                        break;
                }
                break;
            case SPRAY:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK:
                        if (this.playState == PlayState.LOOPING) {
                            path = "sounds/spray/sound_spray_multi_loop.wav";
                        } else {
                            path = "sounds/spray/sound_spray_single.wav";
                        }
                        break;
                    default:
                        path = "";
                        break;
                }
                break;
            case LIGHT:
                switch (switchState) {
                    case SW_ON_STRONG:
                    case SW_ON_WEAK:
                        if (this.playState == PlayState.LOOPING) {
                            path = "sounds/neon/sound_neon_multi_loop_00" + RangesKt.random(new IntRange(1, 5), Random.Default) + ".wav";
                        } else {
                            path = "sounds/neon/sound_neon_single_00" + RangesKt.random(new IntRange(1, 5), Random.Default) + ".wav";
                        }
                        break;
                    default:
                        path = "";
                        break;
                }
                break;
            default:
                path = "";
                break;
        }

        // A null result comes from an empty path, a collected Context or missing assets, and
        // startMediaPlayer returns without playing.
        AssetFileDescriptor descriptor = null;
        if (!Intrinsics.areEqual(path, "")) {
            Context context = (Context) this.contextRef.get();
            if (context != null) {
                AssetManager assets = context.getAssets();
                if (assets != null) {
                    descriptor = assets.openFd(path);
                }
            }
        }
        return descriptor;
    }

    /**
     * Unlike startMediaPlayer, this leaves volume at the player's default and always resumes
     * through startPlayback on completion. The caller owns the descriptor and closes it after this
     * returns.
     */
    private final void startFilePlayer(AssetFileDescriptor file) throws IOException {
        MediaPlayer player = this.mediaPlayer;
        if (player == null) {
            (this.mediaPlayer = new MediaPlayer()).setOnCompletionListener(completed -> {
                if (this.playState != PlayState.STOPPED) {
                    this.playState = PlayState.LOOPING;
                    this.startPlayback();
                } else {
                    this.releaseMediaPlayer();
                }
            });
        } else {
            player.reset();
        }

        MediaPlayer current = this.mediaPlayer;
        if (current != null) {
            current.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        }

        current = this.mediaPlayer;
        if (current != null) {
            current.prepare();
        }

        current = this.mediaPlayer;
        if (current != null) {
            current.start();
        }
    }

    private final void playPoolSound() {
        SwitchState switchState = this.getSwitchState();
        float volume = this.volumeFor(switchState);
        Integer soundId = this.selectSoundId(switchState);
        if (soundId != null) {
            int soundResId = soundId.intValue();
            SoundPool pool = this.soundPool;
            Integer streamId;
            if (pool != null) {
                // Loop count 0 plays the clip once at normal rate; the volume is the same on both
                // channels.
                streamId = pool.play(soundResId, volume, volume, 0, 0, 1.0F);
            } else {
                streamId = null;
            }

            if (streamId != null) {
                int id = streamId.intValue();
                synchronized (this) {
                    // Recorded under the shared lock so stopAllStreams can later silence this clip
                    // even though it was started from a Timer thread.
                    this.streamIds.add(Integer.valueOf(id));
                }
            }
        }
    }

    /**
     * SW_OFF and any other state map to 0, so nothing is heard even if a clip were chosen.
     */
    private final float volumeFor(SwitchState switchState) {
        float volume;
        switch (switchState) {
            case SW_ON_STRONG:
                volume = 0.8F;
                break;
            case SW_ON_WEAK:
                volume = 0.5F;
                break;
            default:
                volume = 0.0F;
                break;
        }
        return volume;
    }

    /**
     * The new style, input mode and enabled flag take effect on the next playback decision; a
     * stroke already running keeps any Timer task it started.
     */
    public final void applySettings(EditSettings valueSettings) {
        this.inputMode = valueSettings.getInputMode();
        this.brushType = valueSettings.getBrushStyle();
        this.soundEnabled = valueSettings.isSnap();
    }

    public final void stop() {
        // A looping multi-loop bubble stroke cuts its pool streams and then plays the end cue. The
        // cue starts before playState becomes STOPPED, so when it finishes its completion listener
        // sees STOPPED and releases the player rather than replaying.
        if (this.playState == PlayState.LOOPING && this.brushType == BrushStyle.BUBBLE && this.multiLoop) {
            this.stopAllStreams();
            this.playEndCue();
        } else if (this.brushType == BrushStyle.SPRAY || this.brushType == BrushStyle.LIGHT) {
            this.stopAllStreams();
        } else {
            MediaPlayer player = this.mediaPlayer;
            // For the remaining styles the player is stopped only if it is sounding, and for
            // bubble only once it has reached LOOPING.
            if (player != null && player.isPlaying()
                    && (this.playState == PlayState.LOOPING && this.brushType == BrushStyle.BUBBLE
                            || this.brushType != BrushStyle.BUBBLE)) {
                player.stop();
            }
        }

        // Cancelling and clearing the Timer under the lock makes a bubble task that is already
        // running see a changed Timer and skip its LOOPING update.
        synchronized (this) {
            this.playState = PlayState.STOPPED;
            this.multiLoop = false;
            Timer currentTimer = this.timer;
            if (currentTimer != null) {
                currentTimer.cancel();
            }

            this.timer = null;
        }
        // Reset so a later spray stroke repeats even if setReady(false) was set during this one.
        this.ready = true;
    }

    /**
     * value asks for multi-loop mode. A repeat start(true) during a looping bubble stroke is
     * ignored so the loop is not restarted. Otherwise the old Timer is cancelled before a fresh
     * one replaces it, so its tasks stop firing, and playback begins from STARTED.
     */
    public final void start(boolean value) {
        if (value && this.playState == PlayState.LOOPING && this.brushType == BrushStyle.BUBBLE) {
            return;
        } else {
            this.playState = PlayState.STARTED;
            this.multiLoop = value;
            Timer currentTimer = this.timer;
            if (currentTimer != null) {
                currentTimer.cancel();
            }

            this.timer = new Timer();
            this.ready = true;
            this.startPlayback();
        }
    }

    public final void setActive(boolean value) {
        this.active = value;
    }

    /**
     * Read only by the spray repeat task; false mutes the loop repeats without ending the stroke.
     */
    public final void setReady(boolean valueReady) {
        this.ready = valueReady;
    }

    public final void scheduleStopStreams() {
        // Runs half a second later on the main thread, leaving clips just started time to be heard
        // before every recorded stream is stopped.
        new Handler(Looper.getMainLooper()).postDelayed(() -> this.stopAllStreams(), 500L);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic T is inferred as an unchecked type at each call site, so callers need no throws
        // clause. The RuntimeException return type lets them write throw sneakyThrow(e) so the
        // compiler treats the path as ended; the method never actually returns.
        throw (T) thrown;
    }

    /**
     * Orders a stroke's life: STOPPED before start, STARTED for the first clip, LOOPING once
     * repeats or replays have begun.
     */
    public static enum PlayState {
        STOPPED(0),
        STARTED(1),
        LOOPING(2);

        private final int value;

        private PlayState(int value) {
            this.value = value;
        }
    }

    /**
     * Tags each loaded clip; selectSoundId chooses between SINGLE and MULTI_LOOP according to
     * playState.
     */
    public static enum SoundType {
        SINGLE(0),
        MULTI_LOOP(1),
        MULTI_END(2);

        private final int value;

        private SoundType(int value) {
            this.value = value;
        }
    }

    /**
     * Links one SoundPool id to the clip kind and brush it serves, so selection is a filter over
     * sounds.
     */
    public static final class SoundPoolEntry {
        private final int soundId;
        private final BrushSoundPlayer.SoundType soundType;
        private final BrushStyle brushType;

        public SoundPoolEntry(int soundId, BrushSoundPlayer.SoundType soundType, BrushStyle brushType) {
            super();
            this.soundId = soundId;
            this.soundType = soundType;
            this.brushType = brushType;
        }

        public final BrushStyle getBrushType() {
            return this.brushType;
        }

        public final int getSoundId() {
            return this.soundId;
        }

        public final BrushSoundPlayer.SoundType getSoundType() {
            return this.soundType;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof BrushSoundPlayer.SoundPoolEntry)) {
                return false;
            }
            BrushSoundPlayer.SoundPoolEntry entry = (BrushSoundPlayer.SoundPoolEntry) other;
            if (this.soundId != entry.soundId) {
                return false;
            }
            if (this.soundType != entry.soundType) {
                return false;
            }
            return this.brushType == entry.brushType;
        }

        @Override
        public int hashCode() {
            // Combines all three fields, as equals compares, so equal entries always hash alike.
            return (Integer.hashCode(this.soundId) * 31 + this.soundType.hashCode()) * 31 + this.brushType.hashCode();
        }

        @Override
        public String toString() {
            return "SoundPoolID(soundID=" + this.soundId + ", soundType=" + this.soundType + ", brushType=" + this.brushType + ")";
        }
    }
}
