/*
 * Records a short front-camera video for wallet authentication, lets the user replay or redo it,
 * and uploads it with the other authentication data. Preview starts only after a camera-hardware
 * check and a permission check, which may open a disclosure screen. A fragment-scoped view model
 * runs the recording timer and progress, while an activity-scoped view model holds the current
 * video file, emits the upload request and moves between steps. When the timer-finish event
 * arrives, recording is stopped; the recording callback then shows the video for playback, or
 * deletes it if it is too short. Uploading is followed by an authentication status check that
 * picks the next step.
 */
package im.actor.core.modules.wallet.controller.authentication

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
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
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import im.actor.core.modules.file.UploadAsyncListener
import im.actor.core.modules.wallet.util.CameraFileUtil
import im.actor.core.modules.wallet.util.WalletConstants
import im.actor.core.modules.wallet.util.WalletIntents
import im.actor.core.modules.wallet.view.viewmodel.FourthStepCaptureVideoViewModel
import im.actor.core.modules.wallet.view.viewmodel.InputDataUploadFile
import im.actor.core.modules.wallet.view.viewmodel.WalletAuthenticationViewModel
import im.actor.core.network.RpcException
import im.actor.runtime.HTTP
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.conversation.attach.camera.CameraController
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.databinding.FragmentFourthStepCaptureVideoBinding
import im.actor.sdk.databinding.WalletAuthenticationErrorDialogBinding
import im.actor.sdk.databinding.WalletAuthenticationHelpTakePictureDialogBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.LayoutUtil
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import java.io.File

class SixthStepCaptureVideoFragment : BaseViewBindingFragment<FragmentFourthStepCaptureVideoBinding>() {

    /**
     * Fragment-scoped: it owns the timer, progress and finish event, and it is dropped when this
     * fragment goes away.
     */
    private lateinit var viewModel: FourthStepCaptureVideoViewModel
    /**
     * Activity-scoped, so other fragments of the same activity share it: it holds the current
     * video file and step navigation.
     */
    private lateinit var shareViewModel: WalletAuthenticationViewModel
    /**
     * Decides what the capture button does: stop when true, start when false; postInitCamera and
     * the recording callback reset it.
     */
    private var isRecording = false
    /**
     * Makes sure the disclosure screen is launched at most once per fragment instance; later
     * denials show an error dialog instead.
     */
    private var permissionRequested = false
    /**
     * True while the disclosure screen is open, so a startPreview from onResume during that time
     * neither relaunches it nor shows the error dialog.
     */
    private var permissionPending = false
    /**
     * Registered as a property initializer, because AndroidX only accepts registration before the
     * fragment is created. Only a RESULT_OK result with a non-empty GRANTED_PERMISSIONS array
     * restarts the preview; any other result does nothing, and the next startPreview shows the
     * permission error.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        permissionPending = false
        val grantedPermissions = if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringArrayExtra("GRANTED_PERMISSIONS")
        } else {
            null
        }
        if (!grantedPermissions.isNullOrEmpty()) {
            startPreview()
        }
    }
    /**
     * Despite its name, this always holds the full required list (camera, audio, plus the
     * read/write set), not only the permissions that are currently denied.
     */
    val missingPermissions =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO) + PermissionDisclosureActivity.READ_WRITE_PERMISSION

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        // Needed for the help menu inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true)
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): FragmentFourthStepCaptureVideoBinding {
        return FragmentFourthStepCaptureVideoBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * The order matters: the view models must exist before any observer or click handler reads
     * them, the progress max is set before progress values arrive, and startPreview runs last,
     * once all views are wired.
     */
    private fun init() {
        viewModel = ViewModelProvider(this)[FourthStepCaptureVideoViewModel::class.java]
        shareViewModel =
            ViewModelProvider(requireActivity())[WalletAuthenticationViewModel::class.java]

        binding.progressbar.max = FourthStepCaptureVideoViewModel.MAX_PROGRESS

        subscribeObserverTimer()
        subscribeObserverTimerFinish()
        subscribeObserverCurrentProgress()
        initMediaPlayer()
        binding.txtEditVideo.setOnClickListener{
            reCaptureVideo()
        }
        binding.btnCaptureVideo.setOnClickListener {
            captureVideo()
        }
        // Listens for the shared upload request that leads to uploadFiles.
        subscribeObserverCanStartFourthStep()
        startPreview()
    }

    /**
     * Recording is not stopped here directly: stopVideoRecording is only called from updateUi when
     * the timer-finish event arrives.
     */
    private fun captureVideo() {
        if (isRecording) {
            // A null progress counts as 0, so an early tap always falls below the minimum and only
            // shows a toast.
            if ((viewModel.currentProgress.value ?: 0) < FourthStepCaptureVideoViewModel.MIN_DURATION_VIDEO_TIME) {
                toast(getString(R.string.wallet_authentication_error_minimum_duration_video))
            } else {
                stopTimer()
            }
        } else {
            // A missing permission here gives an error dialog, not a new request; requests are
            // only made through startPreview.
            if (this.hasPermissions(requireContext())) {
                startRecord()
            } else {
                showErrorDialog(getString(R.string.wallet_authentication_error_prepare_camera))
            }
        }
    }

    /**
     * Deletes the recorded file and clears it, so that onResume and the timer-finish handler then
     * treat the screen as having no video. It also resets the views to the capture state and
     * restarts the preview.
     */
    private fun reCaptureVideo() {
        shareViewModel.getCurrentVideoFile()?.let {
            CameraFileUtil.deleteFile(it)
            shareViewModel.setCurrentVideoFile(null)
        }
        binding.btnCaptureVideo.visibility = View.VISIBLE
        binding.txtEditVideo.visibility = View.GONE
        binding.walletAuthVideoCV.visibility = View.VISIBLE
        binding.videoPreview.gone()
        startPreview()
        shareViewModel.stopVideo()
    }

    /**
     * The play button stays disabled until the VideoView reports it is prepared, so a tap can
     * never reach a player with no source.
     */
    private fun initMediaPlayer() {
        binding.btnPlayVideo.isEnabled = false
        binding.btnPlayVideo.setOnClickListener {
            if (binding.videoView.isPlaying) {
                binding.videoView.pause()
                binding.btnPlayVideo.setIconResource(R.drawable.ic_play_music)
            } else {
                binding.videoView.start()
                binding.btnPlayVideo.setIconResource(R.drawable.ic_pause_music)
            }
        }

        binding.videoView.setOnPreparedListener {
            binding.btnPlayVideo.isEnabled = true
            // Moves to 1 ms after preparing, so the first frame is on screen before playback.
            binding.videoView.seekTo(1)
            binding.btnPlayVideo.setIconResource(R.drawable.ic_play_music)
        }
        binding.videoView.setOnCompletionListener {
            // Rewinds and resets the icon, so the next tap plays from the start.
            binding.videoView.seekTo(0)
            binding.btnPlayVideo.setIconResource(R.drawable.ic_play_music)
        }
    }

    /**
     * The new output file is stored in the shared view model before recordVideo reads it back. Any
     * playback is stopped, and the timer starts just before recording begins.
     */
    private fun startRecord() {
        shareViewModel.setCurrentVideoFile(CameraFileUtil.getOutputMediaFile(requireContext()))
        binding.videoPreview.gone()
        binding.walletAuthVideoCV.visibility = View.VISIBLE
        releaseMediaPlayer()

        isRecording = true
        viewModel.startTimer()
        CameraController.getInstance().recordVideo(
            binding.walletAuthVideoCV.cameraSession,
            shareViewModel.getCurrentVideoFile(),
            { _, _ ->
                stopRecordAndShowVideoIfVideoTimeEnough()
            }) { }
    }

    /**
     * If progress is at or above MIN_DURATION_VIDEO_TIME, the camera is released and the file is
     * loaded into the VideoView. Otherwise reCaptureVideo deletes the file and restarts the
     * preview. Either way isRecording ends as false.
     */
    private fun stopRecordAndShowVideoIfVideoTimeEnough() {
        if ((viewModel.currentProgress.value ?: 0) >= FourthStepCaptureVideoViewModel.MIN_DURATION_VIDEO_TIME) {
            shareViewModel.stopVideo()
            releaseCamera()
            binding.videoPreview.visible()
            binding.walletAuthVideoCV.gone()
            binding.walletAuthVideoOverlayIV.gone()
            shareViewModel.getCurrentVideoFile()?.let { file ->
                binding.videoView.setVideoURI(Uri.fromFile(file))
            }
        } else {
            reCaptureVideo()
        }
        isRecording = false
    }

    /**
     * Null values are skipped, so the label keeps its last text.
     */
    private fun subscribeObserverTimer() {
        viewModel.currentTime.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.txtTimer.text = LayoutUtil.formatNumber(it)
            }
        }
    }

    private fun subscribeObserverCurrentProgress() {
        viewModel.currentProgress.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.progressbar.progress = it
            }
        }
    }

    /**
     * getContentIfNotHandled delivers each event once, so the same finish event is not handled
     * again when the observer is attached anew.
     */
    private fun subscribeObserverTimerFinish() {
        viewModel.timeFinish.observe(viewLifecycleOwner) { event ->
            val video = event.getContentIfNotHandled()
            if (video != null) {
                // The playback layout is shown only when the event is true and a file exists.
                // Otherwise the timer stays visible and recording is not stopped here.
                updateUi(video && shareViewModel.getCurrentVideoFile() != null)
            }
        }
    }

    private fun updateUi(isVisible: Boolean) {
        updateUiTimer(isVisible)
        if (isVisible) {
            CameraController.getInstance()
                .stopVideoRecording(binding.walletAuthVideoCV.cameraSession, false)
        }
    }

    /**
     * A single flag swaps two groups: true shows only the edit link, false shows the timer,
     * progress bar and capture button.
     */
    private fun updateUiTimer(isVisible: Boolean) {
        binding.txtTimer.visibility = if (isVisible) View.GONE else View.VISIBLE
        binding.progressbar.visibility = if (isVisible) View.GONE else View.VISIBLE
        binding.txtEditVideo.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.btnCaptureVideo.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    /**
     * Both paths end in postInitCamera; the camera is initialised only once, and only if it is not
     * ready yet.
     */
    private fun initCamera() {
        if (!CameraController.getInstance().isCameraInitied) {
            CameraController.getInstance().initCamera { postInitCamera() }
        } else {
            postInitCamera()
        }
    }

    /**
     * The preview is made visible only when a front camera exists, and the camera is switched to
     * it first. On devices without one, the visibility of the views is left as it was.
     */
    private fun postInitCamera() {
        isRecording = false
        binding.walletAuthVideoCV.reset()
        if (binding.walletAuthVideoCV.hasFrontFaceCamera()) {
            if (!binding.walletAuthVideoCV.isFrontface) {
                binding.walletAuthVideoCV.switchCamera()
            }
            binding.videoPreview.gone()
            binding.walletAuthVideoCV.visible()
            binding.walletAuthVideoOverlayIV.visible()
        }
    }

    /**
     * It runs on every return to the screen, including after the disclosure screen closes. With a
     * stored file, the progress check chooses between playback and a retake; with no file, the
     * screen resets and the preview restarts.
     */
    override fun onResume() {
        super.onResume()
        if (shareViewModel.getCurrentVideoFile() != null) {
            stopRecordAndShowVideoIfVideoTimeEnough()
        } else {
            reCaptureVideo()
        }
    }

    /**
     * The hardware check comes first, so the permission flow never starts on a device with no
     * camera.
     */
    private fun startPreview() {
        if (checkCameraHardware()) {
            checkCameraPermission()
        }
    }

    /**
     * True only when every entry of missingPermissions is granted; a single denied one makes it
     * false.
     */
    fun hasPermissions(context: Context): Boolean = missingPermissions.all { permission ->
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun checkCameraPermission() {
        val context = requireContext()
        // Branches are checked in order: granted starts the camera, a first denial launches the
        // disclosure screen, and a later denial shows an error. If a request is still pending,
        // nothing happens.
        when {
            hasPermissions(context) -> {
                initCamera()
            }

            !permissionRequested -> {
                permissionRequested = true
                permissionPending = true
                permissionLauncher.launch(
                    PermissionDisclosureActivity.launch(
                        requireContext(),
                        missingPermissions,
                        missingPermissions,
                        missingPermissions,
                    )
                )
            }

            !permissionPending -> {
                showErrorDialog(getString(R.string.wallet_authentication_error_permission))
            }
        }
    }

    /**
     * FEATURE_CAMERA_ANY accepts any camera, front or back, so a device with only a back camera
     * passes this check and then fails the front-camera check in postInitCamera.
     */
    private fun checkCameraHardware(): Boolean {
        return if (requireContext()
                .packageManager
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
        ) {
            true
        } else {
            showErrorDialog(
                getString(R.string.wallet_authentication_error_device_have_not_camera)
            )
            false
        }
    }

    /**
     * Each call builds a new bottom sheet. It is forced to the expanded state on show, so the
     * whole message is visible at once.
     */
    private fun showErrorDialog(errorMessage: String) {
        val dialog = BottomSheetDialog(
            requireContext(),
            R.style.BottomSheetDialogAboveKeyboard
        ).apply {
            setOnShowListener {
                when (it) {
                    is BottomSheetDialog -> {
                        (it.findViewById<FrameLayout>(
                            com.google.android.material.R.id.design_bottom_sheet
                        ))?.let { bottomSheet ->
                            BottomSheetBehavior.from(bottomSheet).state =
                                BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }
            }
        }
        val binding = WalletAuthenticationErrorDialogBinding.inflate(dialog.layoutInflater)
        binding.imgClose.setOnClickListener {
            dialog.dismiss()
        }
        binding.txtDescription.text = errorMessage
        dialog.setContentView(binding.root)
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.help_authentication, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Only the help item is handled here; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.take_picture_help -> {
                showHelpDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only notes 1, 2, 4, 6 and 7 are set here; any other note views keep the text from their
     * layout.
     */
    private fun showHelpDialog() {
        val dialog = BottomSheetDialog(
            requireContext(),
            R.style.BottomSheetDialogAboveKeyboard
        ).apply {
            setOnShowListener {
                when (it) {
                    is BottomSheetDialog -> {
                        (it.findViewById<FrameLayout>(
                            com.google.android.material.R.id.design_bottom_sheet
                        ))?.let { bottomSheet ->
                            BottomSheetBehavior.from(bottomSheet).state =
                                BottomSheetBehavior.STATE_EXPANDED
                        }
                    }
                }
            }
        }
        val binding =
            WalletAuthenticationHelpTakePictureDialogBinding.inflate(dialog.layoutInflater)
        binding.imgClose.setOnClickListener {
            dialog.dismiss()
        }

        binding.txtNote1.text =
            LayoutUtil.formatNumber(getString(R.string.wallet_authentication_description_info_take_photo2))
        binding.txtNote2.text = getString(R.string.wallet_authentication_description_info_capture_video1)
        binding.txtNote4.text = getString(R.string.wallet_authentication_description_info_capture_video2)
        binding.txtNote6.text = getString(R.string.wallet_authentication_description_info_capture_video3)
        binding.txtNote7.text = getString(R.string.wallet_authentication_description_info_capture_video4)

        dialog.setContentView(binding.root)
        dialog.show()
    }

    private fun stopTimer() {
        viewModel.stopTimer()
    }

    private fun releaseCamera() {
        binding.walletAuthVideoCV.destroy(true, null)
    }

    /**
     * Below API 24 the video is paused before stopPlayback; from API 24 on, stopPlayback is called
     * alone.
     */
    private fun releaseMediaPlayer() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            binding.videoView.pause()
        }
        binding.videoView.stopPlayback()
    }

    /**
     * Leaving the screen stops the timer and playback; the recording session is not stopped
     * directly here.
     */
    override fun onPause() {
        super.onPause()
        stopTimer()
        releaseMediaPlayer()
    }


    /**
     * Each upload request is consumed once. The video path comes from the URI; a null path becomes
     * an empty File, whose length is 0, so it takes the upload-as-is branch.
     */
    private fun subscribeObserverCanStartFourthStep() {
        shareViewModel.getCanProcessSixthStep().observe(viewLifecycleOwner) { inputData ->
            if (inputData != null) {
                inputData.getContentIfNotHandled()?.let { dataUploadFile ->
                    val videoFile = File(Uri.parse(dataUploadFile.videoUri).path ?: "")
                    
                    // Check if video file is larger than 25MB (25 * 1024 * 1024 bytes = 26,214,400 bytes)
                    if (videoFile.length() > 25 * 1024 * 1024) {
                        // Compress the video if it's larger than 25MB
                        val compressObserver = CameraFileUtil.compressVideo(videoFile, requireContext(), lifecycleScope)
                        
                        // The upload starts only from the completed callback. With a null observer
                        // this branch uploads nothing and shows an error.
                        if (compressObserver != null) {
                            // For example, a 30 MB file exceeds 26,214,400 bytes and is
                            // compressed; the upload then runs with compressedVideoUri when
                            // completed is called.
                            compressObserver.addObserver(object : UploadAsyncListener {
                                override fun completed(fileSize: Long) {
                                    // Use the compressed video for upload
                                    uploadFiles(dataUploadFile, compressObserver.compressedVideoUri)
                                }
                                
                                // Progress during compression is ignored.
                                override fun didWriteData(availableSize: Long) {
                                }
                            })
                        } else {
                            toast(R.string.error)
                        }
                    } else {
                        // File is at most 25MB, use original file
                        uploadFiles(dataUploadFile)
                    }
                }
            }
        }
    }
    
    /**
     * A non-null compressedVideoUri replaces only the video; the URL, image, order id and headers
     * always come from input. On success the authentication status is checked. A failure whose
     * message is exactly "401" returns to the first step; any other failure only shows a toast.
     */
    private fun uploadFiles(
        input: InputDataUploadFile,
        compressedVideoUri: String? = null
    ) {
        execute(
            HTTP.uploadFileMethod(
                input.url,
                input.imageUri,
                compressedVideoUri ?: input.videoUri,
                input.orderId,
                input.headers
            )
        ).then {
            checkStatusAuthentication()
        }.failure {
            it.printStackTrace()
            if (it.message == "401") {
                toast(R.string.wallet_authentication_expired)
                shareViewModel.goToFirstStep()
            } else {
                toast(R.string.error)
            }
        }
        
    }

    /**
     * statusType is mapped onto AuthDoneStatus. Uploaded-video status goes to the in-progress
     * step, accept goes to finish and reject goes to the error step, while any other status leaves
     * the screen as it is.
     */
    private fun checkStatusAuthentication() {
        execute(
            ActorSDKMessenger.messenger().moduleContext.walletModule.checkAuthentication().then { authentication ->
                when (WalletConstants.Companion.AuthDoneStatus.valueOf(authentication.statusType)) {
                    WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_UPLOAD_SELF_VIDEO -> {
                        shareViewModel.goToInProgressStep()
                    }

                    WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_ACCEPT -> {
                        shareViewModel.goToFinishStep()
                    }

                    WalletConstants.Companion.AuthDoneStatus.ACQUIRER_STATUS_REJECT -> {
                        shareViewModel.goToErrorStep()
                    }

                    else -> {}
                }

            }.failure {
                // On TOKEN_EXPIRED the authentication activity is opened, and the toast below is
                // still shown. A failure that is not an RpcException passes a null tag to
                // getWalletErrorText.
                if (it is RpcException && it.tag == "TOKEN_EXPIRED") {
                    startActivity(WalletIntents.openAuthenticationActivity(requireActivity(), null))
                }
                toast(WalletConstants.getWalletErrorText((it as? RpcException)?.tag, requireContext()))
            }
        )
    }
}
