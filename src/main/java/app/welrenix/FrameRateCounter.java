/*
 * Measures frames per second from frame timestamps in nanoseconds and tells registered listeners
 * when a newly computed rate differs from the last one. The rate is recalculated once per 30
 * counted frames, and timing then restarts from that frame.
 */
package app.welrenix;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FrameRateCounter {

    private long startTimeNanos;
    private long frameCount;
    private double rate;

    /**
     * A set, so adding the same listener twice registers it only once.
     */
    private Set listeners = new HashSet<RateListener>();

    private final String name;

    public interface RateListener {
        void onRateChanged(double rate);
    }

    public FrameRateCounter(String name) {
        this.name = name;
    }

    private void notifyListeners() {
        for (Iterator i = listeners.iterator(); i.hasNext(); ) {
            RateListener listener = (RateListener) i.next();
            listener.onRateChanged(this.rate);
        }
    }

    public void addListener(RateListener listener) {
        listeners.add(listener);
    }
    public void tick() {
        onFrame(System.nanoTime());
    }
    public void onFrame(long timeNanos) {
        // A zero start time means timing has not begun, so the first frame only records its
        // timestamp and is not counted.
        if (startTimeNanos == 0) {
            startTimeNanos = timeNanos;
            return;
        }
        long count = frameCount + 1;
        this.frameCount = count;
        // Recompute the rate (frames per second) every 30 frames
        if (count >= 30) {
            double prev = rate;
            // For example, 30 frames over 500,000,000 ns gives 30 × 1,000,000,000 / 500,000,000 =
            // 60.0 frames per second.
            double rate = (double) (frameCount * 1000 * 1000000L) / (timeNanos - startTimeNanos);
            this.rate = rate;
            frameCount = 0;
            startTimeNanos = timeNanos;
            // Listeners hear only real changes; an identical recomputed rate stays silent.
            if (rate != prev) {
                notifyListeners();
            }
        }
    }
    public void removeListener(RateListener listener) {
        listeners.remove(listener);
    }

    /**
     * After a reset, the next onFrame starts timing again without counting a frame.
     */
    public void reset() {
        startTimeNanos = 0;
        frameCount = 0;
        rate = 0.0;
    }
}
