/*
 * Shows a front-collision warning view that removes itself after two seconds or when tapped. The
 * fragment is retained across configuration changes.
 */
package app.calverel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

public class TimedDismissFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        dismissFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(app.resources2.LayoutRes.front_collision, container, false);
        view.setOnClickListener(this);

        // A tap does not cancel this delayed dismiss. dismissFragment skips the removal once the
        // fragment has no activity.
        new Handler().postDelayed(this::dismissFragment, TimeUnit.SECONDS.toMillis(2));

        return view;
    }

    public void dismissFragment() {
        if (getActivity() != null) {
            // commitAllowingStateLoss lets the removal proceed even after the activity has saved
            // its state.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
