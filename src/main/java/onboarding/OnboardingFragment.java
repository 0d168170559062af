/*
 * Turns three argument flags into an ordered list of page ids in onCreate, then in onCreateView
 * puts a ViewPager2 over that list with page dots and a start button. The pages list is the shared
 * state: the adapter, updateStartButton and isLastStep all index into it, so it must be filled
 * before the view exists. The start button's text and visibility follow the selected page through
 * a page-change callback. The start button only calls the activity's NextListener. advance and
 * isLastStep step the pager from outside and tell when the last page is showing.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import app.onboarding.permissions.OnboardingPageFragment;
import app.onboarding.permissions.OnboardingPermissionsPageFragment;
import app.resources2.StringResources;
import app.ui.binding.OnboardingBinding;

/**
 * The onboarding pager: welcome, terms of use, then device placement, the feature pages and the
 * permissions, each group shown only when its flag is set. Pages move on only through the host's
 * NextListener (the start button or a page's own button); swiping is off so that no page is
 * skipped.
 */
public class OnboardingFragment extends Fragment {

    /**
     * The host activity: moves onboarding one step on, or ends it on the last step.
     */
    public interface NextListener {
        void onNext();
    }

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_SHOW_WELCOME = "show_welcome";
    private static final String ARG_SHOW_TERMS_OF_USE = "show_terms_of_use";
    private static final String ARG_SHOW_FEATURES = "show_features";

    /**
     * Page ids in display order: pager position n shows pages.get(n).
     */
    private final List<Integer> pages = new ArrayList<>();
    private OnboardingBinding binding;

    public static OnboardingFragment newInstance(boolean showWelcome, boolean showTermsOfUse,
            boolean showFeatures) {
        // The flags travel in arguments rather than fields, so they survive the system recreating
        // the fragment.
        OnboardingFragment fragment = new OnboardingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_WELCOME, showWelcome);
        args.putBoolean(ARG_SHOW_TERMS_OF_USE, showTermsOfUse);
        args.putBoolean(ARG_SHOW_FEATURES, showFeatures);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // getBoolean returns false for a missing key, so an absent flag skips its page.
        if (args.getBoolean(ARG_SHOW_WELCOME))
            pages.add(OnboardingPageFragment.PAGE_WELCOME);
        if (args.getBoolean(ARG_SHOW_TERMS_OF_USE))
            pages.add(OnboardingPageFragment.PAGE_TERMS_OF_USE);
        // The features flag adds five pages at once in this fixed order, ending with permissions;
        // with only showFeatures true, placement is at position 0 and permissions at 4.
        if (args.getBoolean(ARG_SHOW_FEATURES)) {
            pages.add(OnboardingPageFragment.PAGE_DEVICE_PLACEMENT);
            pages.add(OnboardingPageFragment.PAGE_FCW);
            pages.add(OnboardingPageFragment.PAGE_RECORDING);
            pages.add(OnboardingPageFragment.PAGE_SIGN_RECOGNITION);
            pages.add(OnboardingPageFragment.PAGE_PERMISSIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = OnboardingBinding.inflate(inflater, container, false);
        // Turns off swiping only; setCurrentItem in advance still moves the pager.
        binding.pager.setUserInputEnabled(false);
        // The adapter reads the pages list, so the list must already be built here.
        binding.pager.setAdapter(new PagesAdapter(this));
        // The tabs are only the page dots; they do not switch pages.
        new TabLayoutMediator(binding.pageIndicator, binding.pager,
            (tab, position) -> tab.view.setClickable(false)).attach();
        // Keeps the start button in step with whichever page becomes selected.
        binding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateStartButton(position);
            }
        });
        // The cast throws ClassCastException if the host activity does not implement NextListener.
        binding.start.setOnClickListener(v -> ((NextListener) requireActivity()).onNext());
        // Sets the button for the page shown now, without waiting for a page change.
        updateStartButton(binding.pager.getCurrentItem());
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped here; isLastStep and
        // advance would then throw NullPointerException until the view is created again.
        binding = null;
    }

    /**
     * The terms, device-placement and permissions pages finish through their own buttons; the
     * others move on with the start button.
     */
    private void updateStartButton(int position) {
        // Guards an index past the list, for example position 0 when all three flags are false and
        // the list is empty.
        if (position >= pages.size()) {
            return;
        }
        int page = pages.get(position);
        boolean ownButton = page == OnboardingPageFragment.PAGE_TERMS_OF_USE
            || page == OnboardingPageFragment.PAGE_DEVICE_PLACEMENT
            || page == OnboardingPageFragment.PAGE_PERMISSIONS;
        binding.start.setVisibility(ownButton ? View.GONE : View.VISIBLE);
        // Only the welcome page shows the start text; every other page that keeps the button shows
        // the next text.
        binding.start.setText(page == OnboardingPageFragment.PAGE_WELCOME
            ? StringResources.onboarding_start : StringResources.onboarding_permissions_next);
    }

    public boolean isLastStep() {
        // With five pages, position 4 gives true; with an empty list, 0 >= -1 is true, so an empty
        // onboarding counts as already on its last step.
        return binding.pager.getCurrentItem() >= pages.size() - 1;
    }

    public void advance() {
        // Scrolls one page on; the page-change callback then updates the start button.
        binding.pager.setCurrentItem(binding.pager.getCurrentItem() + 1);
    }

    private class PagesAdapter extends FragmentStateAdapter {
        PagesAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Maps each page id to its fragment class; ids without a class of their own get a
            // plain OnboardingPageFragment that receives its id through the arguments.
            int page = pages.get(position);
            OnboardingPageFragment fragment;
            switch (page) {
                case OnboardingPageFragment.PAGE_WELCOME:
                    fragment = new OnboardingWelcomePageFragment();
                    break;
                case OnboardingPageFragment.PAGE_TERMS_OF_USE:
                    fragment = new OnboardingTermsOfUsePageFragment();
                    break;
                case OnboardingPageFragment.PAGE_DEVICE_PLACEMENT:
                    fragment = new OnboardingDevicePlacementPageFragment();
                    break;
                case OnboardingPageFragment.PAGE_PERMISSIONS:
                    // Returns early because the permissions factory is given the id itself, so the
                    // setArguments call below is skipped.
                    return OnboardingPermissionsPageFragment.newInstance(page);
                default:
                    fragment = new OnboardingPageFragment();
                    break;
            }
            fragment.setArguments(OnboardingPageFragment.createArguments(page));
            return fragment;
        }

        @Override
        public int getItemCount() {
            // The item count is the list size, so the pager holds exactly the pages chosen in
            // onCreate.
            return pages.size();
        }
    }
}
