/*
 * Ties the activity_dev layout, a ScrollView holding twenty-six child views, to final typed
 * fields. The children are buttons, checkboxes, text input fields and one text view. inflate
 * builds the tree from the layout and passes its root to bind. bind looks each view up by ID in a
 * fixed order and constructs the binding only after all of them are found. The first ID that
 * cannot be found ends bind with a NullPointerException naming it, so callers never receive a
 * partly filled binding.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

import im.actor.sdk.R;

public final class ActivityDevBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton addReminder;

  @NonNull
  public final MaterialTextView analyticsEventsLog;

  @NonNull
  public final MaterialButton btnDatabase;

  @NonNull
  public final MaterialButton btnEditWalletInfo;

  @NonNull
  public final MaterialButton btnShowCurrentEvents;

  @NonNull
  public final MaterialButton btnShowLog;

  @NonNull
  public final MaterialButton btnSlider;

  @NonNull
  public final Button contactClearBT;

  @NonNull
  public final MaterialButton deletePeerBtn;

  @NonNull
  public final TextInputEditText deletePeerIds;

  @NonNull
  public final MaterialCheckBox isLoremCB;

  @NonNull
  public final TextInputEditText msgCountET;

  @NonNull
  public final TextInputEditText peerIdSearchOnlyForAliET;

  @NonNull
  public final TextInputEditText phraseSearchOnlyForAliET;

  @NonNull
  public final MaterialCheckBox searchIsGroupForAliCB;

  @NonNull
  public final MaterialButton searchPeerOnlyForAliBT;

  @NonNull
  public final MaterialButton seenBtn;

  @NonNull
  public final TextInputEditText seenPeerId;

  @NonNull
  public final MaterialButton sendBtn;

  @NonNull
  public final TextInputEditText sendPeerIds;

  @NonNull
  public final MaterialButton streamBT;

  @NonNull
  public final TextInputEditText streamLinkET;

  @NonNull
  public final MaterialCheckBox toggleLogCB;

  @NonNull
  public final MaterialButton webViewClearCacheBT;

  @NonNull
  public final MaterialButton webViewLinkBT;

  @NonNull
  public final TextInputEditText webViewLinkET;

  /**
   * Parameters come in the same order as the field declarations. Many share a type, such as the
   * thirteen MaterialButton ones, so the compiler would not catch two of them swapped at the call
   * in bind, and the wrong view would quietly land in a field.
   */
  private ActivityDevBinding(@NonNull ScrollView rootView, @NonNull MaterialButton addReminder,
      @NonNull MaterialTextView analyticsEventsLog, @NonNull MaterialButton btnDatabase,
      @NonNull MaterialButton btnEditWalletInfo, @NonNull MaterialButton btnShowCurrentEvents,
      @NonNull MaterialButton btnShowLog, @NonNull MaterialButton btnSlider,
      @NonNull Button contactClearBT, @NonNull MaterialButton deletePeerBtn,
      @NonNull TextInputEditText deletePeerIds, @NonNull MaterialCheckBox isLoremCB,
      @NonNull TextInputEditText msgCountET, @NonNull TextInputEditText peerIdSearchOnlyForAliET,
      @NonNull TextInputEditText phraseSearchOnlyForAliET,
      @NonNull MaterialCheckBox searchIsGroupForAliCB,
      @NonNull MaterialButton searchPeerOnlyForAliBT, @NonNull MaterialButton seenBtn,
      @NonNull TextInputEditText seenPeerId, @NonNull MaterialButton sendBtn,
      @NonNull TextInputEditText sendPeerIds, @NonNull MaterialButton streamBT,
      @NonNull TextInputEditText streamLinkET, @NonNull MaterialCheckBox toggleLogCB,
      @NonNull MaterialButton webViewClearCacheBT, @NonNull MaterialButton webViewLinkBT,
      @NonNull TextInputEditText webViewLinkET) {
    this.rootView = rootView;
    this.addReminder = addReminder;
    this.analyticsEventsLog = analyticsEventsLog;
    this.btnDatabase = btnDatabase;
    this.btnEditWalletInfo = btnEditWalletInfo;
    this.btnShowCurrentEvents = btnShowCurrentEvents;
    this.btnShowLog = btnShowLog;
    this.btnSlider = btnSlider;
    this.contactClearBT = contactClearBT;
    this.deletePeerBtn = deletePeerBtn;
    this.deletePeerIds = deletePeerIds;
    this.isLoremCB = isLoremCB;
    this.msgCountET = msgCountET;
    this.peerIdSearchOnlyForAliET = peerIdSearchOnlyForAliET;
    this.phraseSearchOnlyForAliET = phraseSearchOnlyForAliET;
    this.searchIsGroupForAliCB = searchIsGroupForAliCB;
    this.searchPeerOnlyForAliBT = searchPeerOnlyForAliBT;
    this.seenBtn = seenBtn;
    this.seenPeerId = seenPeerId;
    this.sendBtn = sendBtn;
    this.sendPeerIds = sendPeerIds;
    this.streamBT = streamBT;
    this.streamLinkET = streamLinkET;
    this.toggleLogCB = toggleLogCB;
    this.webViewClearCacheBT = webViewClearCacheBT;
    this.webViewLinkBT = webViewLinkBT;
    this.webViewLinkET = webViewLinkET;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout attributes on the root element are not turned into layout
    // params. The three-argument form should be used when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. parent is passed only so the inflater can build layout params
    // for the root, and addView below does the attaching. That call throws NullPointerException if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_dev, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevBinding bind(@NonNull View rootView) {
    // Assigned only on a failure path, just before its break, and read only after the labeled
    // block. The success path returns from inside the block, so id is always set whenever it is
    // read.
    int id;
    // Lookups run in declaration order and stop at the first miss. For example, with addReminder
    // present but analyticsEventsLog absent, id becomes R.id.analyticsEventsLog. The break then
    // skips the remaining twenty-four lookups and the constructor, and control resumes after the
    // block.
    missingId: {
      MaterialButton addReminder = ViewBindings.findChildViewById(rootView, R.id.addReminder);
      if (addReminder == null) {
        id = R.id.addReminder;
        break missingId;
      }
      MaterialTextView analyticsEventsLog = ViewBindings.findChildViewById(rootView, R.id.analyticsEventsLog);
      if (analyticsEventsLog == null) {
        id = R.id.analyticsEventsLog;
        break missingId;
      }
      MaterialButton btnDatabase = ViewBindings.findChildViewById(rootView, R.id.btnDatabase);
      if (btnDatabase == null) {
        id = R.id.btnDatabase;
        break missingId;
      }
      MaterialButton btnEditWalletInfo = ViewBindings.findChildViewById(rootView, R.id.btnEditWalletInfo);
      if (btnEditWalletInfo == null) {
        id = R.id.btnEditWalletInfo;
        break missingId;
      }
      MaterialButton btnShowCurrentEvents = ViewBindings.findChildViewById(rootView, R.id.btnShowCurrentEvents);
      if (btnShowCurrentEvents == null) {
        id = R.id.btnShowCurrentEvents;
        break missingId;
      }
      MaterialButton btnShowLog = ViewBindings.findChildViewById(rootView, R.id.btnShowLog);
      if (btnShowLog == null) {
        id = R.id.btnShowLog;
        break missingId;
      }
      MaterialButton btnSlider = ViewBindings.findChildViewById(rootView, R.id.btnSlider);
      if (btnSlider == null) {
        id = R.id.btnSlider;
        break missingId;
      }
      Button contactClearBT = ViewBindings.findChildViewById(rootView, R.id.contactClearBT);
      if (contactClearBT == null) {
        id = R.id.contactClearBT;
        break missingId;
      }
      MaterialButton deletePeerBtn = ViewBindings.findChildViewById(rootView, R.id.deletePeerBtn);
      if (deletePeerBtn == null) {
        id = R.id.deletePeerBtn;
        break missingId;
      }
      TextInputEditText deletePeerIds = ViewBindings.findChildViewById(rootView, R.id.deletePeerIds);
      if (deletePeerIds == null) {
        id = R.id.deletePeerIds;
        break missingId;
      }
      MaterialCheckBox isLoremCB = ViewBindings.findChildViewById(rootView, R.id.isLoremCB);
      if (isLoremCB == null) {
        id = R.id.isLoremCB;
        break missingId;
      }
      TextInputEditText msgCountET = ViewBindings.findChildViewById(rootView, R.id.msgCountET);
      if (msgCountET == null) {
        id = R.id.msgCountET;
        break missingId;
      }
      TextInputEditText peerIdSearchOnlyForAliET = ViewBindings.findChildViewById(rootView, R.id.peerIdSearchOnlyForAliET);
      if (peerIdSearchOnlyForAliET == null) {
        id = R.id.peerIdSearchOnlyForAliET;
        break missingId;
      }
      TextInputEditText phraseSearchOnlyForAliET = ViewBindings.findChildViewById(rootView, R.id.phraseSearchOnlyForAliET);
      if (phraseSearchOnlyForAliET == null) {
        id = R.id.phraseSearchOnlyForAliET;
        break missingId;
      }
      MaterialCheckBox searchIsGroupForAliCB = ViewBindings.findChildViewById(rootView, R.id.searchIsGroupForAliCB);
      if (searchIsGroupForAliCB == null) {
        id = R.id.searchIsGroupForAliCB;
        break missingId;
      }
      MaterialButton searchPeerOnlyForAliBT = ViewBindings.findChildViewById(rootView, R.id.searchPeerOnlyForAliBT);
      if (searchPeerOnlyForAliBT == null) {
        id = R.id.searchPeerOnlyForAliBT;
        break missingId;
      }
      MaterialButton seenBtn = ViewBindings.findChildViewById(rootView, R.id.seenBtn);
      if (seenBtn == null) {
        id = R.id.seenBtn;
        break missingId;
      }
      TextInputEditText seenPeerId = ViewBindings.findChildViewById(rootView, R.id.seenPeerId);
      if (seenPeerId == null) {
        id = R.id.seenPeerId;
        break missingId;
      }
      MaterialButton sendBtn = ViewBindings.findChildViewById(rootView, R.id.sendBtn);
      if (sendBtn == null) {
        id = R.id.sendBtn;
        break missingId;
      }
      // Like every later lookup, this one runs only when each earlier ID was found. A layout
      // missing several views therefore reports only the earliest of them in this sequence.
      TextInputEditText sendPeerIds = ViewBindings.findChildViewById(rootView, R.id.sendPeerIds);
      if (sendPeerIds == null) {
        id = R.id.sendPeerIds;
        break missingId;
      }
      MaterialButton streamBT = ViewBindings.findChildViewById(rootView, R.id.streamBT);
      if (streamBT == null) {
        id = R.id.streamBT;
        break missingId;
      }
      TextInputEditText streamLinkET = ViewBindings.findChildViewById(rootView, R.id.streamLinkET);
      if (streamLinkET == null) {
        id = R.id.streamLinkET;
        break missingId;
      }
      MaterialCheckBox toggleLogCB = ViewBindings.findChildViewById(rootView, R.id.toggleLogCB);
      if (toggleLogCB == null) {
        id = R.id.toggleLogCB;
        break missingId;
      }
      MaterialButton webViewClearCacheBT = ViewBindings.findChildViewById(rootView, R.id.webViewClearCacheBT);
      if (webViewClearCacheBT == null) {
        id = R.id.webViewClearCacheBT;
        break missingId;
      }
      MaterialButton webViewLinkBT = ViewBindings.findChildViewById(rootView, R.id.webViewLinkBT);
      if (webViewLinkBT == null) {
        id = R.id.webViewLinkBT;
        break missingId;
      }
      TextInputEditText webViewLinkET = ViewBindings.findChildViewById(rootView, R.id.webViewLinkET);
      if (webViewLinkET == null) {
        id = R.id.webViewLinkET;
        break missingId;
      }
      // Reached only when all twenty-six lookups succeeded. The cast to ScrollView still throws
      // ClassCastException if the layout root is another view type, even though every child was
      // found.
      return new ActivityDevBinding((ScrollView) rootView, addReminder, analyticsEventsLog,
          btnDatabase, btnEditWalletInfo, btnShowCurrentEvents, btnShowLog, btnSlider,
          contactClearBT, deletePeerBtn, deletePeerIds, isLoremCB, msgCountET,
          peerIdSearchOnlyForAliET, phraseSearchOnlyForAliET, searchIsGroupForAliCB,
          searchPeerOnlyForAliBT, seenBtn, seenPeerId, sendBtn, sendPeerIds, streamBT, streamLinkET,
          toggleLogCB, webViewClearCacheBT, webViewLinkBT, webViewLinkET);
    }
    // getResourceName maps the numeric ID back to a name of the form package:id/entry, for example
    // ending in id/webViewLinkET when that view was the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // concat joins the fixed prefix and the resolved name, giving a message like "Missing required
    // view with ID: package:id/analyticsEventsLog".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
