/*
 * Wraps the view tree of layout R.layout.fr_settings_chat in an object that holds one typed, final
 * reference per required view, so callers look each view up only once. Either inflate overload
 * builds the tree and passes its root to bind; bind can also be called directly on a tree inflated
 * elsewhere. bind finds every required child by id, reuses the root itself as the scroll
 * container, and calls the private constructor only once all lookups have succeeded. If any child
 * is absent, no binding is built and bind throws a NullPointerException naming the first missing
 * id. An instance holds no state beyond these references.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import im.actor.sdk.R;

public final class FrSettingsChatBinding implements ViewBinding {
  /**
   * This is the same object as scrollContainer, because bind passes the one root view for both, so
   * getRoot() and scrollContainer give identical references.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public field here, this is set only by the constructor, which bind calls after a
   * successful lookup, so no field of a built binding is null. Each CheckBox field has a matching
   * LinearLayout field whose name ends in Cont.
   */
  @NonNull
  public final CheckBox animationAutoDownload;

  @NonNull
  public final LinearLayout animationAutoDownloadCont;

  @NonNull
  public final CheckBox animationAutoPlay;

  @NonNull
  public final LinearLayout animationAutoPlayCont;

  @NonNull
  public final CheckBox audioAutoDownload;

  @NonNull
  public final LinearLayout audioAutoDownloadCont;

  /**
   * Typed as a plain View, so any widget class under this id satisfies the lookup. Fields typed
   * more narrowly need a view of that class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final View dividerBot;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final CheckBox docAutoDownload;

  @NonNull
  public final LinearLayout docAutoDownloadCont;

  @NonNull
  public final CheckBox imageAutoDownload;

  @NonNull
  public final LinearLayout imageAutoDownloadCont;

  /**
   * Not looked up by id: bind casts the root itself, so this holds the layout's top-level view,
   * and a root that is not a ScrollView fails that cast.
   */
  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final CheckBox sendByEnter;

  @NonNull
  public final LinearLayout sendByEnterCont;

  @NonNull
  public final TextView settingsAnimationAutoPlayHint;

  @NonNull
  public final TextView settingsAnimationAutoPlayTitle;

  @NonNull
  public final TextView settingsAnimationDownloadTitle;

  @NonNull
  public final TextView settingsAudioDownloadTitle;

  @NonNull
  public final TextView settingsDocDownloadTitle;

  @NonNull
  public final TextView settingsImageDownloadTitle;

  @NonNull
  public final TextView settingsSendByEnterTitle;

  @NonNull
  public final TextView settingsSetByEnterHint;

  @NonNull
  public final TextView settingsVideoDownloadTitle;

  @NonNull
  public final CheckBox videoAutoDownload;

  @NonNull
  public final LinearLayout videoAutoDownloadCont;

  /**
   * Private, so bind is the only way to build an instance. Many parameters share the types
   * CheckBox, LinearLayout and TextView and are told apart only by position, so swapping two
   * arguments in the call at the end of bind would still compile but attach the wrong views to
   * fields.
   */
  private FrSettingsChatBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox animationAutoDownload, @NonNull LinearLayout animationAutoDownloadCont,
      @NonNull CheckBox animationAutoPlay, @NonNull LinearLayout animationAutoPlayCont,
      @NonNull CheckBox audioAutoDownload, @NonNull LinearLayout audioAutoDownloadCont,
      @NonNull View dividerBot, @NonNull View dividerTop, @NonNull CheckBox docAutoDownload,
      @NonNull LinearLayout docAutoDownloadCont, @NonNull CheckBox imageAutoDownload,
      @NonNull LinearLayout imageAutoDownloadCont, @NonNull ScrollView scrollContainer,
      @NonNull CheckBox sendByEnter, @NonNull LinearLayout sendByEnterCont,
      @NonNull TextView settingsAnimationAutoPlayHint,
      @NonNull TextView settingsAnimationAutoPlayTitle,
      @NonNull TextView settingsAnimationDownloadTitle,
      @NonNull TextView settingsAudioDownloadTitle, @NonNull TextView settingsDocDownloadTitle,
      @NonNull TextView settingsImageDownloadTitle, @NonNull TextView settingsSendByEnterTitle,
      @NonNull TextView settingsSetByEnterHint, @NonNull TextView settingsVideoDownloadTitle,
      @NonNull CheckBox videoAutoDownload, @NonNull LinearLayout videoAutoDownloadCont) {
    this.rootView = rootView;
    this.animationAutoDownload = animationAutoDownload;
    this.animationAutoDownloadCont = animationAutoDownloadCont;
    this.animationAutoPlay = animationAutoPlay;
    this.animationAutoPlayCont = animationAutoPlayCont;
    this.audioAutoDownload = audioAutoDownload;
    this.audioAutoDownloadCont = audioAutoDownloadCont;
    this.dividerBot = dividerBot;
    this.dividerTop = dividerTop;
    this.docAutoDownload = docAutoDownload;
    this.docAutoDownloadCont = docAutoDownloadCont;
    this.imageAutoDownload = imageAutoDownload;
    this.imageAutoDownloadCont = imageAutoDownloadCont;
    this.scrollContainer = scrollContainer;
    this.sendByEnter = sendByEnter;
    this.sendByEnterCont = sendByEnterCont;
    this.settingsAnimationAutoPlayHint = settingsAnimationAutoPlayHint;
    this.settingsAnimationAutoPlayTitle = settingsAnimationAutoPlayTitle;
    this.settingsAnimationDownloadTitle = settingsAnimationDownloadTitle;
    this.settingsAudioDownloadTitle = settingsAudioDownloadTitle;
    this.settingsDocDownloadTitle = settingsDocDownloadTitle;
    this.settingsImageDownloadTitle = settingsImageDownloadTitle;
    this.settingsSendByEnterTitle = settingsSendByEnterTitle;
    this.settingsSetByEnterHint = settingsSetByEnterHint;
    this.settingsVideoDownloadTitle = settingsVideoDownloadTitle;
    this.videoAutoDownload = videoAutoDownload;
    this.videoAutoDownloadCont = videoAutoDownloadCont;
  }

  /**
   * Satisfies ViewBinding with a narrower return type, so callers get the ScrollView without a
   * cast. This is the view the caller places into its hierarchy.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrSettingsChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not
    // attached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrSettingsChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root rather than the parent; a
    // non-null parent is still passed so that the root's layout params are built for that
    // container.
    View root = inflater.inflate(R.layout.fr_settings_chat, parent, false);
    // Attaching is done here by hand instead; attachToParent true requires a non-null parent,
    // since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added, so if a required view is missing the exception
    // leaves the root already attached to parent.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ScrollView holding all required ids.
   * ViewBindings.findChildViewById searches the root's descendants for each id and returns null
   * when none matches.
   */
  @NonNull
  public static FrSettingsChatBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name, and only the first absent view is
      // reported: if both dividerTop and videoAutoDownload are missing, the message names
      // dividerTop, because its lookup comes first.
      id = R.id.animationAutoDownload;
      CheckBox animationAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (animationAutoDownload == null) {
        break missingId;
      }

      id = R.id.animationAutoDownloadCont;
      LinearLayout animationAutoDownloadCont = ViewBindings.findChildViewById(rootView, id);
      if (animationAutoDownloadCont == null) {
        break missingId;
      }

      id = R.id.animationAutoPlay;
      CheckBox animationAutoPlay = ViewBindings.findChildViewById(rootView, id);
      if (animationAutoPlay == null) {
        break missingId;
      }

      id = R.id.animationAutoPlayCont;
      LinearLayout animationAutoPlayCont = ViewBindings.findChildViewById(rootView, id);
      if (animationAutoPlayCont == null) {
        break missingId;
      }

      id = R.id.audioAutoDownload;
      CheckBox audioAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (audioAutoDownload == null) {
        break missingId;
      }

      id = R.id.audioAutoDownloadCont;
      LinearLayout audioAutoDownloadCont = ViewBindings.findChildViewById(rootView, id);
      if (audioAutoDownloadCont == null) {
        break missingId;
      }

      id = R.id.dividerBot;
      View dividerBot = ViewBindings.findChildViewById(rootView, id);
      if (dividerBot == null) {
        break missingId;
      }

      id = R.id.dividerTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.docAutoDownload;
      CheckBox docAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (docAutoDownload == null) {
        break missingId;
      }

      id = R.id.docAutoDownloadCont;
      LinearLayout docAutoDownloadCont = ViewBindings.findChildViewById(rootView, id);
      if (docAutoDownloadCont == null) {
        break missingId;
      }

      id = R.id.imageAutoDownload;
      CheckBox imageAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (imageAutoDownload == null) {
        break missingId;
      }

      id = R.id.imageAutoDownloadCont;
      LinearLayout imageAutoDownloadCont = ViewBindings.findChildViewById(rootView, id);
      if (imageAutoDownloadCont == null) {
        break missingId;
      }

      // Reads no id and so never breaks out. It runs only after the twelve lookups above have
      // succeeded, so a root that is not a ScrollView throws ClassCastException here, before
      // sendByEnter is checked.
      ScrollView scrollContainer = (ScrollView) rootView;

      id = R.id.sendByEnter;
      CheckBox sendByEnter = ViewBindings.findChildViewById(rootView, id);
      if (sendByEnter == null) {
        break missingId;
      }

      id = R.id.sendByEnterCont;
      LinearLayout sendByEnterCont = ViewBindings.findChildViewById(rootView, id);
      if (sendByEnterCont == null) {
        break missingId;
      }

      id = R.id.settings_animation_auto_play_hint;
      TextView settingsAnimationAutoPlayHint = ViewBindings.findChildViewById(rootView, id);
      if (settingsAnimationAutoPlayHint == null) {
        break missingId;
      }

      id = R.id.settings_animation_auto_play_title;
      TextView settingsAnimationAutoPlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsAnimationAutoPlayTitle == null) {
        break missingId;
      }

      id = R.id.settings_animation_download_title;
      TextView settingsAnimationDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsAnimationDownloadTitle == null) {
        break missingId;
      }

      id = R.id.settings_audio_download_title;
      TextView settingsAudioDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsAudioDownloadTitle == null) {
        break missingId;
      }

      id = R.id.settings_doc_download_title;
      TextView settingsDocDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsDocDownloadTitle == null) {
        break missingId;
      }

      id = R.id.settings_image_download_title;
      TextView settingsImageDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsImageDownloadTitle == null) {
        break missingId;
      }

      id = R.id.settings_send_by_enter_title;
      TextView settingsSendByEnterTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsSendByEnterTitle == null) {
        break missingId;
      }

      id = R.id.settings_set_by_enter_hint;
      TextView settingsSetByEnterHint = ViewBindings.findChildViewById(rootView, id);
      if (settingsSetByEnterHint == null) {
        break missingId;
      }

      id = R.id.settings_video_download_title;
      TextView settingsVideoDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsVideoDownloadTitle == null) {
        break missingId;
      }

      id = R.id.videoAutoDownload;
      CheckBox videoAutoDownload = ViewBindings.findChildViewById(rootView, id);
      if (videoAutoDownload == null) {
        break missingId;
      }

      id = R.id.videoAutoDownloadCont;
      LinearLayout videoAutoDownloadCont = ViewBindings.findChildViewById(rootView, id);
      if (videoAutoDownloadCont == null) {
        break missingId;
      }

      // Reached only when all 25 id lookups have succeeded. The root is cast again for the
      // rootView parameter, giving the same object already held in scrollContainer.
      return new FrSettingsChatBinding((ScrollView) rootView, animationAutoDownload,
          animationAutoDownloadCont, animationAutoPlay, animationAutoPlayCont, audioAutoDownload,
          audioAutoDownloadCont, dividerBot, dividerTop, docAutoDownload, docAutoDownloadCont,
          imageAutoDownload, imageAutoDownloadCont, scrollContainer, sendByEnter, sendByEnterCont,
          settingsAnimationAutoPlayHint, settingsAnimationAutoPlayTitle,
          settingsAnimationDownloadTitle, settingsAudioDownloadTitle, settingsDocDownloadTitle,
          settingsImageDownloadTitle, settingsSendByEnterTitle, settingsSetByEnterHint,
          settingsVideoDownloadTitle, videoAutoDownload, videoAutoDownloadCont);
    }
    // Resolves the numeric id left by the break to its full resource name through
    // Resources.getResourceName, so the message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
