/*
 * Brief acknowledgement fragment that ObtaVexFragment swaps in after the user declines an alert.
 * It slides itself out after two seconds, on its decline button, or on back press, and then
 * removes itself. While attached it registers with the host activity's
 * CameraFragment.HostCallbacks and unregisters on detach.
 */
package obtavex;

import navigation.BackPressHandler;
import app.calverel.ui.CameraFragment;
import app.resources2.IdRes;
import app.resources2.LayoutRes;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ThanksFragment extends Fragment implements BackPressHandler {

    private CameraFragment.HostCallbacks listener;

    private View thanksView;

    private int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, like the alert fragment.
        setRetainInstance(true);
    }

    @Override
    public boolean onBackPressed() {
        hideWithAnimation();
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement HostCallbacks; any other host fails at once with
        // RuntimeException.
        if (!(activity instanceof CameraFragment.HostCallbacks)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        listener = (CameraFragment.HostCallbacks) activity;
        listener.registerCallbacks(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // listener is non-null here because onAttach either set it or threw.
        listener.unregisterCallbacks(this);
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thanksView = inflater.inflate(LayoutRes.safety_camera_thanks, container, false);
        orientation = getResources().getConfiguration().orientation;
        thanksView.findViewById(IdRes.decline_camera).setOnClickListener(v -> hideWithAnimation());
        // Schedules the automatic hide 2000 ms later on a Handler bound to the current thread's
        // looper.
        new Handler().postDelayed(this::hideWithAnimation, 2000);
        return thanksView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are not consumed, so they pass on to other handlers.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Same slide-out as the alert: up by the view's height in portrait, right by its width
     * otherwise, over 500 ms, with removal on end or cancel.
     */
    public void hideWithAnimation() {
        String property = orientation == Configuration.ORIENTATION_PORTRAIT ? "translationY" : "translationX";
        int translateTo = orientation == Configuration.ORIENTATION_PORTRAIT ? -thanksView.getHeight() : thanksView.getWidth();
        Animator fadeAnim = ObjectAnimator.ofObject(thanksView, property, new FloatEvaluator(), 0, translateTo).setDuration(500);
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

    private void dismissFragment() {
        // commitAllowingStateLoss tolerates a host that has already saved its state, and nothing
        // happens once the fragment is detached.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

}
