/*
 * Immutable content type, flags and usage, which builds the platform AudioAttributes on first
 * request and then caches it. equals and hashCode use only the three ints, so the cache never
 * affects comparisons. DEFAULT comes from the builder's starting values: content type 0, flags 0,
 * usage 1.
 */
package app.audio;

import android.media.AudioAttributes;

public final class PlaybackAttributes {
    public static final PlaybackAttributes DEFAULT;
    public final int contentType;

    public final int flags;
    public final int usage;

    private AudioAttributes audioAttributes;

    /**
     * Built once from the three fields; later calls return that same object.
     */
    public AudioAttributes getAudioAttributes(){
        if(this.audioAttributes == null){
            this.audioAttributes = (new AudioAttributes.Builder())
                    .setContentType(this.contentType)
                    .setFlags(this.flags)
                    .setUsage(this.usage)
                    .build();
        }

        return this.audioAttributes;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if (o != null) {
            if(PlaybackAttributes.class == o.getClass()) {
                PlaybackAttributes other = (PlaybackAttributes) o;
                return this.contentType == other.contentType && this.flags == other.flags && this.usage == other.usage;
            }
        }

        return false;
    }

    /**
     * For DEFAULT: 31 * 17 + 0 = 527, 527 * 31 + 0 = 16337, and 16337 * 31 + 1 = 506448.
     */
    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + this.contentType;
        result = 31 * result + this.flags;
        result = 31 * result + this.usage;
        return result;
    }

    private PlaybackAttributes(int contentType, int flags, int usage) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
    }

    static {
        DEFAULT = new PlaybackAttributesBuilder().build();

    }



    public static final class PlaybackAttributesBuilder {
        private int contentType;
        private int flags;
        private int usage;

        public PlaybackAttributesBuilder() {
            this.contentType = 0;
            this.flags = 0;
            this.usage = 1;
        }

        public PlaybackAttributes build() {
            return new PlaybackAttributes(this.contentType, this.flags, this.usage);
        }

    }


    }
