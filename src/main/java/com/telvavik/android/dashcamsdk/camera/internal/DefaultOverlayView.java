/*
 * Renders a dashcam overlay showing date and time, coordinates, speed with a speedometer, a speed
 * limit sign, the road name and a speed camera alert, fed by a CameraDataSource it listens to.
 * Child views are looked up in onFinishInflate, so setters that touch them need inflation to have
 * finished. Data callbacks and public setters update child text and visibility, and each real
 * change clears frameDrawn. Drawing sets it again, so isFrameDrawn reports whether the latest
 * state has reached a frame. An OverlayConfiguration decides which parts show, plus the logo,
 * typeface and speed units; the nested SpeedTextFormatter produces the speed text.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import app.camera.OverlayConfiguration;

import app.welrenix.Region;
import app.welrenix.SpeedCamera;

import calverel.core.DrawableResources;
import calverel.core.IdResources;

import formatting.CoordinateFormatter;
import formatting.RegionUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.github.anastr.speedviewlib.components.Indicators.ImageIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.github.anastr.speedviewlib.Speedometer;
import com.valsaren.components.speed_limits.SpeedFormatter;
import com.valsaren.components.speed_limits.SpeedLimitController;
import com.valsaren.android.dashcamsdk.internal.SpeedLimitSignType;
import com.valsaren.components.speed_limits.SpeedLimitSource;
import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.units.ValueWithUnits;
import com.valsaren.components.util.SpeedUnit;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 * Default implementation for the camera overlay view.
 */
public class DefaultOverlayView extends FrameLayout
        implements TextWatcher, SpeedLimitController.Listener, CameraDataSource.CameraDataListener, OverlayTextView.TextChangeListener {

    /**
     * Short date with long time, static so all overlays share one formatter; it formats the reused
     * date field in onTimestamp.
     */
    private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);

    private ConstraintLayout topContainer;
    private View bottomRightContainer;
    private View currentRoadContainer;
    private Speedometer speedometer;
    private ImageView logo;
    private OverlayTextView dateTimeText;
    private OverlayTextView latitudeText;
    private OverlayTextView longitudeText;
    private TextView speedText;
    private TextView speedUnitText;
    private View speedCameraAlert;
    private SpeedLimitController speedLimitController;
    private TextView currentRoadName;
    private View fcwContainer;

    /**
     * Reused for every timestamp, so no Date is created per update.
     */
    private final Date date = new Date();
    private final Handler handler = new Handler();
    private final Runnable hideFcwRunnable = this::hideFcw;
    private SpeedTextFormatter speedFormatter;

    /**
     * Starts from the default configuration, so init and the first visibility updates have values
     * before setConfiguration is ever called.
     */
    private OverlayConfiguration configuration = OverlayConfiguration.createDefault().build();

    /**
     * Output buffer for SpeedTextFormatter: index 0 receives the number text and index 1 the unit
     * label; it is reused on every speed update.
     */
    String[] speedTexts = new String[2];

    private double speed;
    /**
     * True once a draw pass has run after the last visible change; every method that changes shown
     * content clears it, and isFrameDrawn reads it.
     */
    private boolean frameDrawn;
    private CameraDataSource dataSource;

    public DefaultOverlayView(Context context) {
        super(context);
        init();
    }

    public DefaultOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only Region.US maps to the US sign type; every other region falls back to EU.
     */
    private static SpeedLimitSignType toSpeedLimitSignType(Region region) {
        switch (region) {
            case US:
                return SpeedLimitSignType.US;
            default:
                return SpeedLimitSignType.EU;
        }
    }

    private void hideFcw() {
        setViewVisibility(fcwContainer, GONE);
    }

    private void init() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        speedFormatter = new SpeedTextFormatter(getContext());
        // The formatter takes the default configuration's units here because setConfiguration only
        // touches units when they differ from the current configuration.
        speedFormatter.setUnit(configuration.getSpeedUnits());
        speedLimitController = new SpeedLimitLayoutController(this);
    }

    private void applyTypeface() {
        speedText.setTypeface(configuration.getTypeface());
        speedUnitText.setTypeface(configuration.getTypeface());
        dateTimeText.setTypeface(configuration.getTypeface());
        latitudeText.setTypeface(configuration.getTypeface());
        longitudeText.setTypeface(configuration.getTypeface());
        currentRoadName.setTypeface(configuration.getTypeface());
    }

    private void applyConstraints() {
        final ConstraintSet constraintSet = new ConstraintSet();
        // Starts from the container's current constraints and clears both horizontal anchors of
        // date_time, so no anchor from an earlier logo state survives.
        constraintSet.clone(topContainer);
        constraintSet.clear(IdResources.date_time, ConstraintSet.START);
        constraintSet.clear(IdResources.date_time, ConstraintSet.END);
        final Drawable logoDrawable = configuration.getLogo();
        logo.setImageDrawable(logoDrawable);
        logo.setVisibility(logoDrawable != null ? View.VISIBLE : View.GONE);
        // With a logo, date_time is centred on the center guideline; without one it is anchored
        // only to the parent start, with its end left free.
        if (logoDrawable != null) {
            constraintSet.connect(IdResources.date_time, ConstraintSet.START, IdResources.center_guideline, ConstraintSet.START);
            constraintSet.connect(IdResources.date_time, ConstraintSet.END, IdResources.center_guideline, ConstraintSet.END);
        } else {
            constraintSet.connect(IdResources.date_time, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        }
        topContainer.setConstraintSet(constraintSet);
    }

    private void setViewVisibility(View view, int visibility) {
        // Only an actual change clears frameDrawn, so repeating the same visibility leaves the
        // drawn state intact.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            frameDrawn = false;
        }
    }

    private void updateCoordinatesVisibility() {
        // A coordinate line shows only when coordinates are enabled and its text is non-empty;
        // onLocationChanged(null) sets empty text, which hides both lines.
        setViewVisibility(latitudeText, configuration.isCoordinatesEnabled() && latitudeText.getTextLength() > 0 ? VISIBLE : GONE);
        setViewVisibility(longitudeText, configuration.isCoordinatesEnabled() && longitudeText.getTextLength() > 0 ? VISIBLE : GONE);
    }

    private void updateSpeedText() {
        // Rounds to the nearest whole value for both the dial and the text, e.g. 49.6 becomes 50
        // and 49.4 becomes 49.
        int speedRounded = (int) Math.round(speed);
        speedometer.setSpeedAt(speedRounded);
        // Horizontal layout; the formatter fills speedTexts with the number and the unit label.
        speedFormatter.formatSpeed(getContext(), speedRounded, false, speedTexts);
        speedText.setText(speedTexts[0]);
        speedUnitText.setText(speedTexts[1]);
    }

    private void updateDateTimeVisibility() {
        setViewVisibility(dateTimeText, configuration.isDateTimeEnabled() && dateTimeText.getTextLength() > 0 ? VISIBLE : GONE);
    }

    private void updateBottomRightVisibility() {
        setViewVisibility(bottomRightContainer, configuration.isSpeedometerEnabled() ? VISIBLE : GONE);
    }

    private void updateAllVisibility() {
        updateDateTimeVisibility();
        updateCoordinatesVisibility();
        updateBottomRightVisibility();
    }

    @Override
    public void onSpeedCamera(SpeedCamera camera) {
        setSpeedCameraAlertVisible(camera != null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing. React only when full text is set.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Registered only on speedText and speedUnitText, so any completed edit to either marks
        // the frame stale.
        frameDrawn = false;
    }

    @Override
    public void onRoadName(String roadName) {
        setCurrentRoadName(roadName);
    }

    @Override
    public void onActiveSpeedLimitChanged(int speedLimit, SpeedLimitSource source) {
        frameDrawn = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing. React only when full text is set.
    }

    @Override
    public void onRegionCode(String regionCode) {
        // The region code is mapped to a Region and then to the sign style the speed limit
        // controller uses.
        Region region = RegionUtils.regionOf(regionCode);
        speedLimitController.setSpeedLimitSignType(toSpeedLimitSignType(region));
    }

    @Override
    public void onTimestamp(long timestamp) {
        // The timestamp arrives in seconds and is scaled to milliseconds for Date, e.g. 90 becomes
        // 90000.
        date.setTime(timestamp * 1000L);
        setDateTime(dateFormat.format(date));
    }

    @Override
    public void onTextSet(String text) {
        frameDrawn = false;
    }

    @Override
    public void onSpeedLimit(int speedLimit, SpeedLimitSource source) {
        speedLimitController.setSpeedLimit(speedLimit, source);
    }

    public CameraDataSource getDataSource() {
        return dataSource;
    }

    boolean isFrameDrawn() {
        return frameDrawn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both draw hooks mark the current state as drawn; dispatchDraw sets the flag after the
        // children have drawn.
        frameDrawn = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        frameDrawn = true;
    }

    @Override
    public void invalidate() {
        // Any explicit invalidation of this view marks the frame stale until the next draw.
        super.invalidate();
        frameDrawn = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topContainer = findViewById(IdResources.top_container);
        bottomRightContainer = findViewById(IdResources.bottom_right_container);
        currentRoadContainer = findViewById(IdResources.current_road_container);
        fcwContainer = findViewById(IdResources.fcw_container);
        speedometer = findViewById(IdResources.speedometer);
        // Replaces the speedometer needle with an image indicator built from the arrow drawable.
        ImageIndicator indicator = new ImageIndicator(getContext(), AppCompatResources.getDrawable(getContext(), DrawableResources.speedo_arrow));
        speedometer.setIndicator(indicator);

        speedText = findViewById(IdResources.speed_text);
        // This view listens to the two speed TextViews and the three OverlayTextViews, so their
        // text changes clear frameDrawn.
        speedText.addTextChangedListener(this);
        speedUnitText = findViewById(IdResources.speed_unit_text);
        speedUnitText.addTextChangedListener(this);
        logo = findViewById(IdResources.logo);
        dateTimeText = findViewById(IdResources.date_time);
        dateTimeText.addListener(this);
        latitudeText = findViewById(IdResources.latitude);
        latitudeText.addListener(this);
        longitudeText = findViewById(IdResources.longitude);
        longitudeText.addListener(this);
        currentRoadName = findViewById(IdResources.current_road_name);
        speedCameraAlert = findViewById(IdResources.speed_camera_alert);

        final ViewGroup speedLimitContainer = findViewById(IdResources.speed_limit);
        // The controller gets its container and the same formatter instance, so later unit changes
        // made through setUnit reach it too.
        speedLimitController.setContainer(speedLimitContainer);
        speedLimitController.setSpeedFormatter(speedFormatter);
        // Applies the starting visibility from the default configuration and shows the initial
        // speed of zero.
        updateAllVisibility();
        updateSpeedText();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            setLatitude(CoordinateFormatter.formatLatitude(location.getLatitude()));
            setLongitude(CoordinateFormatter.formatLongitude(location.getLongitude()));
            // Location speed is in metres per second and is converted to km/h before setSpeed.
            setSpeed(SpeedUnit.METERS_PER_SECOND.toKilometersPerHour(location.getSpeed()));
        } else {
            // With no location, both coordinate texts are cleared, which hides them, and the speed
            // is reset to zero.
            setLatitude("");
            setLongitude("");
            setSpeed(0);
        }
    }

    @Override
    public void onSpeedLimitActivatedChanged(boolean active) {
        this.frameDrawn = false;
    }

    /**
     * Updates overlay configuration.
     */
    public void setConfiguration(OverlayConfiguration newConfiguration) {
        // An equal configuration is ignored, so no layout work runs and the frame is not marked
        // stale.
        if (Objects.equals(this.configuration, newConfiguration)) {
            return;
        }

        final OverlayConfiguration oldConfiguration = this.configuration;

        // Units are compared with the old configuration before it is replaced; when they differ,
        // the formatter is updated and the current speed is reformatted.
        if (oldConfiguration.getSpeedUnits() != newConfiguration.getSpeedUnits()) {
            speedFormatter.setUnit(newConfiguration.getSpeedUnits());
            updateSpeedText();
        }
        this.configuration = newConfiguration;

        // The logo, constraints, typeface and visibility are all reapplied on any change,
        // whichever field differed.
        applyConstraints();
        applyTypeface();
        updateAllVisibility();

        frameDrawn = false;
    }

    public void setCurrentRoadName(String name) {
        // Semicolons between road names become slashes, e.g. "A1;E15" shows as "A1/E15"; the
        // container hides when the name is empty.
        currentRoadName.setText(name.replace(';', '/'));
        currentRoadContainer.setVisibility(!TextUtils.isEmpty(name) ? VISIBLE : GONE);
    }

    public void setDataSource(CameraDataSource dataSource) {
        // Switching sources moves this listener from the old source to the new one; setting the
        // same source again does nothing.
        if (!Objects.equals(this.dataSource, dataSource)) {
            if (this.dataSource != null) {
                this.dataSource.removeListener(this);
            }

            this.dataSource = dataSource;
            if (this.dataSource != null) {
                this.dataSource.addListener(this);
                // Init
                final Map<SpeedLimitSource, Integer> extras = dataSource.getExtras();
                for (Map.Entry<SpeedLimitSource, Integer> extra : extras.entrySet()) {
                    onSpeedLimit(extra.getValue(), extra.getKey());
                }
                onTimestamp(this.dataSource.getTimestamp());
                onLocationChanged(dataSource.getLocation());
                onRoadName(dataSource.getRoadName());
                onSpeedCamera(dataSource.getSpeedCamera());
                onRegionCode(dataSource.getRegionCode());
            }
        }
    }

    /**
     * Updates [DateTime] text.
     * @param text date time text
     */
    public void setDateTime(String text) {
        dateTimeText.setText(text);
        updateDateTimeVisibility();
    }

    /**
     * Updates latitude text.
     * @param text coordinate text.
     */
    public void setLatitude(String text) {
        latitudeText.setText(text);
        updateCoordinatesVisibility();
    }

    /**
     * Updates longitude text.
     * @param text coordinate text.
     */
    public void setLongitude(String text) {
        longitudeText.setText(text);
        updateCoordinatesVisibility();
    }

    /**
     * Update overlay scale.
     * @param scale scale value.
     */
    public void setScale(float scale) {
        // Only the four containers are scaled, each one separately; the overlay view itself keeps
        // its size.
        topContainer.setScaleX(scale);
        topContainer.setScaleY(scale);
        bottomRightContainer.setScaleX(scale);
        bottomRightContainer.setScaleY(scale);
        currentRoadContainer.setScaleX(scale);
        currentRoadContainer.setScaleY(scale);
        fcwContainer.setScaleX(scale);
        fcwContainer.setScaleY(scale);
    }

    /**
     * Updates current speed value.
     * @param speed current speed value.
     */
    public void setSpeed(double speed) {
        // Exact double comparison, so any change, even one smaller than the rounding step,
        // reformats the text and clears frameDrawn.
        if (this.speed != speed) {
            this.speed = speed;
            updateSpeedText();
            frameDrawn = false;
        }
    }

    /**
     * Sets speed camera alert visibility.
     * @param visible is speed camera alert visible?
     */
    public void setSpeedCameraAlertVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (speedCameraAlert.getVisibility() != visibility) {
            speedCameraAlert.setVisibility(visibility);
            frameDrawn = false;
        }
    }

    /**
     * Produces the speed number in the configured unit plus a cached unit label; the label is
     * looked up again only when the unit changes.
     */
    private static final class SpeedTextFormatter implements SpeedFormatter {
        private final Context context;
        private OverlayConfiguration.SpeedUnit2 unit = OverlayConfiguration.SpeedUnit2.KILOMETERS_PER_HOUR;
        /**
         * Index passed to RegionUtils.unitLabel: 0 for km/h and 1 for mph, kept in step with unit.
         */
        private int unitIndex = 0;
        private String unitLabel = "";
        private final ValueWithUnits speedValue = new ValueWithUnits();

        SpeedTextFormatter(Context context) {
            this.context = context;
            // Sets the label for the starting km/h unit, because setUnit returns early when the
            // unit is unchanged.
            updateUnitLabel();
        }

        private void updateUnitLabel() {
            unitLabel = RegionUtils.unitLabel(context, unitIndex);
        }

        void setUnit(OverlayConfiguration.SpeedUnit2 unit) {
            if (this.unit == unit) {
                return;
            }
            this.unit = unit;
            // Any unit other than mph, including the default branch, uses index 0.
            switch (unit) {
                case MILES_PER_HOUR:
                    unitIndex = 1;
                    break;
                case KILOMETERS_PER_HOUR:
                default:
                    unitIndex = 0;
                    break;
            }

            updateUnitLabel();
        }

        @Override
        public void formatSpeed(Context context, int speedValueRaw, boolean vertical, String[] texts) {
            // The value text comes from UnitsFormatter for the stored unit, and texts[1] receives
            // the cached label.
            switch (unit) {
                case MILES_PER_HOUR:
                    UnitsFormatter.formatSpeedMilesPerHour(speedValueRaw, vertical, speedValue);
                    break;
                case KILOMETERS_PER_HOUR:
                    UnitsFormatter.formatSpeedKilometersPerHour(speedValueRaw, vertical, speedValue);
                    break;
            }

            texts[0] = speedValue.getValue();
            texts[1] = unitLabel;
        }
    }
}
