package stats;

import java.util.Locale;

/**
 * Running count, minimum, maximum and mean of frame lags in milliseconds, shown by the debug
 * overlay.
 */
public class LagStats {
    private long count;
    private long sum;
    private long min;
    private long max;

    public void add(long lag) {
        if (count == 0) {
            min = lag;
            max = lag;
        } else {
            min = Math.min(min, lag);
            max = Math.max(max, lag);
        }
        count++;
        sum += lag;
    }

    public void reset() {
        count = 0;
        sum = 0;
        min = 0;
        max = 0;
    }

    @Override
    public String toString() {
        double mean = count == 0 ? 0 : (double) sum / count;
        return String.format(Locale.US, "n=%d avg=%.1f min=%d max=%d", count, mean, min, max);
    }
}
