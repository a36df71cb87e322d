/*
 * Holds typed references to the views of layout R.layout.fr_settings_encryption, whose root is a
 * ScrollView. The inflate overloads build the tree and hand its root to bind, which looks up
 * fifteen required children by id and reuses the root as scrollContainer. The private constructor
 * runs only when every lookup succeeds, so each public field of a built binding is non-null. A
 * missing child makes bind throw a NullPointerException naming the first absent id in lookup
 * order.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;

import im.actor.sdk.R;

public final class FrSettingsEncryptionBinding implements ViewBinding {
  /**
   * Same object as scrollContainer: bind passes the one root view for both.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout authItems;

  /**
   * Typed as FrameLayout, so the view under big_divider must be a FrameLayout or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout bigDivider;

  @NonNull
  public final LinearLayout deleteAccount;

  @NonNull
  public final LinearLayout lastSeen;

  @NonNull
  public final TextView loading;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final TextView securitySettingsTitle;

  @NonNull
  public final TextView settingsDeleteAccountHint;

  @NonNull
  public final TextView settingsDeleteAccountTitle;

  /**
   * The only field typed with a Material Components widget. The layout must hold a
   * MaterialCheckBox, or a subclass, under settingsJustContactCB, since bind assigns the lookup
   * result to this type.
   */
  @NonNull
  public final MaterialCheckBox settingsJustContactCB;

  @NonNull
  public final LinearLayout settingsJustContactLL;

  @NonNull
  public final TextView settingsLastSeenHint;

  @NonNull
  public final TextView settingsLastSeenTitle;

  @NonNull
  public final TextView settingsTerminateSessionsHint;

  @NonNull
  public final TextView settingsTerminateSessionsTitle;

  @NonNull
  public final LinearLayout terminateSessions;

  /**
   * Private, so bind is the only caller. Several parameters share the types LinearLayout and
   * TextView and are matched only by position, so a reordered argument list in bind would still
   * compile but bind views to the wrong fields.
   */
  private FrSettingsEncryptionBinding(@NonNull ScrollView rootView, @NonNull LinearLayout authItems,
      @NonNull FrameLayout bigDivider, @NonNull LinearLayout deleteAccount,
      @NonNull LinearLayout lastSeen, @NonNull TextView loading, @NonNull ScrollView scrollContainer,
      @NonNull TextView securitySettingsTitle, @NonNull TextView settingsDeleteAccountHint,
      @NonNull TextView settingsDeleteAccountTitle,
      @NonNull MaterialCheckBox settingsJustContactCB,
      @NonNull LinearLayout settingsJustContactLL, @NonNull TextView settingsLastSeenHint,
      @NonNull TextView settingsLastSeenTitle,
      @NonNull TextView settingsTerminateSessionsHint,
      @NonNull TextView settingsTerminateSessionsTitle,
      @NonNull LinearLayout terminateSessions) {
    this.rootView = rootView;
    this.authItems = authItems;
    this.bigDivider = bigDivider;
    this.deleteAccount = deleteAccount;
    this.lastSeen = lastSeen;
    this.loading = loading;
    this.scrollContainer = scrollContainer;
    this.securitySettingsTitle = securitySettingsTitle;
    this.settingsDeleteAccountHint = settingsDeleteAccountHint;
    this.settingsDeleteAccountTitle = settingsDeleteAccountTitle;
    this.settingsJustContactCB = settingsJustContactCB;
    this.settingsJustContactLL = settingsJustContactLL;
    this.settingsLastSeenHint = settingsLastSeenHint;
    this.settingsLastSeenTitle = settingsLastSeenTitle;
    this.settingsTerminateSessionsHint = settingsTerminateSessionsHint;
    this.settingsTerminateSessionsTitle = settingsTerminateSessionsTitle;
    this.terminateSessions = terminateSessions;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrSettingsEncryptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the caller must place getRoot() in a hierarchy and the root gets no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrSettingsEncryptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout root. Passing parent still lets
    // it build the root's layout params for that container.
    View root = inflater.inflate(R.layout.fr_settings_encryption, parent, false);
    // attachToParent true needs a non-null parent for this addView. Because bind runs afterwards,
    // a missing view leaves the root already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a ScrollView containing all fifteen required ids, whether or
   * not it came from inflate.
   */
  @NonNull
  public static FrSettingsEncryptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error below.
    int id;
    missingId: {
      // Lookups follow alphabetical order of field name. If both lastSeen and terminateSessions
      // are absent, the error names lastSeen, because its lookup comes first and its id is the one
      // held when the block is left.
      id = R.id.authItems;
      LinearLayout authItems = ViewBindings.findChildViewById(rootView, id);
      if (authItems == null) {
        break missingId;
      }

      id = R.id.big_divider;
      FrameLayout bigDivider = ViewBindings.findChildViewById(rootView, id);
      if (bigDivider == null) {
        break missingId;
      }

      id = R.id.deleteAccount;
      LinearLayout deleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.lastSeen;
      LinearLayout lastSeen = ViewBindings.findChildViewById(rootView, id);
      if (lastSeen == null) {
        break missingId;
      }

      id = R.id.loading;
      TextView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Reads no id and never breaks out. It runs only after the five lookups above have
      // succeeded, so a root of another class throws ClassCastException here.
      ScrollView scrollContainer = (ScrollView) rootView;

      id = R.id.security_settings_title;
      TextView securitySettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (securitySettingsTitle == null) {
        break missingId;
      }

      id = R.id.settings_delete_account_hint;
      TextView settingsDeleteAccountHint = ViewBindings.findChildViewById(rootView, id);
      if (settingsDeleteAccountHint == null) {
        break missingId;
      }

      id = R.id.settings_delete_account_title;
      TextView settingsDeleteAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsDeleteAccountTitle == null) {
        break missingId;
      }

      id = R.id.settingsJustContactCB;
      MaterialCheckBox settingsJustContactCB = ViewBindings.findChildViewById(rootView, id);
      if (settingsJustContactCB == null) {
        break missingId;
      }

      id = R.id.settingsJustContactLL;
      LinearLayout settingsJustContactLL = ViewBindings.findChildViewById(rootView, id);
      if (settingsJustContactLL == null) {
        break missingId;
      }

      id = R.id.settings_last_seen_hint;
      TextView settingsLastSeenHint = ViewBindings.findChildViewById(rootView, id);
      if (settingsLastSeenHint == null) {
        break missingId;
      }

      id = R.id.settings_last_seen_title;
      TextView settingsLastSeenTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsLastSeenTitle == null) {
        break missingId;
      }

      id = R.id.settings_terminate_sessions_hint;
      TextView settingsTerminateSessionsHint = ViewBindings.findChildViewById(rootView, id);
      if (settingsTerminateSessionsHint == null) {
        break missingId;
      }

      id = R.id.settings_terminate_sessions_title;
      TextView settingsTerminateSessionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsTerminateSessionsTitle == null) {
        break missingId;
      }

      id = R.id.terminateSessions;
      LinearLayout terminateSessions = ViewBindings.findChildViewById(rootView, id);
      if (terminateSessions == null) {
        break missingId;
      }

      // Reached only when every lookup has succeeded. The root is cast again for rootView, the
      // same object as scrollContainer.
      return new FrSettingsEncryptionBinding((ScrollView) rootView, authItems, bigDivider,
          deleteAccount, lastSeen, loading, scrollContainer, securitySettingsTitle,
          settingsDeleteAccountHint, settingsDeleteAccountTitle, settingsJustContactCB,
          settingsJustContactLL, settingsLastSeenHint, settingsLastSeenTitle,
          settingsTerminateSessionsHint, settingsTerminateSessionsTitle, terminateSessions);
    }
    // Turns the id left by the break into its resource name for the message, so the missing view
    // is named rather than shown as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so no binding exists with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
