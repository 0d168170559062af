package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.onboarding.permissions.OnboardingPageFragment;
import app.ui.binding.OnboardingDevicePlacementBinding;
import common.AppStrings;

/**
 * How to mount the phone; its OK button completes the page.
 */
public class OnboardingDevicePlacementPageFragment extends OnboardingPageFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        OnboardingDevicePlacementBinding binding = OnboardingDevicePlacementBinding.bind(rootView);
        binding.setViewModel(AppStrings.observableState(inflater.getContext()));
        // The texts are in place before the page is first drawn.
        binding.executePendingBindings();
        binding.buttonOk.setOnClickListener(v -> completePage());
        return binding.getRoot();
    }
}
