package onboarding;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.onboarding.permissions.OnboardingPageFragment;
import app.resources2.DisclaimerPrefs;
import binding.TermsOfUseBinding;
import common.AppStrings;

/**
 * The terms of use. Accepting stores the acceptance, so the launch no longer routes here until the
 * app version changes, and completes the page.
 */
public class OnboardingTermsOfUsePageFragment extends OnboardingPageFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        TermsOfUseBinding binding = TermsOfUseBinding.bind(rootView);
        binding.setStrings(AppStrings.get(inflater.getContext()));
        // The texts are in place before the page is first drawn.
        binding.executePendingBindings();
        binding.commonTerms.setMovementMethod(LinkMovementMethod.getInstance());
        binding.acceptButton.setOnClickListener(v -> {
            DisclaimerPrefs.setAccepted(requireContext(), true);
            completePage();
        });
        return binding.getRoot();
    }
}
