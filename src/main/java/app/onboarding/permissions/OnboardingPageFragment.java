package app.onboarding.permissions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.resources2.LayoutRes;
import onboarding.OnboardingFragment;

/**
 * One page of the onboarding pager. The page index (one of the PAGE_ constants, in the order the
 * pages are shown) picks the layout it inflates; a page that needs nothing more than its pictures
 * and texts is a plain instance of this class.
 */
public class OnboardingPageFragment extends Fragment {
    public static final int PAGE_WELCOME = 0;
    public static final int PAGE_TERMS_OF_USE = 1;
    public static final int PAGE_DEVICE_PLACEMENT = 2;
    public static final int PAGE_FCW = 3;
    public static final int PAGE_RECORDING = 4;
    public static final int PAGE_SIGN_RECOGNITION = 5;
    public static final int PAGE_PERMISSIONS = 6;

    private static final String ARG_PAGE_INDEX = "page_index";

    public static Bundle createArguments(int pageIndex) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        return args;
    }

    public int getPageIndex() {
        return requireArguments().getInt(ARG_PAGE_INDEX);
    }

    static int layoutFor(int pageIndex) {
        switch (pageIndex) {
            case PAGE_WELCOME:
                return LayoutRes.fragment_onboarding_welcome;
            case PAGE_TERMS_OF_USE:
                return LayoutRes.fragment_onboarding_terms_of_use;
            case PAGE_DEVICE_PLACEMENT:
                return LayoutRes.fragment_onboarding_device_placement;
            case PAGE_FCW:
                return LayoutRes.fragment_onboarding_fcw;
            case PAGE_RECORDING:
                return LayoutRes.fragment_onboarding_recording;
            case PAGE_SIGN_RECOGNITION:
                return LayoutRes.fragment_onboarding_sign_recognition;
            case PAGE_PERMISSIONS:
                return LayoutRes.fragment_onboarding_permissions;
            default:
                throw new IllegalArgumentException("Unknown onboarding page " + pageIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutFor(getPageIndex()), container, false);
    }

    /**
     * Tells the host activity that this page is done, so that onboarding moves on.
     */
    protected void completePage() {
        Activity activity = getActivity();
        if (activity instanceof OnboardingFragment.NextListener) {
            ((OnboardingFragment.NextListener) activity).onNext();
        }
    }
}
