package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.onboarding.permissions.OnboardingPageFragment;
import binding.OnboardingWelcomeBinding;
import common.AppStrings;

/**
 * The first onboarding page: the logo and a welcome that names the app. The start button of the
 * pager moves on.
 */
public class OnboardingWelcomePageFragment extends OnboardingPageFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        OnboardingWelcomeBinding binding = OnboardingWelcomeBinding.bind(rootView);
        binding.setViewModel(AppStrings.observableState(inflater.getContext()));
        // The texts are in place before the page is first drawn.
        binding.executePendingBindings();
        return binding.getRoot();
    }
}
