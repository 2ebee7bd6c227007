/*
 * Wraps one fixed list of cues as a subtitle with a single event at time 0. getCues returns the
 * same list for every timestamp, and getNextEventTimeIndex reports no later event.
 */
package media.pgs;

import com.google.android.exoplayer2.text.Subtitle;

import java.util.List;

final class StaticSubtitle implements Subtitle {
    private final List cues;

    public StaticSubtitle(List cues) {
        this.cues = cues;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int index) {
        return 0L;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return -1;
    }

    @Override
    public List getCues(long timeUs) {
        return cues;
    }
}
