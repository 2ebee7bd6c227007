/*
 * Creates a platform AudioFocusRequest.Builder for the given focus-gain value.
 */
package app.audio;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequests {



    public static AudioFocusRequest.Builder newBuilder(int audioFocusGain) {
        return new AudioFocusRequest.Builder(audioFocusGain);
    }





}
