package app.onboarding.permissions

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import log.AppLog
import app.resources2.StringResources
import app.ui.binding.OnboardingPermissionsBinding
import utils.Permissions
import common.AppStrings
import kotlinx.coroutines.launch

/**
 * Fragment for the permissions page of the onboarding flow.
 * 
 * This fragment shows:
 * 1. Switches showing the camera, location and microphone permission states
 * 2. A button to request these permissions
 */
class OnboardingPermissionsPageFragment : OnboardingPageFragment() {
    companion object {
        /**
         * These permissions are requested. The result checks compare against
         * Permissions.requiredPermissions(), so a permission counts only if it is in both sets.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
        )

        /**
         * Creates a new instance of OnboardingPermissionsPageFragment
         * 
         * @param pageIndex The index of this page
         * @return A new fragment instance
         */
        @JvmStatic
        fun newInstance(pageIndex: Int): OnboardingPageFragment {
            val fragment = OnboardingPermissionsPageFragment()
            fragment.arguments = OnboardingPageFragment.createArguments(pageIndex)
            return fragment
        }
    }


    /**
     * Registered as a property so the launcher exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionResult(permissions)
    }
    
    private var _binding: OnboardingPermissionsBinding? = null

    private val binding: OnboardingPermissionsBinding
        get() = _binding!!
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the view
        val rootView = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        // Now it's safe to initialize binding with the inflated view
        _binding = OnboardingPermissionsBinding.bind(rootView)
        binding.setViewModel(AppStrings.observableState(inflater.context))

        // Configure permission button
        binding.button
            .setText(StringResources.onboarding_permissions_authorize)
        binding.button
            .setOnClickListener(this::onRequestClick)

        return binding.root
    }
    
    /**
     * Handle click on the permission request button.
     *
     * Requests the required permissions.
     */
    private fun onRequestClick(view: View) {
        permissionLauncher.launch(REQUIRED_PERMISSIONS)
    }

    /**
     * Opens the app settings screen.
     */
    private fun openAppSettings() {
        context?.let { ctx ->
            startActivity(Permissions.appSettingsIntent(ctx))
        }
    }

    private fun onPermissionResult(result: Map<String, Boolean>) {
        val deniedPermissions = HashSet<String>()
        val permanentlyDeniedPermissions = HashSet<String>()

        // Check each permission's status
        for ((key, value) in result) {
            // For a denied permission, no rationale means the system will not prompt again, so the
            // user can only grant it from app settings. Granted entries skip this check below.
            val showRationale = shouldShowRequestPermissionRationale(key)
            AppLog.debug(
                "OnboardingPermissionsPageFragment",
                String.format("Permission result %s: %s, should show rationale: %s",
                    key, value,
                    showRationale
                )
            )

            if (value) {
                continue
            }

            deniedPermissions.add(key)
            if (!showRationale) {
                permanentlyDeniedPermissions.add(key)
            }
        }

        val requiredPermissions = Permissions.requiredPermissions()

        // If any required permission is permanently denied, show settings dialog
        if (requiredPermissions.intersect(permanentlyDeniedPermissions).isNotEmpty()) {
            val errorMessage = getString(
                StringResources.onboarding_permissions_error_message,
                getString(StringResources.app_name)
            )

            AlertDialog.Builder(activity)
                .setTitle(StringResources.error)
                .setMessage(errorMessage)
                .setNegativeButton(StringResources.quit, this::onQuitClick)
                .setPositiveButton(StringResources.onboarding_permissions_go_to_settings, this::onSettingsClick)
                .show()

            return
        }

        // If all required permissions are granted, show the finish option
        if (requiredPermissions.intersect(deniedPermissions).isEmpty()) {
            binding.button.setText(StringResources.onboarding_permissions_finish)
            binding.button
                .setOnClickListener{ onFinishClick(it) }
        }
    }

    private fun onQuitClick(di: DialogInterface, i: Int) {
        // Quitting finishes the host activity; it does nothing if the fragment is detached.
        val activity = getActivity()
        if (activity == null) return
        activity.finish()
    }

    private fun onSettingsClick(di: DialogInterface, i: Int) {
        openAppSettings()
    }

    /**
     * Handle click on the finish button.
     * Completes this onboarding page.
     */
    private fun onFinishClick(view: View) {
        completePage()
    }

    private fun updatePermissionSwitches() {
        val activity = getActivity()
        if (activity == null) {
            return
        }
        val cameraGranted = Permissions
            .hasPermission(activity, Manifest.permission.CAMERA)
        binding.checkBoxFirst.isChecked = cameraGranted

        val locationGranted = Permissions
            .hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        binding.checkBoxSecond.isChecked = locationGranted

        val microphoneGranted = Permissions
            .hasPermission(activity, Manifest.permission.RECORD_AUDIO)
        binding.checkBoxThird.isChecked = microphoneGranted
    }

    init {
        lifecycleScope.launch {
            // Refreshes the switches on every resume, including the return from the app settings
            // screen opened by the dialog.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                updatePermissionSwitches()
            }
        }
    }
}
