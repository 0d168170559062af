/*
 * Shows a lane-departure warning overlay that mirrors itself for the left or right side. It
 * removes itself after two seconds or on a tap and reports RESULT_OK to the target fragment.
 * newInstance passes the side through the arguments bundle, and onCreateView reads it back.
 */
package app.calverel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.resources2.IdRes;

import java.util.concurrent.TimeUnit;

public class LaneDepartureFragment extends Fragment {

    private boolean sideLeft;

    public static LaneDepartureFragment newInstance(boolean sideLeft) {
        LaneDepartureFragment instance = new LaneDepartureFragment();

        Bundle args = new Bundle();
        args.putBoolean("SIDE_LEFT", sideLeft);
        instance.setArguments(args);

        return instance;
    }

    private void sendResult(int result) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sideLeft = getArguments().getBoolean("SIDE_LEFT");
        View view = inflater.inflate(app.resources2.LayoutRes.lane_departure_warning, container, false);

        view.findViewById(IdRes.image_container).setOnClickListener(v -> closeFragment());
        // Returning true consumes every touch on the scroll view, so the user can't scroll it.
        view.findViewById(IdRes.scroll).setOnTouchListener((v, event) -> true);

        View warningSign = view.findViewById(IdRes.warning_sign);
        View aloneCar = view.findViewById(IdRes.alone_car);

        RelativeLayout.LayoutParams carParams = (RelativeLayout.LayoutParams) aloneCar.getLayoutParams();
        RelativeLayout.LayoutParams signParams = (RelativeLayout.LayoutParams) warningSign.getLayoutParams();

        // On the left side the car sits right of the scroll view and the sign left of it; the
        // right side is the mirror image. Each addRule with 0 clears the opposite rule, so each
        // view keeps only one horizontal anchor.
        if (sideLeft) {
            carParams.addRule(RelativeLayout.RIGHT_OF, IdRes.scroll);
            carParams.addRule(RelativeLayout.LEFT_OF, 0);
            signParams.addRule(RelativeLayout.LEFT_OF, IdRes.scroll);
            signParams.addRule(RelativeLayout.RIGHT_OF, 0);
        } else {
            carParams.addRule(RelativeLayout.LEFT_OF, IdRes.scroll);
            carParams.addRule(RelativeLayout.RIGHT_OF, 0);
            signParams.addRule(RelativeLayout.RIGHT_OF, IdRes.scroll);
            signParams.addRule(RelativeLayout.LEFT_OF, 0);
        }

        warningSign.setLayoutParams(signParams);
        aloneCar.setLayoutParams(carParams);

        // The view stays hidden until the posted code runs after layout, when the car's width is
        // known, so the unshifted car is never seen.
        view.setVisibility(View.INVISIBLE);
        view.post(() -> {
            int sideLeftCoeff = sideLeft ? -1 : 1;

            // Shifts the car by 30% of its width and tilts it 10 degrees toward the departure
            // side. For example, a 200 px car on the left side moves -60 px and rotates by -10
            // degrees.
            aloneCar.setTranslationX(sideLeftCoeff * 0.3f * aloneCar.getWidth());
            aloneCar.setRotation(aloneCar.getRotation() + sideLeftCoeff * 10);

            view.setVisibility(View.VISIBLE);
        });

        // A tap may close the overlay earlier. closeFragment does nothing once the fragment has no
        // activity.
        new Handler().postDelayed(this::closeFragment, TimeUnit.SECONDS.toMillis(2));

        return view;
    }

    public void closeFragment() {
        if (getActivity() != null) {
            sendResult(Activity.RESULT_OK);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
