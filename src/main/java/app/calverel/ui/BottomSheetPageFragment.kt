/*
 * Shows a bottom-sheet page that cross-fades between a collapsed text and an expanded area holding
 * a child fragment built from a class passed in its arguments. newInstance2 stores the text and
 * class, and onViewCreated reads them back, applies the alpha for the current state and adds the
 * child. Callers pass drag offsets to onSlideOffsetChanged and settled states to setExpandedState,
 * which only touch views while the binding exists.
 */
package app.calverel.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import log.AppLog
import app.resources2.IdRes
import app.ui.binding.BottomSheetPageBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.PI
import kotlin.math.cos

/**
 * Fragment placed inside a BottomSheet page.
 * Displays a text (collapsed) and the page content (expanded).
 */
class BottomSheetPageFragment : Fragment() {

    private var _binding: BottomSheetPageBinding? = null
    /**
     * Starts collapsed, so a new view shows the collapsed text and hides the expanded area until
     * another state is reported.
     */
    private var expandedState = BottomSheetBehavior.STATE_COLLAPSED

    private val binding: BottomSheetPageBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = BottomSheetPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the null checks in onSlideOffsetChanged and updateAlpha skip calls
        // arriving after the view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.collapsedText.text = arguments?.getString("collapsed_text")
        updateAlpha()
        try {
            @Suppress("UNCHECKED_CAST")
            val fragmentClass = arguments?.getSerializable("expanded_fragment_class") as Class<Fragment>
            // Needs a public no-argument constructor; a missing or null class fails the cast, and
            // any such exception is only logged, leaving just the collapsed text.
            val expandedFragment = fragmentClass.newInstance()
            childFragmentManager.beginTransaction()
                .add(IdRes.expanded_container, expandedFragment)
                .commit()
        } catch (e: Exception) {
            AppLog.error("BottomSheetPageFragment", "Failed to instantiate bottom sheet fragment", e)
        }
    }

    /**
     * Called when the bottom sheet slide offset changes.
     */
    fun onSlideOffsetChanged(slideOffset: Float) {
        // Negative offsets are ignored, so fading only follows the range between collapsed and
        // expanded.
        if (slideOffset >= 0 && _binding != null) {
            // With offset 0.25, cos(0.25π) ≈ 0.71 sets the collapsed alpha to 0.71 and the
            // expanded alpha to about 0.29.
            val alpha = fadeCurve(slideOffset)
            binding.collapsedContainer.alpha = alpha
            binding.expandedContainer.alpha = 1 - alpha
        }
    }

    /**
     * Called when the bottom sheet state changes.
     */
    fun setExpandedState(expandedState: Int) {
        this.expandedState = expandedState
        updateAlpha()
    }

    private fun updateAlpha() {
        if (_binding == null) {
            return
        }
        // Other states, such as dragging or settling, keep whatever alphas onSlideOffsetChanged
        // last set.
        when (expandedState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                binding.expandedContainer.alpha = 1f
                binding.collapsedContainer.alpha = 0f
            }

            BottomSheetBehavior.STATE_COLLAPSED -> {
                binding.expandedContainer.alpha = 0f
                binding.collapsedContainer.alpha = 1f
            }

            else -> {}
        }
    }

    companion object {
        /**
         * Maps the slide offset to the alpha of the collapsed container.
         */
        fun fadeCurve(slideOffset: Float): Float {
            return cos(slideOffset * PI).toFloat()
        }

        fun newInstance2(
            collapsedText: String,
            fragmentClass: Class<*>
        ): BottomSheetPageFragment {
            val args = Bundle()
            args.putString("collapsed_text", collapsedText)
            args.putSerializable("expanded_fragment_class", fragmentClass)
            val fragment = BottomSheetPageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
