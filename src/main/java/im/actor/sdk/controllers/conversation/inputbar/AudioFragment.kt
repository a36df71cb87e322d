/*
 * Drives the input bar's voice record button: it reacts to the button's recording events, drives a
 * VoiceCaptureActor, and hands finished clips to a parent InputBarCallback. The actor is created
 * in onResume and sent a PoisonPill in onPause, so capture only runs while the fragment is
 * resumed. isAudioVisible marks an active recording, while isStopToReview and readyProgress hold a
 * clip that was stopped for review until it is sent or cancelled. Progress reports are posted to
 * the main thread before they touch the view, and only clips with progress of at least 1200 are
 * sent.
 */
package im.actor.sdk.controllers.conversation.inputbar

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.lifecycle.lifecycleScope

import im.actor.runtime.actors.ActorRef
import im.actor.runtime.actors.ActorSystem
import im.actor.runtime.actors.Props
import im.actor.runtime.actors.messages.PoisonPill
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.permission.controller.PermissionDisclosureActivity
import im.actor.sdk.core.audio.VoiceCaptureActor
import im.actor.sdk.databinding.FragmentAudioRecorderBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.Files
import im.actor.sdk.util.LayoutUtil

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioFragment : BaseViewBindingFragment<FragmentAudioRecorderBinding>() {

    /**
     * Set when the user stops recording in order to review it; onRecordStop then stores the length
     * in readyProgress instead of sending, and hideAudio decides the clip's fate.
     */
    private var isStopToReview = false

    private var isAudioVisible: Boolean = false
    private var isAudioEnabled: Boolean = true
    private var isDisableOnEmptyText: Boolean = false
    private var isAudioForceDisabled: Boolean = false

    /**
     * Path of the current temp opus file, created anew in showAudio and read with !! when a clip
     * is sent, so it must be set before a stop is reported.
     */
    var audioFile: String? = null
    var readyProgress = 0L
    /**
     * Reset to an empty list when recording starts and appended on each progress tick; this is the
     * input compressWaveForm expects.
     */
    var amplitudeList: ArrayList<Int>? = null

    private var voiceRecordActor: ActorRef? = null

    override fun onCreate(saveInstance: Bundle?) {
        super.onCreate(saveInstance)
        saveInstance?.let {
            isAudioEnabled = it.getBoolean("isAudioEnabled")
            isAudioVisible = it.getBoolean("isAudioVisible")
        }
    }

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentAudioRecorderBinding {
        return FragmentAudioRecorderBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recordBtn.setRecordingListener(object : VoiceRecorderView.RecordingListener {
            override fun onRecordingStarted() {
                amplitudeList = arrayListOf()
                showAudio()
            }

            override fun onRecordingLocked() {}

            override fun onRecordingSend() {
                hideAudio(false)
            }

            override fun onRecordingCanceled() {
                hideAudio(true)
                isStopToReview = false
                readyProgress = 0L
            }

            // isStopToReview is set before Stop(false) is sent, so the resulting onRecordStop
            // stores the length rather than sending the clip.
            override fun onRecordingStopped() {
                isStopToReview = true
                voiceRecordActor?.send(VoiceCaptureActor.Stop(false))
            }
        })
    }

    fun setAudioEnabled(audioEnabled: Boolean) {
        isAudioEnabled = audioEnabled
        hideAudio(true)
    }

    fun forceAudioDisabled(audioForceDisable: Boolean, hasText: Boolean) {
        if (audioForceDisable) {
            isAudioForceDisabled = true
            gone(hasText)
        } else {
            isAudioForceDisabled = false
            show(hasText)
        }
    }

    fun setDisableOnEmptyText(disableOnEmptyText: Boolean, hasText: Boolean) {
        isDisableOnEmptyText = disableOnEmptyText
        if (disableOnEmptyText && !hasText) {
            show(hasText)
        } else {
            gone(hasText)
        }
    }

    private fun showAudio() {
        // On API 23 and later nothing starts unless hasAudioPermission returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionDisclosureActivity.hasAudioPermission(context, true)) {
                return
            }
        }
        if (isAudioVisible) {
            return
        }
        isAudioVisible = true
        audioFile = Files.getInternalTempFile("voice_msg", "opus")
        setLockScreenOrientationAndTimeOut(true)

        voiceRecordActor?.send(VoiceCaptureActor.Start(audioFile))
    }

    /**
     * Four outcomes: cancel while capturing sends Stop(true); cancel in review drops the clip;
     * send while capturing sends Stop(false) so onRecordStop sends it; send in review sends the
     * stored clip here.
     */
    private fun hideAudio(cancel: Boolean) {
        if (!isAudioVisible) return
        isAudioVisible = false
        if (cancel) {
            // While in review the capture has already stopped, so no Stop is sent and
            // the review ends.
            if (!isStopToReview) {
                voiceRecordActor?.send(VoiceCaptureActor.Stop(true))
            } else {
                isStopToReview = false
            }
        } else {
            if (isStopToReview) {
                // Zero means no stop length has arrived yet, so the review clip is dropped instead
                // of sent.
                if (readyProgress == 0L) {
                    isStopToReview = false
                } else {
                    val parentFragment = this.parentFragment
                    // Example: readyProgress 900 is below 1200, so nothing is sent, but the review
                    // state still resets.
                    if (parentFragment is InputBarCallback
                        && File(audioFile!!).exists()
                        && readyProgress >= 1200L
                    ) {
                        parentFragment.onAudioSent(readyProgress.toInt(), audioFile!!, null)
                    }
                    isStopToReview = false
                    readyProgress = 0
                }
            } else {
                voiceRecordActor?.send(VoiceCaptureActor.Stop(false))
            }
        }
        // Reached on every path past the first guard, releasing the screen-on flag and orientation
        // lock set in showAudio.
        setLockScreenOrientationAndTimeOut(false)
    }

    fun show(hasText: Boolean) {
        // zoomIn only in empty-text mode with no text; gone uses the opposite condition for
        // zoomOut, and both always sync the lock state with isAudioForceDisabled.
        if (isDisableOnEmptyText && !hasText) {
            binding.recordBtn.zoomIn()
        }
        if (isAudioForceDisabled) {
            binding.recordBtn.lockAudio()
        } else {
            binding.recordBtn.unlockAudio()
        }
    }

    fun gone(hasText: Boolean) {
        if (!isDisableOnEmptyText || hasText) {
            binding.recordBtn.zoomOut()
        }
        if (isAudioForceDisabled) {
            binding.recordBtn.lockAudio()
        } else {
            binding.recordBtn.unlockAudio()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isAudioVisible) {
            binding.recordBtn.stopOnPause()
        }
        // The actor is discarded on each pause and recreated in onResume, so a capture does not
        // continue in the background.
        voiceRecordActor?.send(PoisonPill.INSTANCE)
    }

    override fun onResume() {
        super.onResume()
        // A new actor is registered under "actor/voice_capture" on its own dispatcher each resume;
        // its callbacks may arrive off the main thread.
        voiceRecordActor = ActorSystem.system().actorOf(
            Props.create {
                VoiceCaptureActor(requireContext(),
                    object : VoiceCaptureActor.VoiceCaptureCallback {
                        override fun onRecordProgress(time: Long, amplitude: Int) {
                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                // The posted block can run after the view is destroyed, so binding
                                // is touched only while it is bound.
                                if (!isViewBounded()) return@launch
                                amplitudeList?.add(amplitude)
                                // The shown seconds are the floor plus one: time 0 shows 1 and
                                // time 2500 shows 3.
                                binding.recordBtn.setTimerText(
                                    LayoutUtil.formatNumber(
                                        ActorSDKMessenger.messenger().formatter.formatDuration(
                                            ((time + 1000L) / 1000L).toInt()
                                        )
                                    )
                                )
                            }
                        }

                        override fun onRecordStop(progress: Long) {
                            // A normal stop of at least 1200 is sent at once; during review the
                            // length is only stored for hideAudio; a shorter normal stop is
                            // dropped.
                            if (progress >= 1200 && !isStopToReview) {
                                val parentFragment = parentFragment
                                val callback = if (parentFragment is InputBarCallback) {
                                    parentFragment
                                } else {
                                    null
                                }
                                callback?.onAudioSent(progress.toInt(), audioFile!!, null)
                            } else if (isStopToReview) {
                                readyProgress = progress
                            }
                        }

                        override fun onRecordCrash() {
                            // hideAudio changes window flags and orientation, so it runs on the UI
                            // thread, and as a cancel so the recording state resets.
                            activity?.runOnUiThread {
                                hideAudio(true)
                            }
                        }
                    })
            }.changeDispatcher("voice_capture_dispatcher"), "actor/voice_capture"
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isAudioVisible", isAudioVisible)
        outState.putBoolean("isAudioEnabled", isAudioEnabled)
    }

    private fun setLockScreenOrientationAndTimeOut(lock: Boolean) {
        if (lock) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        requireActivity().requestedOrientation = if (lock) {
            ActivityInfo.SCREEN_ORIENTATION_LOCKED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * Returns null for a null or empty list or on any exception. A list longer than smartLen is
     * averaged into smartLen buckets of size list.size / smartLen, leaving leftover samples out;
     * 10 samples with smartLen 4 give buckets of 2 covering samples 0 to 7. If the maximum exceeds
     * byteRange, each value is scaled by byteRange / max, so with max 200 and byteRange 100 all
     * values halve and the trailing byte is 50.
     */
    fun compressWaveForm(list: ArrayList<Int>?, byteRange: Int, smartLen: Int): ByteArray? {
        if (list == null) return null
        if (list.isEmpty())
            return null
        try {
            var waveArray = list
            if (list?.size!! > smartLen) {
                val waveformArray = ArrayList<Int>()
                val sampleSize = list.size / smartLen

                for (i in 0 until smartLen) {
                    val subList =
                        list.subList(i * (sampleSize), (i + 1) * (sampleSize))
                    val avg = subList.average()
                    waveformArray.add(avg.toInt())
                }
                waveArray = waveformArray
            }
            val maxAmp = waveArray.maxOrNull() ?: return null
            val byteArray = ByteArray((waveArray.size) + 1)
            var i = 0
            val k: Double
            if (maxAmp > byteRange) {
                k = byteRange / maxAmp.toDouble()
                for (intValue in waveArray) byteArray[i++] = ((intValue * k).toInt()).toByte()
            } else {
                k = 1.0
                for (intValue in waveArray) byteArray[i++] = (intValue).toByte()
            }
            // last byte holds the scale factor in percent
            byteArray[i] = (k * 100).toInt().toByte()
            return byteArray
        } catch (e: Exception) {
        }
        return null
    }

    fun isAudioEnabled(): Boolean = isAudioEnabled
}
