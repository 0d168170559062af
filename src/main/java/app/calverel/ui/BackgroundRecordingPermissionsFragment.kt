package app.calverel.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.resources2.LayoutRes
import app.resources2.RecordingMode
import app.resources2.StringResources
import app.settings.AppPreferences
import app.ui.binding.BackgroundRecordingPermissionsBinding
import utils.Permissions
import common.AppStrings
import kotlinx.coroutines.launch

/**
 * Fragment to manage background recording permissions.
 * This fragment provides UI controls for:
 * - Enabling background recording permission
 * - Setting the desired background operation mode
 */
class BackgroundRecordingPermissionsFragment : Fragment(LayoutRes.fragment_background_recording_permissions) {
    
    /**
     * Registered as a property so the launcher exists before the fragment is created, which
     * registerForActivityResult requires. The result is ignored because the RESUMED loop in init
     * re-reads the permission state when the user returns.
     */
    private val backgroundPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The result is not used; the state is refreshed when the fragment resumes
    }
    
    private var _binding: BackgroundRecordingPermissionsBinding? = null

    /**
     * Valid only after onCreateView has bound the view; reading it earlier throws.
     */
    private val binding: BackgroundRecordingPermissionsBinding
        get() = _binding!!
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the view first
        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null
        
        // Now it's safe to initialize binding with the inflated view
        _binding = BackgroundRecordingPermissionsBinding.bind(rootView)
        
        binding.setViewModel(AppStrings.observableState(inflater.context))
        
        // Configure disable button
        binding.buttonDisable.setOnClickListener(::onPauseAllClick)
        
        // Below Android 11 (API 30) a separate guide text is shown, and it takes no app name
        // argument.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            binding.textUserGuide.text = 
                getString(StringResources.onboarding_background_recording_user_guide_before_android_11)
        } else {
            binding.textUserGuide.text = 
                getString(StringResources.onboarding_background_recording_user_guide, getString(StringResources.app_name))
        }
        
        // Initialize background button and switch states
        updateSwitchState()
        updateButtons()
        
        return binding.root
    }
    
    /**
     * Handle click on the disable button.
     * Pauses all background operation and closes this page.
     */
    private fun onPauseAllClick(view: View) {
        AppPreferences.getInstance().backgroundMode = RecordingMode.PAUSE_ALL
        dismissSelf()
    }

    private fun requestBackgroundPermission() {
        activity?.let { activity ->
            backgroundPermissionLauncher.launch(
                Permissions.backgroundPermissionIntent(activity)
            )
        }
    }
    
    private fun updateSwitchState() {
        activity?.let { activity ->
            val hasBackgroundPermission = Permissions.canDrawOverlays(activity)
            binding.checkboxDrawOverOtherApps.isChecked = hasBackgroundPermission
        }
    }
    
    private fun updateButtons() {
        activity?.let { activity ->
            val hasRequiredPermissions = Permissions.hasRequiredPermissions(activity)
            
            if (hasRequiredPermissions) {
                // If permissions are granted, hide the disable button and show finish authorization
                binding.buttonDisable.visibility = View.GONE
                binding.buttonAuthorize.setText(
                    StringResources.onboarding_permissions_finish)
                // When permissions are granted, this button always stores RECORDING_ADAS, whatever
                // mode was passed in the arguments.
                binding.buttonAuthorize.setOnClickListener(this::onRecordingAdasClick)
            } else {
                // If permissions are not granted, show the disable and authorize buttons
                binding.buttonDisable.visibility = View.VISIBLE
                binding.buttonAuthorize.setText(
                    StringResources.onboarding_permissions_authorize)
                binding.buttonAuthorize.setOnClickListener(this::onAuthorizeClick)
            }
        }
    }
    
    /**
     * The block runs again on every resume, for example after returning from the permission
     * screen, and is cancelled on each pause.
     */
    init {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Update the switch and button states whenever the fragment resumes
                updateSwitchState()
                updateButtons()

                // Once the permissions are present, the mode from the arguments is stored and the
                // page closes itself. A missing or non-RecordingMode argument falls back to
                // RECORDING_ADAS.
                if (Permissions.hasRequiredPermissions(requireContext())) {
                    AppPreferences.getInstance().backgroundMode =
                        (arguments?.getSerializable("background_operation_mode") as? RecordingMode)
                            ?: RecordingMode.RECORDING_ADAS
                    dismissSelf()
                }
            }
        }
    }

    /**
     * Handle click on the record ADAS button.
     */
    private fun onRecordingAdasClick(view: View) {
        AppPreferences.getInstance().backgroundMode = RecordingMode.RECORDING_ADAS
        dismissSelf()
    }
    
    /**
     * Handle click on the authorize button.
     * Opens the screen where the background permission can be granted.
     */
    private fun onAuthorizeClick(view: View) {
        requestBackgroundPermission()
    }

    private fun dismissSelf() {
        try {
            // The page is removed by the manager that holds it: the activity's, or a bottom-sheet
            // page's. Any exception, such as an IllegalStateException when it is not attached or
            // after the state was saved, is ignored, so the page simply stays.
            parentFragmentManager.beginTransaction().remove(this).commit()
        } catch (tr: Exception) {
        }
    }
    
    companion object {
        @JvmStatic
        fun newInstance(backgroundOperationMode: RecordingMode): BackgroundRecordingPermissionsFragment {
            val bundle = Bundle()
            // The key must match the one read in the RESUMED block.
            bundle.putSerializable("background_operation_mode", backgroundOperationMode)
            val fragment = BackgroundRecordingPermissionsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
