/*
 * Shows a small bar for the voice message that VoicePlayerService is playing, and mirrors the
 * service's state into the bar. On each resume the fragment binds to the service. If the service
 * is running with a peer and a message, the fragment registers itself as the VoiceUiUpdater;
 * otherwise it unbinds and slides itself away. Taps send ACTION_TOGGLE or ACTION_STOP intents to
 * the service, flip its 2x flag on the bound instance, or scroll to or open the chat holding the
 * message. Service callbacks run on the main thread in the view lifecycle scope and update the
 * title and the play/pause icon; stop and disconnect paths unbind and remove the fragment.
 */
package im.actor.sdk.controllers.media.player.voice.controller

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import im.actor.core.entity.Message
import im.actor.core.entity.Peer
import im.actor.core.modules.chats.controller.MessagesDefaultFragment
import im.actor.sdk.ActorStyle
import im.actor.sdk.R
import im.actor.sdk.controllers.BaseViewBindingFragment
import im.actor.sdk.controllers.Intents
import im.actor.sdk.databinding.FragmentVoiceNotificationBinding
import im.actor.sdk.util.ActorSDKMessenger
import im.actor.sdk.util.gone
import im.actor.sdk.util.visible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VoiceNotificationFragment :
    BaseViewBindingFragment<FragmentVoiceNotificationBinding>(),
    VoiceUiUpdater {

    /**
     * Message whose sender and date make up the title. Each callback, a connect and a title tap
     * refresh it from the service; openChat dereferences it with !!, so scrollToMessage sets it
     * first.
     */
    private var currentMessage: Message? = null

    /**
     * A new connection is created on every resume and replaces the previous one.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Set only in onServiceConnected. Each unbind site checks it and clears it, so the fragment's
     * own unbind calls never release the same binding twice.
     */
    private var isServiceBound = false
    /**
     * Null until the service connects and again after a disconnect or onDestroy, so the pause and
     * speed taps do nothing while no service is bound.
     */
    private var serviceInstance: VoicePlayerService? = null

    override fun onCreateViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FragmentVoiceNotificationBinding {
        return FragmentVoiceNotificationBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    //region INIT
    private fun init() {
        // Works only while the service reports itself running. The button is swapped for the
        // progress bar until a play, pause, resume or stop callback makes the button visible again
        // and hides the bar.
        binding.voicePlayerNotificationPauseIV.setOnClickListener {
            serviceInstance?.let {
                if (it.isServiceRunning()) {
                    val intent = Intent(requireActivity(), VoicePlayerService::class.java)
                    intent.action = "im.actor.sdk.controllers.media.controller.ACTION_TOGGLE"
                    gone(binding.voicePlayerNotificationPauseIV)
                    visible(binding.voicePlayerNotificationPB)
                    requireActivity().startService(intent)
                }

            }

        }

        binding.voicePlayerNotificationSpeedIV.setOnClickListener { v ->
            serviceInstance?.let {
                // The tint is chosen from the value read back after setting it, so the icon shows
                // what the service now holds: primary colour when 2x is on, secondary text colour
                // when it is off.
                it.set2xEnabled(!it.is2xEnabled())
                ImageViewCompat.setImageTintList(
                    binding.voicePlayerNotificationSpeedIV,
                    ColorStateList.valueOf(
                        when (it.is2xEnabled()) {
                            true -> ActorStyle.getPrimaryColor(v.context)
                            else -> ActorStyle.getTextSecondaryColor(v.context)
                        }
                    )
                )
            }
        }
        binding.voicePlayerNotificationCloseIV.setOnClickListener {
            // The fragment releases its binding before asking the service to stop. It does not
            // remove itself here.
            if (isServiceBound) {
                if (serviceConnection != null) {
                    requireActivity().unbindService(serviceConnection!!)
                    isServiceBound = false
                }
            }
            val intent = Intent(requireActivity(), VoicePlayerService::class.java)
            intent.action = "im.actor.sdk.controllers.media.controller.ACTION_STOP"
            requireActivity().startService(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Any earlier binding is dropped before a fresh bind, because initServiceConnection always
        // builds a new ServiceConnection object.
        if (isServiceBound && serviceConnection != null) {
            requireActivity().unbindService(serviceConnection!!)
            isServiceBound = false
        }
        initServiceConnection()
        // The listener is set here rather than in init because openChat clears it before leaving;
        // setting it again on resume restores it when the user comes back.
        binding.voicePlayerNotificationTitleTV.setOnClickListener {
            scrollToMessage()
        }
    }
    //endregion

    //region ON_UI_UPDATER_CALLBACK
    override fun onStopService(currentMessage: Message) {
        // viewLifecycleOwnerLiveData holds null when the fragment has no view, and then the update
        // is skipped, so binding is only touched while a view exists.
        viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch(Dispatchers.Main) {
            if (isServiceBound) {
                if (serviceConnection != null) {
                    requireActivity().unbindService(serviceConnection!!)
                    isServiceBound = false
                }
            }
            closeAudioBar()
        }
    }

    /**
     * The play-style callbacks show the pause icon. onStopMusic and onPauseMusic show the play
     * icon instead. All of them store the message, rebuild the title and hide the progress bar.
     */
    override fun onPlayNewMusic(currentMessage: Message) {
        viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch(Dispatchers.Main) {
            this@VoiceNotificationFragment.currentMessage = currentMessage
            binding.voicePlayerNotificationTitleTV.text = getTitleText()
            binding.voicePlayerNotificationPauseIV.setImageResource(R.drawable.ic_pause_music)
            binding.voicePlayerNotificationPauseIV.isVisible = true
            binding.voicePlayerNotificationPB.isVisible = false
        }
    }

    override fun onError(currentMessage: Message) {

    }

    override fun onStopMusic(currentMessage: Message) {
        viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch(Dispatchers.Main) {
            this@VoiceNotificationFragment.currentMessage = currentMessage
            binding.voicePlayerNotificationTitleTV.text = getTitleText()
            binding.voicePlayerNotificationPauseIV.setImageResource(R.drawable.ic_play_music)
            binding.voicePlayerNotificationPauseIV.isVisible = true
            binding.voicePlayerNotificationPB.isVisible = false
        }

    }

    override fun onResumeMusic(currentMessage: Message) {
        viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch(Dispatchers.Main) {
            this@VoiceNotificationFragment.currentMessage = currentMessage
            binding.voicePlayerNotificationTitleTV.text = getTitleText()
            binding.voicePlayerNotificationPauseIV.setImageResource(R.drawable.ic_pause_music)
            binding.voicePlayerNotificationPauseIV.isVisible = true
            binding.voicePlayerNotificationPB.isVisible = false
        }
    }

    override fun onPauseMusic(currentMessage: Message) {
        viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch(Dispatchers.Main) {
            this@VoiceNotificationFragment.currentMessage = currentMessage
            binding.voicePlayerNotificationTitleTV.text = getTitleText()
            binding.voicePlayerNotificationPauseIV.setImageResource(R.drawable.ic_play_music)
            binding.voicePlayerNotificationPauseIV.isVisible = true
            binding.voicePlayerNotificationPB.isVisible = false
        }
    }

    override fun onProgress(currentMessage: Message, progress: Int) {

    }
    //endregion

    //region ON_DESTROY
    override fun onDestroy() {
        super.onDestroy()
        // The fragment unregisters first so the service stops calling into it before the binding
        // is released.
        serviceInstance?.removeCallBack(this)
        if (isServiceBound) {
            if (serviceConnection != null) {
                requireActivity().unbindService(serviceConnection!!)
                isServiceBound = false
            }
        }
        serviceInstance = null
    }
    //endregion

    private fun initServiceConnection() {
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // The bind counts as live as soon as the system connects, even if the checks below
                // then reject it.
                isServiceBound = true
                // Casting to VoiceBinder throws ClassCastException for any other binder type.
                serviceInstance = (service as VoicePlayerService.VoiceBinder).getService()

                val instance = serviceInstance
                // All four conditions must hold. For example, BIND_AUTO_CREATE can start an idle
                // service with no current message; that case takes the else branch and closes the
                // bar.
                if (instance != null && instance.isServiceRunning() && instance.currentPeer != null && instance.currentMessage != null) {
                    currentMessage = instance.currentMessage
                    binding.voicePlayerNotificationTitleTV.text = getTitleText()
                    when (instance.isPlaying()) {
                        true -> binding.voicePlayerNotificationPauseIV.setImageResource(R.drawable.ic_pause_music)
                        else -> binding.voicePlayerNotificationPauseIV.setImageResource(R.drawable.ic_play_music)
                    }
                    ImageViewCompat.setImageTintList(
                        binding.voicePlayerNotificationSpeedIV,
                        ColorStateList.valueOf(
                            when (instance.is2xEnabled()) {
                                true -> ActorStyle.getPrimaryColor(binding.voicePlayerNotificationSpeedIV.context)
                                else -> ActorStyle.getTextSecondaryColor(binding.voicePlayerNotificationSpeedIV.context)
                            }
                        )
                    )
                    gone(binding.voicePlayerNotificationPB)
                    visible(binding.voicePlayerNotificationPauseIV)
                    // Removing before registering means a rebind on every resume does not depend
                    // on an earlier registration having been cleared.
                    serviceInstance?.removeCallBack(this@VoiceNotificationFragment)
                    serviceInstance?.registerCallBack(this@VoiceNotificationFragment)
                } else {
                    if (isServiceBound) {
                        if (serviceConnection != null) {
                            requireActivity().unbindService(serviceConnection!!)
                            isServiceBound = false
                        }
                    }
                    serviceInstance = null
                    closeAudioBar()
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // Android calls this when the service's process goes away unexpectedly, not after
                // unbindService, so the bar closes here without another unbind.
                isServiceBound = false
                serviceInstance = null
                closeAudioBar()
            }
        }

        val intent = Intent(requireActivity(), VoicePlayerService::class.java)
        // BIND_AUTO_CREATE creates the service if needed. Whether the bar stays is decided in
        // onServiceConnected.
        requireActivity().bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
    }

    //region PRIVATE_FUN
    private fun closeAudioBar() {
        val audioBarAnimation =
            AnimationUtils.loadAnimation(requireContext(), androidx.appcompat.R.anim.abc_slide_out_top)
        // A 200 ms slide-out. The fragment is removed only after the animation ends.
        audioBarAnimation.duration = 200
        audioBarAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                try {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state. Any exception from the transaction is swallowed.
                    parentFragmentManager
                        .beginTransaction()
                        .remove(this@VoiceNotificationFragment)
                        .commitAllowingStateLoss()
                } catch (e: Exception) {

                }
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        // If the view is already null, no animation starts and the removal in onAnimationEnd never
        // runs.
        view?.startAnimation(audioBarAnimation)
    }

    /**
     * The method scrolls the current screen only when it already shows the message's conversation;
     * otherwise it opens the chat.
     */
    private fun scrollToMessage() {
        serviceInstance?.let {
            if (it.currentPeer != null && it.currentMessage != null) {
                val peer = it.currentPeer!!
                currentMessage = it.currentMessage
                val parentFragment = this@VoiceNotificationFragment.parentFragment
                if (parentFragment is MessagesDefaultFragment<*, *>) {
                    val isSame = parentFragment.peer == peer
                    if (isSame) {
                        // Messages with parentId null or 0 scroll in the same peer. A message with
                        // another parentId scrolls only when it matches the parent fragment's
                        // parentId; for example, 42 against 42 scrolls and 42 against 7 opens the
                        // chat.
                        if (currentMessage!!.parentId == null) {
                            parentFragment.scrollWithRid(currentMessage!!.rid, true)
                        } else {
                            if (currentMessage!!.parentId != null && currentMessage!!.parentId == 0L) {
                                parentFragment.scrollWithRid(currentMessage!!.rid, true)
                            } else {
                                if (currentMessage!!.parentId == parentFragment.parentId) {
                                    parentFragment.scrollWithRid(currentMessage!!.rid, true)
                                } else {
                                    openChat(peer)
                                }
                            }
                        }
                    } else {
                        openChat(peer)
                    }
                } else {
                    openChat(peer)
                }
            }
        }
    }

    private fun openChat(peer: Peer) {
        // The method returns without action if the fragment is detached.
        val ctx = context ?: return
        // Clearing the listener prevents repeated taps from starting several activities; onResume
        // sets it again.
        binding.voicePlayerNotificationTitleTV.setOnClickListener(null)
        startActivity(
            Intents.openChatDialogAndScrollToMessage(
                peer,
                false,
                false,
                currentMessage!!.rid,
                ctx
            )
        )
    }

    /**
     * The title is "performer name - date and time" built with the messenger's formatter, or an
     * empty string when there is no message yet.
     */
    private fun getTitleText(): String {
        currentMessage?.let {
            return "${ActorSDKMessenger.messenger().formatter.formatPerformerName(it.senderId)} - ${
                ActorSDKMessenger.messenger().formatter.formatGenericDateAndTime(it.date)
            }"
        } ?: run {
            return ""
        }
    }
    //endregion

}
