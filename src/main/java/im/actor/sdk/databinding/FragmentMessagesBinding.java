/*
 * Builds and holds typed references to eight views of the fragment_messages layout, whose top view
 * must be a ConstraintLayout. Either inflate overload creates the layout and hands its top view to
 * bind. bind looks up each id in a fixed order and either passes every found view to the private
 * constructor or throws, naming the first id it could not find. Because of this, a built binding
 * never holds a null view.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.actor.sdk.R;
import im.actor.sdk.controllers.conversation.pin.PinnedContainer;
import im.actor.sdk.controllers.conversation.view.ChatRecyclerView;

public final class FragmentMessagesBinding implements ViewBinding {
  /**
   * Private, unlike the child views; callers reach it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView chatBackgroundView;

  @NonNull
  public final ChatRecyclerView collection;

  @NonNull
  public final AppCompatTextView dateTV;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final FrameLayout messagesAudioPlayerNotificationContainer;

  @NonNull
  public final FrameLayout messagesVoicePlayerNotificationContainer;

  @NonNull
  public final PinnedContainer pinnedContainer;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * argument was checked for null.
   */
  private FragmentMessagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView chatBackgroundView, @NonNull ChatRecyclerView collection,
      @NonNull AppCompatTextView dateTV, @NonNull FloatingActionButton fab,
      @NonNull LinearLayout headerContainer,
      @NonNull FrameLayout messagesAudioPlayerNotificationContainer,
      @NonNull FrameLayout messagesVoicePlayerNotificationContainer,
      @NonNull PinnedContainer pinnedContainer) {
    this.rootView = rootView;
    this.chatBackgroundView = chatBackgroundView;
    this.collection = collection;
    this.dateTV = dateTV;
    this.fab = fab;
    this.headerContainer = headerContainer;
    this.messagesAudioPlayerNotificationContainer = messagesAudioPlayerNotificationContainer;
    this.messagesVoicePlayerNotificationContainer = messagesVoicePlayerNotificationContainer;
    this.pinnedContainer = pinnedContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent,
    // and that root is what reaches bind. parent, when given, only supplies layout params, and
    // attaching is done by the addView below. parent is dereferenced only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessagesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup, so after a break id names the view that was not
      // found. A view found under this id but of another class fails with ClassCastException at
      // this assignment, not with the missing-view error.
      id = R.id.chatBackgroundView;
      AppCompatImageView chatBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (chatBackgroundView == null) {
        break missingId;
      }

      id = R.id.collection;
      ChatRecyclerView collection = ViewBindings.findChildViewById(rootView, id);
      if (collection == null) {
        break missingId;
      }

      id = R.id.dateTV;
      AppCompatTextView dateTV = ViewBindings.findChildViewById(rootView, id);
      if (dateTV == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.messagesAudioPlayerNotificationContainer;
      FrameLayout messagesAudioPlayerNotificationContainer = ViewBindings.findChildViewById(rootView, id);
      if (messagesAudioPlayerNotificationContainer == null) {
        break missingId;
      }

      id = R.id.messagesVoicePlayerNotificationContainer;
      FrameLayout messagesVoicePlayerNotificationContainer = ViewBindings.findChildViewById(rootView, id);
      if (messagesVoicePlayerNotificationContainer == null) {
        break missingId;
      }

      id = R.id.pinnedContainer;
      PinnedContainer pinnedContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinnedContainer == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast throws ClassCastException if the
      // layout's top view is not a ConstraintLayout.
      return new FragmentMessagesBinding((ConstraintLayout) rootView, chatBackgroundView, collection,
          dateTV, fab, headerContainer, messagesAudioPlayerNotificationContainer,
          messagesVoicePlayerNotificationContainer, pinnedContainer);
    }
    // Reached only through a break. For example, if chatBackgroundView and collection were found
    // but dateTV was not, id holds R.id.dateTV and the message ends with id/dateTV in the
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
