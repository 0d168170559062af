/*
 * Draws the dashcam overlay: a speedometer with speed text, date-time, coordinates, road name,
 * speed-camera and forward-collision alerts, and speed limit signs handled by a
 * SpeedLimitController. A DataSource pushes updates through the listener callbacks, which format
 * values and pass them to the public setters; setDataSource also replays the source's current
 * state. OverlayConfiguration decides which elements may show, and text-driven elements also hide
 * while their text is empty. The dirty flag turns true after a draw pass and false when tracked
 * text, speed, alert or visibility changes, so isDirty() reports whether those changes have been
 * drawn. Views are found in onFinishInflate, so the setters and callbacks need inflation to have
 * finished.
 */
package com.valsaren.android.dashcamsdk.camera.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.anastr.speedviewlib.Speedometer;
import com.github.anastr.speedviewlib.components.Indicators.ImageIndicator;
import com.valsaren.android.dashcamsdk.R;
import com.valsaren.android.dashcamsdk.camera.OverlayConfiguration;
import com.valsaren.android.dashcamsdk.internal.SpeedSignData;
import com.valsaren.android.dashcamsdk.internal.util.CoordinateFormatter;
import com.valsaren.android.dashcamsdk.internal.util.SpeedLimitUtils;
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

public class DefaultOverlayView extends FrameLayout implements TextWatcher, DataSource.DataSourceListener, SpeedLimitController.Listener {

    /**
     * Shared by all instances: short date with long time in the default locale.
     */
    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
    /**
     * Reused for each timestamp, so no new Date is allocated per update.
     */
    private final Date date = new Date();
    /**
     * Created on the constructing thread, so the hide callback runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private View topContainer;
    private View bottomRightContainer;
    private View currentRoadContainer;
    private View fcwContainer;
    @Nullable
    private DataSource dataSource;
    private Speedometer speedometer;
    private TextView speedText;
    private TextView speedUnitText;
    private TextView dateTimeText;
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView currentRoadNameText;
    private View speedCameraAlert;
    @NonNull
    private OverlayConfiguration configuration = OverlayConfiguration.builder().build();
    private SpeedTextFormatter speedFormatter;
    private SpeedLimitController speedLimitController;
    private boolean dirty;
    private double speed;
    /**
     * Kept as a single instance so showFcwAlert can cancel a pending hide with removeCallbacks.
     */
    private final Runnable hideFcwRunnable = () -> hideFcwAlert();
    String[] speedStrings = new String[2];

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

    public DefaultOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Parameter and result are the same type here; US maps to US and every other constant, EU
     * included, maps to EU.
     */
    private static SpeedLimitSignType toSignType(com.valsaren.android.dashcamsdk.internal.SpeedLimitSignType signType) {
        switch (signType) {
            case US:
                return SpeedLimitSignType.US;
            case EU:
            default:
                return SpeedLimitSignType.EU;
        }
    }
    
    /**
     * Changes visibility only when it differs and clears dirty only then, so redundant calls leave
     * the flag alone.
     */
    private void setViewVisibility(View v, int visibility) {
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
            dirty = false;
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Setters and callbacks dereference these views without null checks, so these lookups must
        // happen before any of them run.
        topContainer = findViewById(R.id.top_container);
        bottomRightContainer = findViewById(R.id.bottom_right_container);
        currentRoadContainer = findViewById(R.id.current_road_container);
        fcwContainer = findViewById(R.id.fcw_container);

        speedometer = findViewById(R.id.speedometer);
        ImageIndicator indicator = new ImageIndicator(getContext(), R.drawable.speedo_arrow);
        speedometer.setIndicator(indicator);
        speedText = findViewById(R.id.speed_text);
        // Watching the text views means each text edit clears dirty through afterTextChanged,
        // including edits made directly on the views.
        speedText.addTextChangedListener(this);
        speedUnitText = findViewById(R.id.speed_unit_text);
        speedUnitText.addTextChangedListener(this);
        dateTimeText = findViewById(R.id.date_time);
        dateTimeText.addTextChangedListener(this);
        latitudeText = findViewById(R.id.latitude);
        latitudeText.addTextChangedListener(this);
        longitudeText = findViewById(R.id.longitude);
        longitudeText.addTextChangedListener(this);
        currentRoadNameText = findViewById(R.id.current_road_name);
        speedCameraAlert = findViewById(R.id.speed_camera_alert);

        ViewGroup speedLimit = findViewById(R.id.speed_limit);
        // speedLimitController already exists here because every constructor runs init() before
        // inflation finishes.
        speedLimitController.setContainer(speedLimit);
        speedLimitController.setSpeedFormatter(speedFormatter);

        // Applies the current configuration to the views just found and shows the stored speed, 0
        // until data arrives.
        updateVisibility();
        updateSpeedText();
    }

    private void init() {
        // A hardware layer caches the overlay's rendering as a texture.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        speedFormatter = new SpeedTextFormatter(getContext());
        // With the default configuration this matches the formatter's own starting unit, so the
        // call returns without changes.
        speedFormatter.setSpeedUnit(configuration.speedUnits());
        speedLimitController = new OverlaySpeedLimitController(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only marks that a draw pass ran; the children are drawn in dispatchDraw.
        dirty = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Set after the children draw, so the flag turns true only once the whole frame is
        // rendered.
        dirty = true;
    }

    private void updateSpeedText() {
        // Rounds half up to whole units, e.g. 49.5 gives 50 and 49.4 gives 49, and the same
        // integer drives both the gauge and the text.
        int speedRounded = (int) Math.round(speed);
        speedometer.setSpeedAt(speedRounded);

        // Fills speedStrings; the unit label comes from the formatter's cached label, not from the
        // number formatting.
        speedFormatter.formatSpeed(getContext(), speedRounded, false, speedStrings);
        speedText.setText(speedStrings[0]);
        speedUnitText.setText(speedStrings[1]);
    }

    private void hideFcwAlert() {
        setViewVisibility(fcwContainer, View.GONE);
    }

    @Nullable
    public DataSource getDataSource() {
        return dataSource;
    }

    private void updateVisibility() {
        updateDateTimeVisibility();
        updateCoordinatesVisibility();
        updateBottomRightVisibility();
    }

    private void updateDateTimeVisibility() {
        // Shown only when enabled and non-empty, so an empty string hides it whatever the
        // configuration says.
        setViewVisibility(dateTimeText, configuration.showDateTime() && dateTimeText.length() > 0
                ? View.VISIBLE : View.GONE);
    }

    private void updateCoordinatesVisibility() {
        // Latitude and longitude are checked separately, so one can show while the other is empty.
        setViewVisibility(latitudeText, configuration.showCoordinates() && latitudeText.length() > 0
                ? View.VISIBLE : View.GONE);
        setViewVisibility(longitudeText, configuration.showCoordinates() && longitudeText.length() > 0
                ? View.VISIBLE : View.GONE);
    }

    private void updateBottomRightVisibility() {
        // Depends on the configuration alone, not on content.
        setViewVisibility(bottomRightContainer, configuration.showBottomRight()
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSpeedLimitAdded(int speedKmh, @NonNull SpeedLimitSource source) {
        // Forwards each source's limit, in km/h, to the controller.
        speedLimitController.setSpeedLimit(speedKmh, source);
    }

    @Override
    public void onSpeedLimitActivatedChanged(boolean activated) {
        // Only clears dirty; no view is touched here.
        dirty = false;
    }

    @Override
    public void onActiveSpeedLimitChanged(int speedLimitKmh, @NonNull SpeedLimitSource source) {
        dirty = false;
    }

    @Override
    public void onTimestamp(long utcTimestamp) {
        // The timestamp is in seconds, e.g. 90 becomes 90000 ms, and is then formatted;
        // setDateTime shows or hides the text.
        date.setTime(utcTimestamp * 1000);
        setDateTime(dateTimeFormat.format(date));
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        double speed;
        // A null location blanks both coordinates, which hides them, and resets the speed to 0.
        if (location != null) {
            setLatitude(CoordinateFormatter.formatLatitude(location.getLatitude()));
            setLongitude(CoordinateFormatter.formatLongitude(location.getLongitude()));
            // Location speed is in metres per second, e.g. 10 m/s becomes 36 km/h.
            speed = SpeedUnit.METERS_PER_SECOND.toKilometersPerHour(location.getSpeed());
        } else {
            setLatitude("");
            setLongitude("");
            speed = 0;
        }
        setSpeed(speed);
    }

    @Override
    public void onSpeedCameraAlert(@Nullable SpeedSignData signData) {
        // Only presence matters; the contents of the sign data are not displayed.
        setSpeedCameraAlertVisible(signData != null);
    }

    @Override
    public void onRoadNameChanged(@Nullable String roadName) {
        setCurrentRoadName(roadName);
    }

    @Override
    public void onSpeedLimitSignChanged(@NonNull String speedLimitSign) {
        // SpeedLimitUtils classifies the sign string, and the controller gets the matching sign
        // style.
        com.valsaren.android.dashcamsdk.internal.SpeedLimitSignType signType = SpeedLimitUtils.getSignType(speedLimitSign);
        speedLimitController.setSpeedLimitSignType(toSignType(signType));
    }

    /**
     * Package-private; true when a draw pass has completed since the last change that cleared the
     * flag.
     */
    boolean isDirty() {
        return dirty;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change to a watched text view counts as a pending change.
        dirty = false;
    }

    @Override
    public void invalidate() {
        // Any explicit invalidation also counts as a pending change.
        super.invalidate();
        dirty = false;
    }

    public void setDataSource(@Nullable DataSource dataSource) {
        // Setting the same source again, or null twice, does nothing and does not replay state.
        if (Objects.equals(this.dataSource, dataSource)) {
            return;
        }
        if (this.dataSource != null) {
            // Detaching first stops the old source from updating this view once it is replaced.
            this.dataSource.removeListener(this);
        }
        this.dataSource = dataSource;
        if (dataSource != null) {
            dataSource.addListener(this);
            // After subscribing, the source's current snapshot is replayed through the same
            // callbacks, so the overlay shows it without waiting for the next event.
            Map<SpeedLimitSource, Integer> speedLimits = dataSource.getSpeedLimits();

            for (Map.Entry<SpeedLimitSource, Integer> entry : speedLimits.entrySet()) {
                onSpeedLimitAdded(entry.getValue(), entry.getKey());
            }
            onTimestamp(dataSource.getTimestamp());
            onLocationChanged(dataSource.getLocation());
            onRoadNameChanged(dataSource.getRoadName());
            onSpeedCameraAlert(dataSource.getSpeedCameraAlert());
            onSpeedLimitSignChanged(dataSource.getSpeedLimitSign());
        }
    }

    public void setConfiguration(@NonNull OverlayConfiguration configuration) {
        // AutoValue equality makes an equal configuration a no-op even when it is a different
        // instance.
        if (Objects.equals(this.configuration, configuration)) {
            return;
        }
        // The units are compared before the field is replaced, because the old value is needed;
        // the speed text is then rebuilt with the new label.
        if (this.configuration.speedUnits() != configuration.speedUnits()) {
            speedFormatter.setSpeedUnit(configuration.speedUnits());
            updateSpeedText();
        }

        this.configuration = configuration;
        // Runs after storing, so the visibility checks read the new flags.
        updateVisibility();
        dirty = false;
    }

    /**
     * Applies one factor to both axes of the four containers, e.g. 0.5 halves each; needs
     * inflation to have finished.
     */
    public void setScale(float scale) {
        topContainer.setScaleX(scale);
        topContainer.setScaleY(scale);

        bottomRightContainer.setScaleX(scale);
        bottomRightContainer.setScaleY(scale);

        currentRoadContainer.setScaleX(scale);
        currentRoadContainer.setScaleY(scale);

        fcwContainer.setScaleX(scale);
        fcwContainer.setScaleY(scale);
    }

    public void setDateTime(String dateTime) {
        dateTimeText.setText(dateTime);
        updateDateTimeVisibility();
    }

    public void setLatitude(String latitude) {
        latitudeText.setText(latitude);
        updateCoordinatesVisibility();
    }

    public void setLongitude(String longitude) {
        longitudeText.setText(longitude);
        updateCoordinatesVisibility();
    }

    public void setCurrentRoadName(@Nullable String currentRoadName) {
        // Semicolons become slashes, e.g. "A1;E45" shows as "A1/E45", and null leaves the text
        // empty.
        currentRoadNameText.setText(currentRoadName == null ? null : currentRoadName.replace(';', '/'));
        // Hidden for both null and empty names.
        currentRoadContainer.setVisibility(TextUtils.isEmpty(currentRoadName) 
                ? View.GONE 
                : View.VISIBLE);
    }

    @Override
    public void showFcwAlert() {
        // Cancelling any pending hide first means repeated alerts extend the display, e.g. alerts
        // at 0 s and 1.5 s keep it up until 3.5 s.
        handler.removeCallbacks(hideFcwRunnable);

        setViewVisibility(fcwContainer, View.VISIBLE);
        handler.postDelayed(hideFcwRunnable, 2_000);
    }

    public void setSpeed(double speedKmh) {
        // Exact comparison; repeating a value skips reformatting and leaves dirty unchanged.
        if (this.speed == speedKmh) {
            return;
        }
        this.speed = speedKmh;
        updateSpeedText();
        dirty = false;
    }

    public void setSpeedCameraAlertVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Same change-only rule as setViewVisibility: dirty is cleared only on a real change.
        if (speedCameraAlert.getVisibility() != visibility) {
            speedCameraAlert.setVisibility(visibility);
            dirty = false;
        }
    }

    /**
     * Formats speeds for this view and for the speed limit controller, keeping a cached unit label
     * that is refreshed only when the unit changes.
     */
    private static final class SpeedTextFormatter implements SpeedFormatter {


        @NonNull
        private final Context context;
        @NonNull
        private OverlayConfiguration.SpeedUnits speedUnit = OverlayConfiguration.SpeedUnits.KILOMETERS_PER_HOUR;
        /**
         * Index passed to SpeedLimitUtils to pick the label: 0 for km/h, 1 for mph.
         */
        private int speedUnitIndex = 0;
        private String unitLabel = "";
        /**
         * A single reusable holder that UnitsFormatter fills on each call.
         */
        private final ValueWithUnits valueWithUnits = new ValueWithUnits();

        SpeedTextFormatter(@NonNull Context context) {
            this.context = context;
            updateUnitLabel();
        }

        private void updateUnitLabel() {
            unitLabel = SpeedLimitUtils.getSpeedUnitLabel(context, speedUnitIndex);
        }

        void setSpeedUnit(@NonNull OverlayConfiguration.SpeedUnits speedUnit) {
            // An unchanged unit skips the switch and the label lookup.
            if (this.speedUnit == speedUnit) {
                return;
            }
            this.speedUnit = speedUnit;
            switch (speedUnit) {
                case MILES_PER_HOUR:
                    speedUnitIndex = 1;
                    break;
                case KILOMETERS_PER_HOUR:
                default:
                    speedUnitIndex = 0;
                    break;
            }
            updateUnitLabel();
        }

        @Override
        public void formatSpeed(Context context, int speed, boolean unit, String[] result) {
            // The context argument is not used; the label was already resolved with the
            // constructor's context.
            switch (speedUnit) {
                case MILES_PER_HOUR:
                    UnitsFormatter.formatSpeedMilesPerHour(speed, unit, valueWithUnits);
                    break;
                case KILOMETERS_PER_HOUR:
                default:
                    UnitsFormatter.formatSpeedKilometersPerHour(speed, unit, valueWithUnits);
                    break;
            }
            // result needs at least two slots: index 0 gets the formatted value and index 1 the
            // cached unit label.
            result[0] = valueWithUnits.getValue();
            result[1] = unitLabel;
        }
    }

}
