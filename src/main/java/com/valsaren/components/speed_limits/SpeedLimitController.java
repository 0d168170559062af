/*
 * Picks which reported speed limit to show on a sign inside a host ViewGroup, and shows the
 * current speed beside it. Each source's latest limit is kept in a map sorted by priority. Every
 * change re-picks the first source that the warning mode allows, redraws the sign and tells the
 * optional listener. Nothing is drawn until both setContainer and setSpeedFormatter have been
 * called, and an ADAS limit expires after a fixed delay so lower sources take over.
 */
package com.valsaren.components.speed_limits;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources2.LayoutRes;
import calverel.core.IdResources;

import com.valsaren.android.dashcamsdk.internal.SpeedLimitSignType;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SpeedLimitController {
    /**
     * Delay of 20 000 ms after which the ADAS limit is removed. It is re-armed whenever ADAS
     * becomes the active limit or its value changes.
     */
    private static final int ADAS_SPEED_LIMIT_DISPLAY_TIME_MILLIS = 20_000;

    private static final SpeedLimitSignType DEFAULT_SPEED_LIMIT_TYPE = SpeedLimitSignType.EU;

    // Orders sources by priority: ADAS first, then speed cameras, then the rest by enum order.
    private static class SpeedLimitSourceComparator implements Comparator<SpeedLimitSource> {
        @Override
        public int compare(SpeedLimitSource o1, SpeedLimitSource o2) {
            // For example, ADAS against MAP gives -1, and SPEED_CAMERA against MAP gives -1.
            // Iteration therefore yields ADAS, then SPEED_CAMERA, then the rest in enum ordinal
            // order.
            if (o1 == SpeedLimitSource.ADAS && o2 != SpeedLimitSource.ADAS) {
                return -1;
            } else if (o2 == SpeedLimitSource.ADAS && o1 != SpeedLimitSource.ADAS) {
                return 1;
            } else if (o1 == SpeedLimitSource.SPEED_CAMERA && o2 != SpeedLimitSource.SPEED_CAMERA) {
                return -1;
            } else if (o2 == SpeedLimitSource.SPEED_CAMERA && o1 != SpeedLimitSource.SPEED_CAMERA) {
                return 1;
            }
            return o1.compareTo(o2);
        }
    }

    public interface Listener {
        void onActiveSpeedLimitChanged(int speedLimitKmH, SpeedLimitSource speedSource);

        void onSpeedLimitActivatedChanged(final boolean activated);
    }

    private final SpeedLimitController.Listener listener;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the controller, so the
     * ADAS reset runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Holds one entry per source with its last positive limit. Iterating it gives the priority
     * order that updateActiveSpeedLimit relies on.
     */
    private final TreeMap<SpeedLimitSource, Integer> activeSpeedLimits =
            new TreeMap<>(new SpeedLimitSourceComparator());
    private ViewGroup container;
    private final Runnable resetAdasSpeedLimitRunnable = () -> resetAdasSpeedLimit();
    private SpeedLimitSource speedLimitSource;
    private int speedLimitKmH;
    private TextView speedLimitTextView;
    private TextView speedTextView;
    private int speedKmH;
    /**
     * Shared output buffer for formatSpeed. Slot 0 is read right after each call.
     */
    private final String[] formattedSpeedWithUnit = new String[2];
    private SpeedFormatter speedFormatter;
    private SpeedLimitSignType speedLimitSignType = DEFAULT_SPEED_LIMIT_TYPE;
    private SpeedLimitWarningMode speedLimitWarningMode = SpeedLimitWarningMode.ADAS_AND_MAP;

    public SpeedLimitController() {
        this(null);
    }

    public SpeedLimitController(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null source, meaning no active limit, is never allowed. Any mode not listed here allows
     * every source.
     */
    private boolean canUseSpeedLimitSource(SpeedLimitSource source) {
        if (source == null) {
            return false;
        }
        switch (speedLimitWarningMode) {
            case DISABLED:
                return false;
            case ADAS_ONLY:
                return source == SpeedLimitSource.ADAS;
            case ADAS_AND_MAP:
                return source == SpeedLimitSource.ADAS ||
                        source == SpeedLimitSource.MAP ||
                        source == SpeedLimitSource.SPEED_CAMERA;
            default:
                return true;
        }
    }

    private void resetAdasSpeedLimit() {
        setSpeedLimit(0, SpeedLimitSource.ADAS);
    }

    /**
     * Anything other than VISIBLE counts as inactive. The container and the listener are touched
     * only on a real change.
     */
    private void setSpeedLimitActive(final boolean activated) {
        if (container != null && ((container.getVisibility() == View.VISIBLE) != activated)) {
            if (activated) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
            if (listener != null) {
                listener.onSpeedLimitActivatedChanged(activated);
            }
        }
    }

    /**
     * Does nothing when neither the value nor the source changed, so a repeated identical ADAS
     * report does not restart its timer. Removing the pending callback before posting keeps at
     * most one reset queued.
     */
    private void setSpeedLimitWithoutCheck(final int speedLimitKmH,
                                           final SpeedLimitSource speedLimitSource) {
        if (this.speedLimitKmH != speedLimitKmH || this.speedLimitSource != speedLimitSource) {
            this.speedLimitKmH = speedLimitKmH;
            this.speedLimitSource = speedLimitSource;
            updateSpeedLimitView();
            if (listener != null) {
                listener.onActiveSpeedLimitChanged(speedLimitKmH, speedLimitSource);
            }
            if (speedLimitSource == SpeedLimitSource.ADAS) {
                handler.removeCallbacks(resetAdasSpeedLimitRunnable);
                handler.postDelayed(resetAdasSpeedLimitRunnable, ADAS_SPEED_LIMIT_DISPLAY_TIME_MILLIS);
            }
        }
    }

    /**
     * Old children are removed first so that layouts do not stack. Inflating with a parent
     * attaches the layout and returns the container, so both views are looked up inside it. A
     * layout without a speed view leaves speedTextView null.
     */
    private void setUpRootView() {
        container.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        final View root =
                layoutInflater.inflate(getSpeedLimitSignLayoutId(), container);

        speedLimitTextView = root.findViewById(IdResources.view_speed_limit);
        speedTextView = root.findViewById(app.resources2.IdRes.view_speed);
        updateSpeedLimitView();
        updateSpeedView();
    }

    /**
     * For example, with ADAS 50 and MAP 70 stored, 50 is shown. Once the ADAS timer removes its
     * entry, the next pass picks MAP 70. If no source is allowed, 0 and null hide the sign.
     */
    private void updateActiveSpeedLimit() {
        for (Map.Entry<SpeedLimitSource, Integer> entry : activeSpeedLimits.entrySet()) {
            if (canUseSpeedLimitSource(entry.getKey())) {
                setSpeedLimitWithoutCheck(entry.getValue(), entry.getKey());
                return;
            }
        }
        setSpeedLimitWithoutCheck(0, null);
    }

    /**
     * The text is set before the zero check, so a limit that formats to empty or "0" hides the
     * sign while the text stays set.
     */
    private void updateSpeedLimitView() {
        if (!canUseSpeedLimitSource(speedLimitSource) || speedLimitKmH <= 0 ||
                container == null || speedFormatter == null) {
            setSpeedLimitActive(false);
            return;
        }

        speedFormatter.formatSpeed(container.getContext(), speedLimitKmH, true,
                formattedSpeedWithUnit);
        String formattedSpeed = formattedSpeedWithUnit[0];

        if (speedLimitTextView != null) {
            speedLimitTextView.setText(formattedSpeed);
        }

        if (TextUtils.isEmpty(formattedSpeed) || formattedSpeed.equals("0")) {
            setSpeedLimitActive(false);
            return;
        }
        setSpeedLimitActive(true);
    }

    /**
     * EU, and any type other than US, falls back to the EU layout. Subclasses may override this
     * method.
     */
    protected int getSpeedLimitSignLayoutId() {
        int layoutResId;
        switch (speedLimitSignType) {
            case US:
                layoutResId = LayoutRes.speed_limit_control_us;
                break;
            case EU:
            default:
                layoutResId = LayoutRes.speed_limit_control_eu;
                break;
        }
        return layoutResId;
    }

    protected SpeedLimitSignType getSpeedLimitSignType() {
        return speedLimitSignType;
    }

    /**
     * Passing null drops the view references but leaves the old container's visibility as it was.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
        if (container == null) {
            speedLimitTextView = null;
            speedTextView = null;
            return;
        }
        setUpRootView();
    }

    public void setSpeedFormatter(SpeedFormatter speedFormatter) {
        if (this.speedFormatter != speedFormatter) {
            this.speedFormatter = speedFormatter;
            updateSpeedLimitView();
            updateSpeedView();
        }
    }

    /**
     * A value of zero or below removes that source's entry, letting the next allowed source take
     * over.
     */
    public void setSpeedLimit(int speedKmH, SpeedLimitSource speedSource) {
        if (speedKmH > 0) {
            activeSpeedLimits.put(speedSource, speedKmH);
        } else {
            activeSpeedLimits.remove(speedSource);
        }
        updateActiveSpeedLimit();
    }

    /**
     * The current speed in km/h, shown in the chosen units when the sign layout has a speed view.
     */
    public void setSpeed(int speedKmH) {
        this.speedKmH = speedKmH;
        updateSpeedView();
    }

    private void updateSpeedView() {
        if (speedTextView == null || speedFormatter == null) {
            return;
        }
        speedFormatter.formatSpeed(speedTextView.getContext(), speedKmH, false, formattedSpeedWithUnit);
        speedTextView.setText(formattedSpeedWithUnit[0]);
    }

    public void setSpeedLimitSignType(SpeedLimitSignType signType) {
        if (speedLimitSignType != signType) {
            speedLimitSignType = signType;
            if (container != null) {
                setUpRootView();
            }
        }
    }

    /**
     * Re-checks only the currently selected source against the new mode. The stored limits are not
     * re-picked here.
     */
    public void setSpeedLimitWarningMode(SpeedLimitWarningMode mode) {
        if (speedLimitWarningMode != mode) {
            speedLimitWarningMode = mode;
            updateSpeedLimitView();
        }
    }

    /**
     * Bypasses the listener, and a later change in whether the limit is active can override it.
     */
    public void setVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }
}
