/*
 * Runs one photo step of the wallet authentication flow: it shows a front-camera preview, captures
 * a picture, shows it back and lets the user retake it. Each resume re-subscribes to the step view
 * model's StateTakePicture LiveData. A TAKE_PICTURE state runs the chain startPreview →
 * checkCameraHardware → checkCameraPermission → initCamera → postInitCamera. Any other state shows
 * the captured photo. The captured file is held in the activity-scoped
 * WalletAuthenticationViewModel, whose one-shot event moves the flow on to the sixth step.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import im.actor.core.modules.wallet.view.viewmodel.StateTakePicture
import im.actor.core.modules.wallet.view.viewmodel.ThirdStepTakePictureViewModel
import im.actor.core.modules.wallet.view.viewmodel.WalletAuthenticationViewModel
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.conversation.attach.camera.CameraController
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FragmentThirdStepTakePictureBinding
import im.actor.sdk.databinding.WalletAuthenticationErrorDialogBinding
import im.actor.sdk.databinding.WalletAuthenticationHelpTakePictureDialogBinding
import im.actor.sdk.util.Files
import im.actor.sdk.util.LayoutUtil
import java.io.File

class FifthStepTakePictureFragment :
    BaseViewBindingFragment<FragmentThirdStepTakePictureBinding>() {

    /**
     * Scoped to this fragment and holds the picture/preview state that drives
     * changeStateTakePicture.
     */
    private lateinit var viewModel: ThirdStepTakePictureViewModel

    private lateinit var walletAuthenticationViewModel: WalletAuthenticationViewModel

    /**
     * Resolved from the same activity provider and class as walletAuthenticationViewModel, so
     * ViewModelProvider hands back the same instance for both fields.
     */
    private lateinit var shareViewModel: WalletAuthenticationViewModel

    /**
     * Set only by checkCameraPermission, so the disclosure screen opens automatically once and a
     * later refusal shows the error dialog. The capture button's fallback launch leaves this flag
     * untouched.
     */
    private var permissionRequested = false

    /**
     * Every permission here must be granted for hasPermissions to pass, so one missing entry
     * blocks both the preview and capture.
     */
    val missingPermissions: Array<String> = (arrayListOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    ) + PermissionDisclosureActivity.READ_WRITE_PERMISSION).toTypedArray()

    /**
     * Registered at construction because the Activity Result API needs registration before the
     * fragment is created.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val permissions =
                if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                    result.data?.getStringArrayExtra("GRANTED_PERMISSIONS")
                } else {
                    null
                }

            // A non-empty array only restarts the preview chain, which checks all permissions
            // again. For example, if the array holds just CAMERA while RECORD_AUDIO is still
            // refused, hasPermissions fails, and with permissionRequested already true the error
            // dialog shows.
            if (permissions != null && permissions.isNotEmpty()) {
                startPreview()
            }
        }

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Without this the fragment's onCreateOptionsMenu is never called and the help item never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentThirdStepTakePictureBinding {
        return FragmentThirdStepTakePictureBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        // LiveData delivers its latest value to a new observer, so each resume replays the current
        // state. In TAKE_PICTURE that restarts the preview that onPause tore down.
        subscribeObserverStateTakePicture()
    }

    override fun onPause() {
        super.onPause()
        // Runs each time the fragment leaves the foreground; the preview only comes back through
        // the state replay in onResume.
        binding.walletAuthPhotoCV.destroy(true, null)
    }

    private fun startPreview() {
        if (checkCameraHardware()) {
            checkCameraPermission()
        }
    }

    private fun init() {
        viewModel = ViewModelProvider(this).get(ThirdStepTakePictureViewModel::class.java)
        shareViewModel =
            ViewModelProvider(requireActivity()).get(WalletAuthenticationViewModel::class.java)
        walletAuthenticationViewModel =
            ViewModelProvider(requireActivity()).get(WalletAuthenticationViewModel::class.java)

        // Capture re-checks permissions at tap time because they may have been revoked after the
        // preview started.
        binding.btnCapturePicture.setOnClickListener {
            if (hasPermissions(requireContext())) {
                // Disabled until the capture callback runs, so repeated taps cannot start
                // overlapping captures on the same file.
                binding.btnCapturePicture.isEnabled = false
                val file = File(Files.getExternalTempFile("capture", "jpg"))
                if (!file.exists()) {
                    file.createNewFile()
                }
                CameraController.getInstance()
                    .takePicture(file, binding.walletAuthPhotoCV.cameraSession) {
                        binding.btnCapturePicture.isEnabled = true
                        // The file is stored before the state change so the non-TAKE_PICTURE
                        // branch of changeStateTakePicture can read its path.
                        walletAuthenticationViewModel.setCapturedPhotoFile(file)
                        viewModel.changeStateTakePicture()
                    }
            } else {
                permissionLauncher.launch(
                    PermissionDisclosureActivity.launch(
                        requireContext(),
                        missingPermissions,
                        missingPermissions,
                        missingPermissions
                    )
                )
            }
        }

        binding.txtEditPhoto.setOnClickListener {
            // Uses the same state-change call as a finished capture; the observer decides what to
            // render from the resulting state.
            viewModel.changeStateTakePicture()
        }

        // Bound to viewLifecycleOwner, so a recreated view observes again. The event wrapper keeps
        // an already handled event from firing twice.
        subscribeObserverCanStartThirdStep()
    }

    private fun showHelpDialog() {
        val dialog =
            BottomSheetDialog(
                requireContext(),
                R.style.BottomSheetDialogAboveKeyboard
            )

        // Forces the sheet fully expanded when shown, so the whole help text is visible without
        // dragging. The !! throws if the material bottom-sheet container is not found.
        dialog.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog?
            val bottomSheet =
                bottomSheetDialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?

            BottomSheetBehavior.from(bottomSheet!!).state =
                BottomSheetBehavior.STATE_EXPANDED
        }


        val bindingDialog =
            WalletAuthenticationHelpTakePictureDialogBinding.inflate(dialog.layoutInflater)

        bindingDialog.imgClose.setOnClickListener {
            dialog.dismiss()
        }

        bindingDialog.txtNote1.text =
            LayoutUtil.formatNumber(getString(R.string.wallet_authentication_description_info_take_photo2))
        bindingDialog.txtNote2.text =
            getString(R.string.wallet_authentication_description_info_take_photo3)
        bindingDialog.txtNote4.text =
            getString(R.string.wallet_authentication_description_info_take_photo5)
        bindingDialog.txtNote6.text =
            getString(R.string.wallet_authentication_description_info_take_photo7)
        bindingDialog.txtNote7.text =
            getString(R.string.wallet_authentication_description_info_take_photo8)
        dialog.setContentView(bindingDialog.root)

        dialog.show()
    }

    /**
     * Returns false on the first permission not granted, so the order of missingPermissions does
     * not change the result.
     */
    private fun hasPermissions(context: Context): Boolean {
        for (permission in missingPermissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * There are three outcomes. If everything is granted, the camera starts. On the first refusal,
     * the disclosure screen opens once. On any later refusal, an error dialog shows and nothing is
     * launched.
     */
    private fun checkCameraPermission() {
        if (hasPermissions(requireContext())) {
            initCamera()
        } else if (!permissionRequested) {
            permissionRequested = true

            permissionLauncher.launch(
                PermissionDisclosureActivity.launch(
                    requireContext(),
                    missingPermissions,
                    missingPermissions,
                    missingPermissions
                )
            )
        } else {
            showErrorDialog(getString(R.string.wallet_authentication_error_permission))
        }
    }

    private fun initCamera() {
        // CameraController is a process-wide singleton, so initialization runs once.
        // postInitCamera runs either from the init callback or directly when the camera is already
        // set up.
        if (!CameraController.getInstance().isCameraInitied()) {
            CameraController.getInstance().initCamera {
                postInitCamera()
            }
        } else {
            postInitCamera()
        }
    }

    private fun postInitCamera() {
        binding.walletAuthPhotoCV.reset()
        // switchCamera is called only when isFrontface is false, so a view already on the front
        // camera is left as is. Devices without a front camera keep the default one.
        if (binding.walletAuthPhotoCV.hasFrontFaceCamera()) {
            if (!binding.walletAuthPhotoCV.isFrontface) {
                binding.walletAuthPhotoCV.switchCamera()
            }
        }
    }

    private fun checkCameraHardware(): Boolean {
        // The front camera is required; without it the error dialog shows and the preview chain
        // stops here.
        if (requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return true
        } else {
            // no front-facing camera
            showErrorDialog(getString(R.string.wallet_authentication_error_device_have_not_front_camera))
            return false
        }
    }

    private fun showErrorDialog(errorMessage: String) {
        val dialog =
            BottomSheetDialog(
                requireContext(),
                R.style.BottomSheetDialogAboveKeyboard
            )

        // Same expand-on-show handling as the help dialog, with the same !! failure if the
        // container view is missing.
        dialog.setOnShowListener { dialog ->
            val bottomSheetDialog = dialog as BottomSheetDialog?
            val bottomSheet =
                bottomSheetDialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?

            BottomSheetBehavior.from(bottomSheet!!).state =
                BottomSheetBehavior.STATE_EXPANDED
        }


        val bindingDialog =
            WalletAuthenticationErrorDialogBinding.inflate(dialog.layoutInflater)

        bindingDialog.imgClose.setOnClickListener {
            dialog.dismiss()
        }

        bindingDialog.txtDescription.text = errorMessage

        dialog.setContentView(bindingDialog.root)

        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.help_authentication, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true to consume the help item; any other item falls through to the default
        // handling.
        if (item.itemId == R.id.take_picture_help) {
            showHelpDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun subscribeObserverStateTakePicture() {
        // Removing first keeps repeated resumes from stacking observers on the same lifecycle
        // owner, which would run startPreview more than once per state change.
        viewModel.stateTakePicture.removeObservers(viewLifecycleOwner)
        viewModel.stateTakePicture
            .observe(viewLifecycleOwner) { stateTakePicture ->
                changeStateTakePicture(stateTakePicture)
            }
    }

    private fun changeStateTakePicture(stateTakePicture: StateTakePicture) {
        if (stateTakePicture == StateTakePicture.TAKE_PICTURE) {
            startPreview()
            // Clears any earlier capture when returning to camera mode, so a retake never leaves
            // the old photo attached.
            walletAuthenticationViewModel.setCapturedPhotoFile(null)
            binding.imagePreview.visibility = View.GONE
            binding.walletAuthPhotoCV.visibility = View.VISIBLE
            binding.walletAuthPhotoOverlayIV.visibility = View.VISIBLE
            binding.txtEditPhoto.visibility = View.GONE
            binding.btnCapturePicture.visibility = View.VISIBLE
            binding.txtDescriptionTakePicture.text =
                getString(R.string.wallet_authentication_description_take_picture)
        } else {
            val capturedPhotoPath =
                walletAuthenticationViewModel.getCapturedPhotoPath()

            // With no stored path the preview image stays hidden, and only the edit link and the
            // description change.
            if (capturedPhotoPath != null) {
                binding.imagePreview.visibility = View.VISIBLE
                binding.imagePreview.setImageURI(Uri.parse(capturedPhotoPath))
            }

            binding.txtEditPhoto.visibility = View.VISIBLE
            binding.btnCapturePicture.visibility = View.GONE
            binding.walletAuthPhotoOverlayIV.visibility = View.GONE

            binding.txtDescriptionTakePicture.text =
                getString(R.string.wallet_authentication_description_edit_picture)
        }
    }

    private fun subscribeObserverCanStartThirdStep() {
        shareViewModel.getCanProcessFifthStep()
            .observe(viewLifecycleOwner) {
                // getContentIfNotHandled returns content only on its first read, so a false value
                // or a consumed event does nothing. A true value advances the flow exactly once.
                it?.getContentIfNotHandled()?.let { canProcessFifthStep ->
                    if (canProcessFifthStep) {
                        shareViewModel.goToSixthStep()
                    }
                }
            }
    }
}
