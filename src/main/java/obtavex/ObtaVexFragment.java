/*
 * Fragment that shows a speed camera alert: an icon chosen by camera type, a type label, a
 * distance with an enlarged number, and a background colored by speed against the limit.
 * newInstance packs country, distance, type, speed and limit into arguments that onCreate reads
 * back. onCreateView binds the views, notifies the ObtaVexAlerter and fills the view, and update
 * later refreshes everything from new values. Tapping the container slides the view out and
 * removes the fragment, while the decline button stops the beeping and replaces the container's
 * content with ThanksFragment.
 */
package obtavex;

import app.resources2.ArrayResources;
import app.resources2.ColorResources;
import app.resources2.DrawableResources;
import app.resources2.IdRes;
import app.resources2.LayoutRes;
import app.resources2.ObtaVexAlerter;
import app.resources2.SlideResources;
import app.settings.AppPreferences;
import app.welrenix.SpeedCameraType2;
import common.AppStrings;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valsaren.components.units.UnitsFormatter;
import com.valsaren.components.units.ValueWithUnits;

public class ObtaVexFragment extends Fragment {

    /**
     * Default until onCreate replaces it from the arguments. Its ordinal indexes the camera-type
     * name arrays in updateView.
     */
    private SpeedCameraType2 cameraType = SpeedCameraType2.UNKNOWN;
    /**
     * Built in onCreate from the app's distance and speed unit preferences. While it is null,
     * formatDistanceUnits returns an unfilled ValueWithUnits.
     */
    private UnitsFormatter unitsFormatter;

    private TextView typeLabel;
    private TextView distanceLabel;
    private ImageView iconView;
    private View containerView;
    private View rootView;

    private int distance;
    private int speed;
    private int speedLimit;
    private String country;
    /**
     * Resource id of the color last applied, null until the first update, so updateContainerColor
     * can skip setting a background that has not changed.
     */
    private Integer containerColor;

    /**
     * Captured in onCreateView. It chooses between long and short type names and sets the
     * slide-out direction.
     */
    private int orientation;
    /**
     * Created only when null, so a retained instance keeps one alerter across view recreations.
     */
    private ObtaVexAlerter cameraMonitor;

    /**
     * onCreate reads the arguments back under these same keys, so renaming a key on one side
     * breaks the other.
     */
    public static ObtaVexFragment newInstance(String country, int distance, SpeedCameraType2 type, int speed, int speedLimit) {
        ObtaVexFragment fragment = new ObtaVexFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CAMERA_TYPE", type);
        bundle.putInt("DISTANCE", distance);
        bundle.putString("COUNTRY", country);
        bundle.putInt("SPEED", speed);
        bundle.putInt("SPEED_LIMIT", speedLimit);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateView() {
        iconView.setImageDrawable(iconView.getContext().getDrawable(getCameraIconRes(cameraType, country)));
        // Portrait uses the long names array, and landscape or any other orientation uses the
        // short one.
        String[] cameraTypes = getResources().getStringArray(orientation == Configuration.ORIENTATION_PORTRAIT ? ArrayResources.safety_camera_types_long : ArrayResources.safety_camera_types);
        // Guards against a camera type whose ordinal has no entry in the array; in that case the
        // label keeps its previous text.
        if (cameraTypes.length > cameraType.ordinal()) {
            typeLabel.setText(cameraTypes[cameraType.ordinal()]);
        }
        distanceLabel.setText(getDistanceText());
        updateContainerColor();
    }

    private void updateContainerColor() {
        Integer newColorRes = getContainerColorRes();
        // newColorRes is a boxed int and never null, so on the first call equals against a null
        // containerColor is false and the color gets applied.
        if (!newColorRes.equals(containerColor)) {
            containerColor = newColorRes;
            containerView.setBackgroundColor(ContextCompat.getColor(getActivity(), containerColor));
        }
    }

    private void dismissFragment() {
        // Skipped once detached, since getActivity then returns null.
        if (getActivity() != null) {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, for example when the animation ends after the activity stops.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private int getCameraIconRes(SpeedCameraType2 cameraType, String country) {
        // MOBILE, RED_LIGHT and RED_LIGHT_SPEED have their own icons, and every other type,
        // UNKNOWN included, gets the fixed-camera icon.
        switch (cameraType) {
            case MOBILE:
                return DrawableResources.mobile_camera;
            case RED_LIGHT:
            case RED_LIGHT_SPEED:
                return DrawableResources.red_light_camera;
            default:
                return DrawableResources.fixed_camera;
        }
    }

    /**
     * Green when a positive limit is above the speed, scarlet when the speed reaches or passes it,
     * and orange when the limit is 0 or negative. Example: limit 50 and speed 50 give scarlet;
     * limit 0 gives orange at any speed.
     */
    private int getContainerColorRes() {
        if (speedLimit > 0) {
            if (speedLimit > speed) {
                return ColorResources.green_salad;
            } else {
                return ColorResources.scarlet;
            }
        } else {
            return ColorResources.orange;
        }
    }

    /**
     * Only the numeric part is enlarged, to 2.6 times, and the unit label follows at normal size.
     * Example: the value "1.2" produces a span over characters 0 to 3 and leaves the label
     * untouched.
     */
    private Spannable getDistanceText() {
        ValueWithUnits valueWithUnits = formatDistanceUnits(distance);
        String distanceValue = valueWithUnits.getValue();
        String units = AppStrings.getDistanceUnitLabel(valueWithUnits.getUnits(), getActivity());

        Spannable spanText = new SpannableString(distanceValue + units);
        spanText.setSpan(new RelativeSizeSpan(2.6f), 0, distanceValue.length(), 0);
        return spanText;
    }

    private ValueWithUnits formatDistanceUnits(int distance) {
        ValueWithUnits result = new ValueWithUnits();
        if (unitsFormatter != null) {
            unitsFormatter.formatDistance(distance, result);
        }
        return result;
    }

    /**
     * Requires onCreateView to have run, because it touches the views and cameraMonitor.
     */
    public void update(String newCountry, int distance, SpeedCameraType2 cameraType, int speed, int speedLimit) {
        this.distance = distance;
        // A null or empty country becomes "default", like the fallback onCreate uses when the
        // argument is missing or null.
        this.country = TextUtils.isEmpty(newCountry) ? "default" : newCountry;
        this.cameraType = cameraType;
        this.speedLimit = speedLimit;
        this.speed = speed;
        updateView();
        distanceLabel.setText(getDistanceText());
        // The alerter gets each new speed, limit and distance after the view has been refreshed.
        cameraMonitor.onSpeedUpdate(speed, speedLimit, distance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fragment object, its fields and the alerter survive configuration
        // changes; only the views are recreated.
        setRetainInstance(true);
        this.country = getArguments().getString("COUNTRY", "default");
        this.distance = getArguments().getInt("DISTANCE");
        this.cameraType = (SpeedCameraType2) getArguments().get("CAMERA_TYPE");
        this.speed = getArguments().getInt("SPEED");
        this.speedLimit = getArguments().getInt("SPEED_LIMIT");
        // Unit preferences are read only once, here, so later preference changes do not reach this
        // instance.
        unitsFormatter = new UnitsFormatter(AppPreferences.getInstance().getDistanceUnits(), AppPreferences.getInstance().getSpeedUnits());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(LayoutRes.safety_camera, container, false);
        typeLabel = (TextView) rootView.findViewById(IdRes.camera_type);
        distanceLabel = (TextView) rootView.findViewById(IdRes.camera_distance);
        iconView = (ImageView) rootView.findViewById(IdRes.camera_icon);
        containerView = rootView.findViewById(IdRes.camera_container);
        // Tapping anywhere on the container dismisses the alert with the slide-out.
        containerView.setOnClickListener(v -> {
            hideWithAnimation();
        });
        // Declining silences the beeping before ThanksFragment is swapped in with slide
        // animations.
        rootView.findViewById(IdRes.decline_camera).setOnClickListener(v -> {
            cameraMonitor.stopBeeping();
            getParentFragmentManager().beginTransaction()
                    .setCustomAnimations(SlideResources.slide_open, SlideResources.slide_close)
                    .replace(IdRes.safety_camera_container, new ThanksFragment())
                    .commit();
        });
        orientation = getResources().getConfiguration().orientation;
        // Every view creation, including after rotation, fires onCameraAhead again on the one
        // alerter, which replaces its speech engine and beep loop instead of adding another.
        if (cameraMonitor == null) {
            cameraMonitor = new ObtaVexAlerter(getActivity().getApplicationContext());
        }
        cameraMonitor.onCameraAhead(cameraType, speed, speedLimit, distance);
        updateView();
        return rootView;
    }

    /**
     * Portrait slides up by the view's height and other orientations slide right by its width,
     * over 500 ms. Removal runs on both end and cancel, so an interrupted slide still dismisses
     * the fragment.
     */
    public void hideWithAnimation() {
        cameraMonitor.stopBeeping();
        String property = orientation == Configuration.ORIENTATION_PORTRAIT ? "translationY" : "translationX";
        // Example: in portrait, a view 300 px tall animates translationY from 0 to -300.
        int translateTo = orientation == Configuration.ORIENTATION_PORTRAIT ? -rootView.getHeight() : rootView.getWidth();
        Animator fadeAnim = ObjectAnimator.ofObject(rootView, property, new FloatEvaluator(), 0, translateTo).setDuration(500);
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismissFragment();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                dismissFragment();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeAnim.start();
    }
}
