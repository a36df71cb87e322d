/*
 * Builds and holds typed references to thirty views of the fragment_network_info layout, whose top
 * view must be a CoordinatorLayout. inflate creates the layout and hands its top view to bind.
 * bind runs thirty lookups in a fixed order, recording each id before it looks. On the first id
 * not found, it leaves the labeled block and throws a NullPointerException naming that resource.
 * Only when every lookup succeeds does it call the private constructor, so each public field of a
 * built binding refers to a view found below the root, and getRoot returns the root itself.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;

import im.actor.sdk.R;
import im.actor.sdk.view.avatar.AvatarView;

public final class FragmentNetworkInfoBinding implements ViewBinding {
  /**
   * Private and typed as CoordinatorLayout; bind casts the passed view to this class only after
   * all thirty child lookups succeed.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field is final and set once by the constructor, and keeps a strong reference to
   * its view for as long as the binding itself is kept.
   */
  @NonNull
  public final AppCompatTextView netInfoAboutTV;

  @NonNull
  public final AppCompatTextView netInfoAddMemberTV;

  /**
   * Declared as plain View, so any view class with this id passes the lookup, and callers need a
   * cast for anything beyond View methods.
   */
  @NonNull
  public final View netInfoAdminDivider2;

  @NonNull
  public final AppCompatTextView netInfoAdministrationTV;

  @NonNull
  public final AppBarLayout netInfoAppbarLayout;

  /**
   * The only field typed with a class from im.actor.sdk; bind accepts the view under this id only
   * if it is an AvatarView or a subclass.
   */
  @NonNull
  public final AvatarView netInfoAvatarAV;

  @NonNull
  public final FrameLayout netInfoBackgroundFL;

  @NonNull
  public final AppCompatTextView netInfoBlockedMembersTV;

  /**
   * This and netInfoAppbarLayout are looked up independently; bind checks only that each id exists
   * beneath the root, not how the views are nested.
   */
  @NonNull
  public final CollapsingToolbarLayout netInfoCTL;

  @NonNull
  public final SwitchCompat netInfoEnableNotificationsSW;

  @NonNull
  public final AppCompatTextView netInfoInfoTV;

  @NonNull
  public final AppCompatTextView netInfoLeaveTV;

  @NonNull
  public final LinearLayout netInfoLinkLL;

  @NonNull
  public final AppCompatTextView netInfoLinkTV;

  /**
   * Like netInfoAdminDivider2, typed only as View, so the lookup accepts any view class under this
   * id.
   */
  @NonNull
  public final View netInfoMembersDivider2;

  @NonNull
  public final AppCompatTextView netInfoMembersTV;

  @NonNull
  public final LinearLayout netInfoNotificationsContLL;

  @NonNull
  public final LinearLayout netInfoParentContainerLL;

  @NonNull
  public final AppCompatImageView netInfoParentIconIV;

  @NonNull
  public final AppCompatTextView netInfoParentNameTV;

  @NonNull
  public final AppCompatTextView netInfoReportTV;

  @NonNull
  public final FrameLayout netInfoSharedContentFL;

  @NonNull
  public final AppCompatTextView netInfoShortNameTV;

  @NonNull
  public final LinearLayout netInfoShortcutContainerLL;

  @NonNull
  public final AppCompatTextView netInfoSubtitleTV;

  @NonNull
  public final AppCompatTextView netInfoTitleTV;

  @NonNull
  public final Toolbar netInfoToolbar;

  @NonNull
  public final MaterialCardView netInfoTypeCV;

  /**
   * The only text field typed as plain TextView rather than AppCompatTextView, so it accepts any
   * TextView subclass under this id.
   */
  @NonNull
  public final TextView netInfoTypeTV;

  /**
   * The one field without the netInfo prefix. Its id is also looked up last, so it is reported
   * missing only when all twenty-nine earlier views were found.
   */
  @NonNull
  public final LinearLayout networkExtContainerLL;

  /**
   * Takes the thirty views in the same order bind finds them; being private, it is reached only
   * from bind.
   */
  private FragmentNetworkInfoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatTextView netInfoAboutTV, @NonNull AppCompatTextView netInfoAddMemberTV,
      @NonNull View netInfoAdminDivider2, @NonNull AppCompatTextView netInfoAdministrationTV,
      @NonNull AppBarLayout netInfoAppbarLayout, @NonNull AvatarView netInfoAvatarAV,
      @NonNull FrameLayout netInfoBackgroundFL, @NonNull AppCompatTextView netInfoBlockedMembersTV,
      @NonNull CollapsingToolbarLayout netInfoCTL,
      @NonNull SwitchCompat netInfoEnableNotificationsSW, @NonNull AppCompatTextView netInfoInfoTV,
      @NonNull AppCompatTextView netInfoLeaveTV, @NonNull LinearLayout netInfoLinkLL,
      @NonNull AppCompatTextView netInfoLinkTV, @NonNull View netInfoMembersDivider2,
      @NonNull AppCompatTextView netInfoMembersTV,
      @NonNull LinearLayout netInfoNotificationsContLL,
      @NonNull LinearLayout netInfoParentContainerLL,
      @NonNull AppCompatImageView netInfoParentIconIV,
      @NonNull AppCompatTextView netInfoParentNameTV, @NonNull AppCompatTextView netInfoReportTV,
      @NonNull FrameLayout netInfoSharedContentFL,
      @NonNull AppCompatTextView netInfoShortNameTV,
      @NonNull LinearLayout netInfoShortcutContainerLL,
      @NonNull AppCompatTextView netInfoSubtitleTV, @NonNull AppCompatTextView netInfoTitleTV,
      @NonNull Toolbar netInfoToolbar, @NonNull MaterialCardView netInfoTypeCV,
      @NonNull TextView netInfoTypeTV, @NonNull LinearLayout networkExtContainerLL) {
    this.rootView = rootView;
    this.netInfoAboutTV = netInfoAboutTV;
    this.netInfoAddMemberTV = netInfoAddMemberTV;
    this.netInfoAdminDivider2 = netInfoAdminDivider2;
    this.netInfoAdministrationTV = netInfoAdministrationTV;
    this.netInfoAppbarLayout = netInfoAppbarLayout;
    this.netInfoAvatarAV = netInfoAvatarAV;
    this.netInfoBackgroundFL = netInfoBackgroundFL;
    this.netInfoBlockedMembersTV = netInfoBlockedMembersTV;
    this.netInfoCTL = netInfoCTL;
    this.netInfoEnableNotificationsSW = netInfoEnableNotificationsSW;
    this.netInfoInfoTV = netInfoInfoTV;
    this.netInfoLeaveTV = netInfoLeaveTV;
    this.netInfoLinkLL = netInfoLinkLL;
    this.netInfoLinkTV = netInfoLinkTV;
    this.netInfoMembersDivider2 = netInfoMembersDivider2;
    this.netInfoMembersTV = netInfoMembersTV;
    this.netInfoNotificationsContLL = netInfoNotificationsContLL;
    this.netInfoParentContainerLL = netInfoParentContainerLL;
    this.netInfoParentIconIV = netInfoParentIconIV;
    this.netInfoParentNameTV = netInfoParentNameTV;
    this.netInfoReportTV = netInfoReportTV;
    this.netInfoSharedContentFL = netInfoSharedContentFL;
    this.netInfoShortNameTV = netInfoShortNameTV;
    this.netInfoShortcutContainerLL = netInfoShortcutContainerLL;
    this.netInfoSubtitleTV = netInfoSubtitleTV;
    this.netInfoTitleTV = netInfoTitleTV;
    this.netInfoToolbar = netInfoToolbar;
    this.netInfoTypeCV = netInfoTypeCV;
    this.netInfoTypeTV = netInfoTypeTV;
    this.networkExtContainerLL = networkExtContainerLL;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same object bind received, with the narrower CoordinatorLayout type allowed by a
    // covariant override of ViewBinding.getRoot.
    return rootView;
  }

  @NonNull
  public static FragmentNetworkInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the inflated root gets no parent-generated layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent.
    // parent, when given, only supplies layout params, and attaching is done by the addView below.
    // parent is dereferenced only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_network_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failed lookup throws when the root is already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores the id before searching, so a break leaves id naming exactly the view
      // that was not found. Views later in this order are never searched after an earlier miss.
      id = R.id.netInfoAboutTV;
      AppCompatTextView netInfoAboutTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoAboutTV == null) {
        break missingId;
      }

      id = R.id.netInfoAddMemberTV;
      AppCompatTextView netInfoAddMemberTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoAddMemberTV == null) {
        break missingId;
      }

      id = R.id.netInfoAdminDivider2;
      // Because the target type is View, this assignment never fails with ClassCastException; only
      // a missing id stops the bind here.
      View netInfoAdminDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (netInfoAdminDivider2 == null) {
        break missingId;
      }

      id = R.id.netInfoAdministrationTV;
      AppCompatTextView netInfoAdministrationTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoAdministrationTV == null) {
        break missingId;
      }

      id = R.id.netInfoAppbarLayout;
      AppBarLayout netInfoAppbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (netInfoAppbarLayout == null) {
        break missingId;
      }

      id = R.id.netInfoAvatarAV;
      AvatarView netInfoAvatarAV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoAvatarAV == null) {
        break missingId;
      }

      id = R.id.netInfoBackgroundFL;
      FrameLayout netInfoBackgroundFL = ViewBindings.findChildViewById(rootView, id);
      if (netInfoBackgroundFL == null) {
        break missingId;
      }

      id = R.id.netInfoBlockedMembersTV;
      AppCompatTextView netInfoBlockedMembersTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoBlockedMembersTV == null) {
        break missingId;
      }

      id = R.id.netInfoCTL;
      // The assignment casts to CollapsingToolbarLayout; a view of another class under this id
      // throws ClassCastException instead of the missing-view NullPointerException.
      CollapsingToolbarLayout netInfoCTL = ViewBindings.findChildViewById(rootView, id);
      if (netInfoCTL == null) {
        break missingId;
      }

      id = R.id.netInfoEnableNotificationsSW;
      SwitchCompat netInfoEnableNotificationsSW = ViewBindings.findChildViewById(rootView, id);
      if (netInfoEnableNotificationsSW == null) {
        break missingId;
      }

      id = R.id.netInfoInfoTV;
      AppCompatTextView netInfoInfoTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoInfoTV == null) {
        break missingId;
      }

      id = R.id.netInfoLeaveTV;
      AppCompatTextView netInfoLeaveTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoLeaveTV == null) {
        break missingId;
      }

      id = R.id.netInfoLinkLL;
      LinearLayout netInfoLinkLL = ViewBindings.findChildViewById(rootView, id);
      if (netInfoLinkLL == null) {
        break missingId;
      }

      id = R.id.netInfoLinkTV;
      AppCompatTextView netInfoLinkTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoLinkTV == null) {
        break missingId;
      }

      id = R.id.netInfoMembersDivider2;
      View netInfoMembersDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (netInfoMembersDivider2 == null) {
        break missingId;
      }

      id = R.id.netInfoMembersTV;
      AppCompatTextView netInfoMembersTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoMembersTV == null) {
        break missingId;
      }

      id = R.id.netInfoNotificationsContLL;
      LinearLayout netInfoNotificationsContLL = ViewBindings.findChildViewById(rootView, id);
      if (netInfoNotificationsContLL == null) {
        break missingId;
      }

      id = R.id.netInfoParentContainerLL;
      LinearLayout netInfoParentContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (netInfoParentContainerLL == null) {
        break missingId;
      }

      id = R.id.netInfoParentIconIV;
      AppCompatImageView netInfoParentIconIV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoParentIconIV == null) {
        break missingId;
      }

      id = R.id.netInfoParentNameTV;
      AppCompatTextView netInfoParentNameTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoParentNameTV == null) {
        break missingId;
      }

      id = R.id.netInfoReportTV;
      AppCompatTextView netInfoReportTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoReportTV == null) {
        break missingId;
      }

      id = R.id.netInfoSharedContentFL;
      FrameLayout netInfoSharedContentFL = ViewBindings.findChildViewById(rootView, id);
      if (netInfoSharedContentFL == null) {
        break missingId;
      }

      id = R.id.netInfoShortNameTV;
      AppCompatTextView netInfoShortNameTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoShortNameTV == null) {
        break missingId;
      }

      id = R.id.netInfoShortcutContainerLL;
      LinearLayout netInfoShortcutContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (netInfoShortcutContainerLL == null) {
        break missingId;
      }

      id = R.id.netInfoSubtitleTV;
      AppCompatTextView netInfoSubtitleTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoSubtitleTV == null) {
        break missingId;
      }

      id = R.id.netInfoTitleTV;
      AppCompatTextView netInfoTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoTitleTV == null) {
        break missingId;
      }

      id = R.id.netInfoToolbar;
      // The assignment casts to androidx.appcompat.widget.Toolbar, so a platform
      // android.widget.Toolbar under this id would throw ClassCastException here.
      Toolbar netInfoToolbar = ViewBindings.findChildViewById(rootView, id);
      if (netInfoToolbar == null) {
        break missingId;
      }

      id = R.id.netInfoTypeCV;
      MaterialCardView netInfoTypeCV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoTypeCV == null) {
        break missingId;
      }

      id = R.id.netInfoTypeTV;
      TextView netInfoTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (netInfoTypeTV == null) {
        break missingId;
      }

      id = R.id.networkExtContainerLL;
      LinearLayout networkExtContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (networkExtContainerLL == null) {
        break missingId;
      }

      // Reached only when all thirty lookups returned non-null; the cast to CoordinatorLayout
      // throws ClassCastException if the layout's top view is another class.
      return new FragmentNetworkInfoBinding((CoordinatorLayout) rootView, netInfoAboutTV,
          netInfoAddMemberTV, netInfoAdminDivider2, netInfoAdministrationTV, netInfoAppbarLayout,
          netInfoAvatarAV, netInfoBackgroundFL, netInfoBlockedMembersTV, netInfoCTL,
          netInfoEnableNotificationsSW, netInfoInfoTV, netInfoLeaveTV, netInfoLinkLL, netInfoLinkTV,
          netInfoMembersDivider2, netInfoMembersTV, netInfoNotificationsContLL,
          netInfoParentContainerLL, netInfoParentIconIV, netInfoParentNameTV, netInfoReportTV,
          netInfoSharedContentFL, netInfoShortNameTV, netInfoShortcutContainerLL, netInfoSubtitleTV,
          netInfoTitleTV, netInfoToolbar, netInfoTypeCV, netInfoTypeTV, networkExtContainerLL);
    }
    // getResourceName gives the full package:type/entry name. For example, if netInfoAboutTV and
    // netInfoAddMemberTV were found but netInfoAdminDivider2 was not, id still holds
    // R.id.netInfoAdminDivider2 and the message ends with id/netInfoAdminDivider2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
