/*
 * Builds the chat settings screen, where each checkbox mirrors one messenger preference. Each
 * click reads the stored value, writes its negation back to the messenger, then sets the checkbox
 * from a fresh read. The checkbox therefore shows the stored state, not its own click-toggled
 * state. Send-by-enter is wired inline, and the five media auto-play and auto-download options go
 * through setupCheckbox.
 */
package im.actor.sdk.controllers.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import im.actor.sdk.ActorStyle;
import im.actor.sdk.R;
import im.actor.sdk.controllers.BaseFragment;
import im.actor.sdk.util.ActorSDKMessenger;

public class ChatSettingsFragment extends BaseFragment {

    public ChatSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fr_settings_chat, container, false);

        // Both dividers take their colour from the current style, not from the layout.
        res.findViewById(R.id.dividerTop).setBackgroundColor(ActorStyle.getDividerColor(getContext()));
        res.findViewById(R.id.dividerBot).setBackgroundColor(ActorStyle.getDividerColor(getContext()));

        CheckBox sendByEnter = res.findViewById(R.id.sendByEnter);
        sendByEnter.setChecked(ActorSDKMessenger.messenger().isSendByEnterEnabled());
        // Flips the stored value, then re-reads it. The box has already toggled itself on click,
        // and this re-read keeps it matching what the messenger actually holds.
        View.OnClickListener sendByEnterClickListener = v -> {
                ActorSDKMessenger.messenger().changeSendByEnter(!ActorSDKMessenger.messenger().isSendByEnterEnabled());
                sendByEnter.setChecked(ActorSDKMessenger.messenger().isSendByEnterEnabled());
        };
        sendByEnter.setOnClickListener(sendByEnterClickListener);

        // Attaches the same listener to the surrounding row, so a tap anywhere on the row toggles
        // the setting the same way.
        res.findViewById(R.id.sendByEnterCont).setOnClickListener(sendByEnterClickListener);

        // Each call passes a toggler that negates the current value and a reader for the same
        // preference. If they named different preferences, the box would show the wrong one.
        setupCheckbox(res, R.id.animationAutoPlay, R.id.animationAutoPlayCont, R.id.settings_animation_auto_play_title, () -> ActorSDKMessenger.messenger().changeAnimationAutoPlayEnabled(!ActorSDKMessenger.messenger().isAnimationAutoPlayEnabled()), () -> ActorSDKMessenger.messenger().isAnimationAutoPlayEnabled());
        setupCheckbox(res, R.id.animationAutoDownload, R.id.animationAutoDownloadCont, R.id.settings_animation_download_title, () -> ActorSDKMessenger.messenger().changeAnimationAutoDownloadEnabled(!ActorSDKMessenger.messenger().isAnimationAutoDownloadEnabled()), () -> ActorSDKMessenger.messenger().isAnimationAutoDownloadEnabled());
        setupCheckbox(res, R.id.imageAutoDownload, R.id.imageAutoDownloadCont, R.id.settings_image_download_title, () -> ActorSDKMessenger.messenger().changeImageAutoDownloadEnabled(!ActorSDKMessenger.messenger().isImageAutoDownloadEnabled()), () -> ActorSDKMessenger.messenger().isImageAutoDownloadEnabled());
        setupCheckbox(res, R.id.videoAutoDownload, R.id.videoAutoDownloadCont, R.id.settings_video_download_title, () -> ActorSDKMessenger.messenger().changeVideoAutoDownloadEnabled(!ActorSDKMessenger.messenger().isVideoAutoDownloadEnabled()), () -> ActorSDKMessenger.messenger().isVideoAutoDownloadEnabled());
        setupCheckbox(res, R.id.audioAutoDownload, R.id.audioAutoDownloadCont, R.id.settings_audio_download_title, () -> ActorSDKMessenger.messenger().changeAudioAutoDownloadEnabled(!ActorSDKMessenger.messenger().isAudioAutoDownloadEnabled()), () -> ActorSDKMessenger.messenger().isAudioAutoDownloadEnabled());
        setupCheckbox(res, R.id.docAutoDownload, R.id.docAutoDownloadCont, R.id.settings_doc_download_title, () -> ActorSDKMessenger.messenger().changeDocAutoDownloadEnabled(!ActorSDKMessenger.messenger().isDocAutoDownloadEnabled()), () -> ActorSDKMessenger.messenger().isDocAutoDownloadEnabled());

        return res;
    }

    /**
     * Shared wiring for one preference. The box starts from the checker's value, and the checkbox
     * and its container share one listener that runs the toggler and then resyncs the box. The
     * titleId argument is not read here.
     */
    private void setupCheckbox(View view, int checkboxId, int containerId, int titleId, OnClLstnr onClickListener, Checker checker) {
        CheckBox checkBox = view.findViewById(checkboxId);
        checkBox.setChecked(checker.check());
        View.OnClickListener clickListener = v -> {
            onClickListener.onClick();
            checkBox.setChecked(checker.check());
        };
        checkBox.setOnClickListener(clickListener);

        view.findViewById(containerId).setOnClickListener(clickListener);
    }

    /**
     * Small callbacks so each preference can be passed as a toggle action plus a value reader.
     */
    private interface OnClLstnr {
        void onClick();
    }
    private interface Checker {
        boolean check();
    }


}
