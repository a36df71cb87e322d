/*
 * Gives typed access to the views of the form_builder_edit_field_frag layout, with one final field
 * for each id, so callers need no findViewById calls of their own. Both entry points lead to the
 * same path: either inflate method builds the layout from R.layout.form_builder_edit_field_frag
 * and passes its root on, or a caller hands an already inflated root straight to bind. bind looks
 * up each id under that root in a fixed order and throws at the first one it cannot find; if all
 * are found, it feeds every view into the private constructor. The finished object holds only
 * those view references plus the ScrollView root that getRoot returns.
 */
package im.actor.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.woxthebox.draglistview.DragListView;

import im.actor.sdk.R;
import im.actor.sdk.controllers.media.view.MediaViewFlexible;
import im.actor.sdk.util.colors.picker.ColorPalette;

public final class FormBuilderEditFieldFragBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot. Its type is ScrollView because bind casts the
   * passed root to that class. A root of any other class therefore fails with ClassCastException,
   * and only after every child lookup has already succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This field and the twelve after it, through TableHint, start with a capital letter because
   * their ids begin with an underscore, as in R.id._chooseGalleryHint. Every field from
   * formBuilderAutoCompleteContainerCL onward matches its id name exactly. The R.id constant
   * referenced in bind is what links each field to the layout, so renaming an underscore id means
   * that bind line no longer compiles until it is updated.
   */
  @NonNull
  public final AppCompatTextView ChooseGalleryHint;

  @NonNull
  public final AppCompatTextView ComputationalHint;

  /**
   * Declared as plain View, unlike the AppCompatTextView fields around it, so bind accepts a view
   * of any class under R.id._displayConditionDivider. A caller that needs methods of a particular
   * subclass must cast it itself and risks ClassCastException if the layout uses some other class.
   */
  @NonNull
  public final View DisplayConditionDivider;

  @NonNull
  public final AppCompatTextView DisplayConditionsHint;

  @NonNull
  public final AppCompatTextView ForAdminHint;

  @NonNull
  public final AppCompatTextView FormBuilderCascadeLevelHint;

  /**
   * Typed as the Material TextInputLayout container rather than as an edit text. To read or set
   * its text, a caller goes through TextInputLayout.getEditText(), which returns null when the
   * layout holds no EditText. Container features such as setError and setHint are called on this
   * object directly.
   */
  @NonNull
  public final TextInputLayout FormBuilderOptions;

  @NonNull
  public final AppCompatTextView HideCharHint;

  @NonNull
  public final AppCompatTextView InSummaryHint;

  @NonNull
  public final AppCompatTextView OptionsHint;

  @NonNull
  public final AppCompatTextView ReadOnlyForNonAdminsHint;

  @NonNull
  public final AppCompatTextView ReadOnlyHint;

  @NonNull
  public final AppCompatTextView TableHint;

  /**
   * From here on each field carries its id name, and the suffix usually matches the declared type:
   * CL for ConstraintLayout, ET for an edit text, IV for an image view, RV for RecyclerView, CB
   * for MaterialCheckBox, and TV, Title or Hint for AppCompatTextView. The suffix is not a
   * reliable guide, though. formBuilderComputationalContainerLL,
   * formBuilderDisplayConditionContainerLL and formBuilderTableContainerLL end in LL but are
   * ConstraintLayout, so trust the declared type.
   */
  @NonNull
  public final ConstraintLayout formBuilderAutoCompleteContainerCL;

  /**
   * An AppCompatEditText, while formBuilderCodeET, formBuilderHintET, formBuilderOptionsET,
   * formBuilderTitleET and the two cascade edit texts are TextInputEditText. TextInputEditText
   * extends AppCompatEditText, so helper code written against AppCompatEditText, or against
   * EditText and getText(), accepts edit texts of either kind.
   */
  @NonNull
  public final AppCompatEditText formBuilderAutoCompleteET;

  @NonNull
  public final AppCompatImageView formBuilderAutoCompleteHeaderAddIV;

  @NonNull
  public final AppCompatTextView formBuilderAutoCompleteHeaderHint;

  @NonNull
  public final AppCompatTextView formBuilderAutoCompleteHeaderKnowMoreTV;

  /**
   * RecyclerView draws no rows until it has both a LayoutManager and an Adapter, and this class
   * sets neither. The same applies to formBuilderDefaultValueElementRV and
   * formBuilderValidationByClickHeaderRV. Whatever code uses the binding is responsible for wiring
   * them before expecting items to appear.
   */
  @NonNull
  public final RecyclerView formBuilderAutoCompleteHeaderRV;

  /**
   * The AutoComplete group runs from formBuilderAutoCompleteContainerCL to
   * formBuilderAutoCompleteTV. It has exactly the same eleven suffixes as the ValidationByClick
   * group further down: ContainerCL, ET, HeaderAddIV, HeaderHint, HeaderKnowMoreTV, HeaderRV,
   * HeadersContainerCL, HeadersTV, Hint, KnowMoreTV and TV. Code that treats both groups alike can
   * rely on the same eleven fields existing in each. Neither group has a check box, unlike the
   * limit and validation groups.
   */
  @NonNull
  public final ConstraintLayout formBuilderAutoCompleteHeadersContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderAutoCompleteHeadersTV;

  @NonNull
  public final AppCompatTextView formBuilderAutoCompleteHint;

  @NonNull
  public final AppCompatTextView formBuilderAutoCompleteKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderAutoCompleteTV;

  /**
   * The cascade views are a LinearLayout, a MaterialButton, two TextInputEditText fields, an add
   * image, a DragListView and a title, plus the underscore-id FormBuilderCascadeLevelHint above.
   * formBuilderCascadeUrlET and formBuilderCascadeHeaderKeyET have no TextInputLayout field of
   * their own in this binding, so error display through setError on a TextInputLayout is not
   * directly reachable for them here.
   */
  @NonNull
  public final LinearLayout formBuilderCascadeComboBoxLL;

  /**
   * MaterialButton extends the platform Button, so a listener set with setOnClickListener works as
   * on any button. The binding attaches none; any behaviour on press comes from the caller.
   */
  @NonNull
  public final MaterialButton formBuilderCascadeFetchUrlBT;

  @NonNull
  public final TextInputEditText formBuilderCascadeHeaderKeyET;

  @NonNull
  public final AppCompatImageView formBuilderCascadeLevelAddIV;

  /**
   * The type comes from the com.woxthebox.draglistview package imported above. bind returns
   * whatever view carries R.id.formBuilderCascadeLevelDLV cast to DragListView. The layout must
   * therefore declare that class, or a subclass of it, under this id, or the lookup line itself
   * throws ClassCastException.
   */
  @NonNull
  public final DragListView formBuilderCascadeLevelDLV;

  @NonNull
  public final AppCompatTextView formBuilderCascadeLevelTitle;

  @NonNull
  public final TextInputEditText formBuilderCascadeUrlET;

  /**
   * The group and its two buttons are three separate lookups by id. The binding itself does not
   * tie the buttons to the group, and RadioGroup enforces one selection only among RadioButtons
   * that are its children. The same split applies to formBuilderTextTypeRG and
   * formBuilderForAdminRG with their buttons. Reading the choice means checking isChecked() on a
   * button or comparing getCheckedRadioButtonId() with R.id values.
   */
  @NonNull
  public final RadioButton formBuilderChoiceTypeMultiRB;

  @NonNull
  public final RadioGroup formBuilderChoiceTypeRG;

  @NonNull
  public final RadioButton formBuilderChoiceTypeSingleRB;

  /**
   * formBuilderCodeET and formBuilderCodeTIL are bound as two fields, as are formBuilderHintET and
   * formBuilderHintTIL. The TIL is the TextInputLayout, where setError and hint calls apply to the
   * field as a whole; the ET is where text is read and written. They come from separate lookups,
   * so nothing here confirms that the ET actually sits inside its TIL.
   */
  @NonNull
  public final TextInputEditText formBuilderCodeET;

  @NonNull
  public final TextInputLayout formBuilderCodeTIL;

  /**
   * A view class from this app's im.actor.sdk.util.colors.picker package. As with every field,
   * bind casts the found view to this declared type, so the layout must use this class for
   * R.id.formBuilderColorCP.
   */
  @NonNull
  public final ColorPalette formBuilderColorCP;

  @NonNull
  public final LinearLayout formBuilderColorLL;

  /**
   * Despite the LL suffix this is a ConstraintLayout, and bind casts it as one. Code that casts it
   * to LinearLayout, or builds LinearLayout.LayoutParams for children added to it, does not match
   * the declared type.
   */
  @NonNull
  public final ConstraintLayout formBuilderComputationalContainerLL;

  @NonNull
  public final AppCompatTextView formBuilderComputationalKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderComputationalTitle;

  /**
   * A LinearLayout bound separately from the six formCD check boxes further down. Whether those
   * boxes are its children is not something this class checks or depends on.
   */
  @NonNull
  public final LinearLayout formBuilderCountryDivisionsListLL;

  /**
   * The default-value group has a ContainerCL, an ElementRV, a Hint, a KnowMoreTV and a TV. It has
   * no ET and no CB, so its input goes through the RecyclerView rather than a single text field.
   */
  @NonNull
  public final ConstraintLayout formBuilderDefaultValueContainerCL;

  @NonNull
  public final RecyclerView formBuilderDefaultValueElementRV;

  @NonNull
  public final AppCompatTextView formBuilderDefaultValueHint;

  @NonNull
  public final AppCompatTextView formBuilderDefaultValueKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderDefaultValueTV;

  /**
   * This delete image, and the three formBuilderEdit...IV images below it, are plain
   * AppCompatImageView fields. The binding attaches no click listeners, so any action tied to
   * tapping them is set up by the code that uses the binding.
   */
  @NonNull
  public final AppCompatImageView formBuilderDeleteDisplayConditionsIV;

  @NonNull
  public final ConstraintLayout formBuilderDisplayConditionContainerLL;

  @NonNull
  public final AppCompatTextView formBuilderDisplayConditionsKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderDisplayConditionsTV;

  @NonNull
  public final AppCompatTextView formBuilderDisplayConditionsTitle;

  @NonNull
  public final AppCompatImageView formBuilderEditComputationalIV;

  @NonNull
  public final AppCompatImageView formBuilderEditDisplayConditionsIV;

  @NonNull
  public final AppCompatImageView formBuilderEditTableIV;

  @NonNull
  public final AppCompatTextView formBuilderFieldHintTV;

  /**
   * Begins a set of six views under the FileSizeLimit prefix: CB, ContainerCL, ET, Hint,
   * KnowMoreTV and TV. The same six suffixes recur for MaxFileCount, MaxUserCount, ValidationMax,
   * ValidationMin, ValidationRegex and VideoDurationLimit. FileTypes and Mask have those six plus
   * one more each, and ValidationMobile has them all except ET. A loop over these groups has to
   * allow for those three exceptions.
   */
  @NonNull
  public final MaterialCheckBox formBuilderFileSizeLimitCB;

  @NonNull
  public final ConstraintLayout formBuilderFileSizeLimitContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderFileSizeLimitET;

  @NonNull
  public final AppCompatTextView formBuilderFileSizeLimitHint;

  @NonNull
  public final AppCompatTextView formBuilderFileSizeLimitKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderFileSizeLimitTV;

  @NonNull
  public final MaterialCheckBox formBuilderFileTypesCB;

  @NonNull
  public final ConstraintLayout formBuilderFileTypesContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderFileTypesET;

  @NonNull
  public final AppCompatTextView formBuilderFileTypesHint;

  @NonNull
  public final AppCompatTextView formBuilderFileTypesKnowMoreTV;

  /**
   * FileTypes is the one limit group with a SelectedTV on top of its six usual views. Code that
   * loops over the limit groups has to handle this field separately.
   */
  @NonNull
  public final AppCompatTextView formBuilderFileTypesSelectedTV;

  @NonNull
  public final AppCompatTextView formBuilderFileTypesTV;

  /**
   * CanChooseFromGallery starts a run of flag groups. It, ForAdmin, HideChar, InSummary, ReadOnly
   * and ReadOnlyForNonAdmins each have four views: CB, ContainerCL, KnowMoreTV and Title.
   * IsCurrent, IsJustShowForNonAdmin, IsPrice, ManualBarcode and Required have only a CB. The
   * underscore-id hints near the top of the class share words with some of these names, but
   * nothing in the code links them.
   */
  @NonNull
  public final MaterialCheckBox formBuilderFlagsCanChooseFromGalleryCB;

  @NonNull
  public final ConstraintLayout formBuilderFlagsCanChooseFromGalleryContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderFlagsCanChooseFromGalleryKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderFlagsCanChooseFromGalleryTitle;

  @NonNull
  public final LinearLayout formBuilderFlagsContainerLL;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsForAdminCB;

  @NonNull
  public final ConstraintLayout formBuilderFlagsForAdminContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderFlagsForAdminKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderFlagsForAdminTitle;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsHideCharCB;

  @NonNull
  public final ConstraintLayout formBuilderFlagsHideCharContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderFlagsHideCharKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderFlagsHideCharTitle;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsInSummaryCB;

  @NonNull
  public final ConstraintLayout formBuilderFlagsInSummaryContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderFlagsInSummaryKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderFlagsInSummaryTitle;

  /**
   * From here four flags are check boxes with no container, title or know-more view. A caller that
   * hides a flag by hiding its ContainerCL cannot do so for these and must act on the check box
   * itself.
   */
  @NonNull
  public final MaterialCheckBox formBuilderFlagsIsCurrentCB;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsIsJustShowForNonAdminCB;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsIsPriceCB;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsManualBarcodeCB;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsReadOnlyCB;

  @NonNull
  public final ConstraintLayout formBuilderFlagsReadOnlyContainerCL;

  @NonNull
  public final MaterialCheckBox formBuilderFlagsReadOnlyForNonAdminsCB;

  @NonNull
  public final ConstraintLayout formBuilderFlagsReadOnlyForNonAdminsContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderFlagsReadOnlyForNonAdminsTitle;

  @NonNull
  public final AppCompatTextView formBuilderFlagsReadOnlyKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderFlagsReadOnlyTitle;

  /**
   * A check box with no matching container or title field, like the four is-flags above it. Its
   * checked state is read with isChecked() directly from this field.
   */
  @NonNull
  public final MaterialCheckBox formBuilderFlagsRequiredCB;

  /**
   * The ForAdmin radio group and its two buttons are separate from formBuilderFlagsForAdminCB and
   * its container above. All are independent views, and any rule linking the check box to the
   * radio choice lives with the caller.
   */
  @NonNull
  public final RadioButton formBuilderForAdminHideForUserRB;

  @NonNull
  public final RadioGroup formBuilderForAdminRG;

  @NonNull
  public final RadioButton formBuilderForAdminShowToUserRB;

  /**
   * formBuilderHelpPhotoTypeCL and formBuilderHelpVideoTypeCL are two ConstraintLayouts. The help
   * views further down, helpPhotoCV through helpVideoIV, lack the formBuilder prefix but follow
   * the same photo and video split.
   */
  @NonNull
  public final ConstraintLayout formBuilderHelpPhotoTypeCL;

  @NonNull
  public final ConstraintLayout formBuilderHelpVideoTypeCL;

  @NonNull
  public final TextInputEditText formBuilderHintET;

  @NonNull
  public final TextInputLayout formBuilderHintTIL;

  @NonNull
  public final MaterialCheckBox formBuilderMaskCB;

  @NonNull
  public final ConstraintLayout formBuilderMaskContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderMaskET;

  /**
   * Mask is the one limit group with a HelpTV besides its Hint, KnowMoreTV and TV, so it has three
   * descriptive text views where the others have two.
   */
  @NonNull
  public final AppCompatTextView formBuilderMaskHelpTV;

  @NonNull
  public final AppCompatTextView formBuilderMaskHint;

  @NonNull
  public final AppCompatTextView formBuilderMaskKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderMaskTV;

  @NonNull
  public final MaterialCheckBox formBuilderMaxFileCountCB;

  @NonNull
  public final ConstraintLayout formBuilderMaxFileCountContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderMaxFileCountET;

  @NonNull
  public final AppCompatTextView formBuilderMaxFileCountHint;

  @NonNull
  public final AppCompatTextView formBuilderMaxFileCountKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderMaxFileCountTV;

  @NonNull
  public final MaterialCheckBox formBuilderMaxUserCountCB;

  @NonNull
  public final ConstraintLayout formBuilderMaxUserCountContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderMaxUserCountET;

  @NonNull
  public final AppCompatTextView formBuilderMaxUserCountHint;

  @NonNull
  public final AppCompatTextView formBuilderMaxUserCountKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderMaxUserCountTV;

  /**
   * A lone text view outside any named group. Like every AppCompatTextView field it needs setText
   * or a listener from the caller to do anything beyond what the layout gives it.
   */
  @NonNull
  public final AppCompatTextView formBuilderMoreOptionsTV;

  @NonNull
  public final ConstraintLayout formBuilderOptionsContainerCL;

  @NonNull
  public final TextInputEditText formBuilderOptionsET;

  @NonNull
  public final AppCompatTextView formBuilderOptionsKnowMoreTV;

  @NonNull
  public final ConstraintLayout formBuilderTableContainerLL;

  @NonNull
  public final AppCompatTextView formBuilderTableKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderTableTitle;

  @NonNull
  public final RadioButton formBuilderTextTypeMultiRB;

  @NonNull
  public final RadioGroup formBuilderTextTypeRG;

  @NonNull
  public final RadioButton formBuilderTextTypeSingleRB;

  /**
   * A TextInputEditText with no TIL field beside it, unlike the Code and Hint edit texts. Error
   * display for this field has to go through the edit text, for example its own setError, or
   * through a separate lookup.
   */
  @NonNull
  public final TextInputEditText formBuilderTitleET;

  /**
   * ValidationByClick mirrors the AutoComplete group above suffix for suffix, from ContainerCL
   * down to TV. It adds a second RecyclerView, formBuilderValidationByClickHeaderRV, that needs
   * its own adapter and layout manager.
   */
  @NonNull
  public final ConstraintLayout formBuilderValidationByClickContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderValidationByClickET;

  @NonNull
  public final AppCompatImageView formBuilderValidationByClickHeaderAddIV;

  @NonNull
  public final AppCompatTextView formBuilderValidationByClickHeaderHint;

  @NonNull
  public final AppCompatTextView formBuilderValidationByClickHeaderKnowMoreTV;

  @NonNull
  public final RecyclerView formBuilderValidationByClickHeaderRV;

  @NonNull
  public final ConstraintLayout formBuilderValidationByClickHeadersContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderValidationByClickHeadersTV;

  @NonNull
  public final AppCompatTextView formBuilderValidationByClickHint;

  @NonNull
  public final AppCompatTextView formBuilderValidationByClickKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderValidationByClickTV;

  @NonNull
  public final LinearLayout formBuilderValidationLL;

  @NonNull
  public final MaterialCheckBox formBuilderValidationMaxCB;

  @NonNull
  public final ConstraintLayout formBuilderValidationMaxContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderValidationMaxET;

  @NonNull
  public final AppCompatTextView formBuilderValidationMaxHint;

  @NonNull
  public final AppCompatTextView formBuilderValidationMaxKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderValidationMaxTV;

  @NonNull
  public final MaterialCheckBox formBuilderValidationMinCB;

  @NonNull
  public final ConstraintLayout formBuilderValidationMinContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderValidationMinET;

  @NonNull
  public final AppCompatTextView formBuilderValidationMinHint;

  @NonNull
  public final AppCompatTextView formBuilderValidationMinKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderValidationMinTV;

  /**
   * ValidationMobile has CB, ContainerCL, Hint, KnowMoreTV and TV but no ET. Unlike ValidationMax,
   * ValidationMin and ValidationRegex, it carries no typed value beyond the check box state.
   */
  @NonNull
  public final MaterialCheckBox formBuilderValidationMobileCB;

  @NonNull
  public final ConstraintLayout formBuilderValidationMobileContainerCL;

  @NonNull
  public final AppCompatTextView formBuilderValidationMobileHint;

  @NonNull
  public final AppCompatTextView formBuilderValidationMobileKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderValidationMobileTV;

  @NonNull
  public final MaterialCheckBox formBuilderValidationRegexCB;

  @NonNull
  public final ConstraintLayout formBuilderValidationRegexContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderValidationRegexET;

  @NonNull
  public final AppCompatTextView formBuilderValidationRegexHint;

  @NonNull
  public final AppCompatTextView formBuilderValidationRegexKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderValidationRegexTV;

  /**
   * One of the plain LinearLayout fields, along with formBuilderCascadeComboBoxLL,
   * formBuilderColorLL, formBuilderCountryDivisionsListLL, formBuilderFlagsContainerLL and
   * formBuilderValidationLL. These are the LL-suffixed fields whose declared type really is
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout formBuilderValuesLL;

  @NonNull
  public final MaterialCheckBox formBuilderVideoDurationLimitCB;

  @NonNull
  public final ConstraintLayout formBuilderVideoDurationLimitContainerCL;

  @NonNull
  public final AppCompatEditText formBuilderVideoDurationLimitET;

  @NonNull
  public final AppCompatTextView formBuilderVideoDurationLimitHint;

  @NonNull
  public final AppCompatTextView formBuilderVideoDurationLimitKnowMoreTV;

  @NonNull
  public final AppCompatTextView formBuilderVideoDurationLimitTV;

  /**
   * Six MaterialCheckBox fields, formCDCityCB through formCDVillageCB, each with its own checked
   * state. Nothing in the binding links them to each other or to
   * formBuilderCountryDivisionsListLL, so a caller reads each one's isChecked() separately.
   */
  @NonNull
  public final MaterialCheckBox formCDCityCB;

  @NonNull
  public final MaterialCheckBox formCDCountryCB;

  @NonNull
  public final MaterialCheckBox formCDDistrictCB;

  @NonNull
  public final MaterialCheckBox formCDProvinceCB;

  @NonNull
  public final MaterialCheckBox formCDTownshipCB;

  @NonNull
  public final MaterialCheckBox formCDVillageCB;

  /**
   * The photo and video help views form two matching sets: a MaterialCardView, an
   * AppCompatImageView holder and a MediaViewFlexible for each. Code written for one set carries
   * over to the other by swapping Photo for Video in the names.
   */
  @NonNull
  public final MaterialCardView helpPhotoCV;

  @NonNull
  public final AppCompatImageView helpPhotoHolderIV;

  /**
   * A view class from this app's im.actor.sdk.controllers.media.view package. Like every other
   * field it is cast to its declared type during bind, so helpPhotoIV and helpVideoIV must both be
   * declared with this class in the layout.
   */
  @NonNull
  public final MediaViewFlexible helpPhotoIV;

  @NonNull
  public final MaterialCardView helpVideoCV;

  @NonNull
  public final AppCompatImageView helpVideoHolderIV;

  @NonNull
  public final MediaViewFlexible helpVideoIV;

  /**
   * Called only from bind, after every lookup there returned non-null; the constructor itself
   * checks nothing. Parameter order follows field order. Long runs of parameters share a type,
   * such as AppCompatTextView or MaterialCheckBox, so the compiler cannot catch two of them passed
   * in swapped positions. Adding or reordering a view means changing the parameter list and the
   * call in bind together.
   */
  private FormBuilderEditFieldFragBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatTextView ChooseGalleryHint, @NonNull AppCompatTextView ComputationalHint,
      @NonNull View DisplayConditionDivider, @NonNull AppCompatTextView DisplayConditionsHint,
      @NonNull AppCompatTextView ForAdminHint,
      @NonNull AppCompatTextView FormBuilderCascadeLevelHint,
      @NonNull TextInputLayout FormBuilderOptions, @NonNull AppCompatTextView HideCharHint,
      @NonNull AppCompatTextView InSummaryHint, @NonNull AppCompatTextView OptionsHint,
      @NonNull AppCompatTextView ReadOnlyForNonAdminsHint,
      @NonNull AppCompatTextView ReadOnlyHint, @NonNull AppCompatTextView TableHint,
      @NonNull ConstraintLayout formBuilderAutoCompleteContainerCL,
      @NonNull AppCompatEditText formBuilderAutoCompleteET,
      @NonNull AppCompatImageView formBuilderAutoCompleteHeaderAddIV,
      @NonNull AppCompatTextView formBuilderAutoCompleteHeaderHint,
      @NonNull AppCompatTextView formBuilderAutoCompleteHeaderKnowMoreTV,
      @NonNull RecyclerView formBuilderAutoCompleteHeaderRV,
      @NonNull ConstraintLayout formBuilderAutoCompleteHeadersContainerCL,
      @NonNull AppCompatTextView formBuilderAutoCompleteHeadersTV,
      @NonNull AppCompatTextView formBuilderAutoCompleteHint,
      @NonNull AppCompatTextView formBuilderAutoCompleteKnowMoreTV,
      @NonNull AppCompatTextView formBuilderAutoCompleteTV,
      @NonNull LinearLayout formBuilderCascadeComboBoxLL,
      @NonNull MaterialButton formBuilderCascadeFetchUrlBT,
      @NonNull TextInputEditText formBuilderCascadeHeaderKeyET,
      @NonNull AppCompatImageView formBuilderCascadeLevelAddIV,
      @NonNull DragListView formBuilderCascadeLevelDLV,
      @NonNull AppCompatTextView formBuilderCascadeLevelTitle,
      @NonNull TextInputEditText formBuilderCascadeUrlET,
      @NonNull RadioButton formBuilderChoiceTypeMultiRB,
      @NonNull RadioGroup formBuilderChoiceTypeRG,
      @NonNull RadioButton formBuilderChoiceTypeSingleRB,
      @NonNull TextInputEditText formBuilderCodeET, @NonNull TextInputLayout formBuilderCodeTIL,
      @NonNull ColorPalette formBuilderColorCP, @NonNull LinearLayout formBuilderColorLL,
      @NonNull ConstraintLayout formBuilderComputationalContainerLL,
      @NonNull AppCompatTextView formBuilderComputationalKnowMoreTV,
      @NonNull AppCompatTextView formBuilderComputationalTitle,
      @NonNull LinearLayout formBuilderCountryDivisionsListLL,
      @NonNull ConstraintLayout formBuilderDefaultValueContainerCL,
      @NonNull RecyclerView formBuilderDefaultValueElementRV,
      @NonNull AppCompatTextView formBuilderDefaultValueHint,
      @NonNull AppCompatTextView formBuilderDefaultValueKnowMoreTV,
      @NonNull AppCompatTextView formBuilderDefaultValueTV,
      @NonNull AppCompatImageView formBuilderDeleteDisplayConditionsIV,
      @NonNull ConstraintLayout formBuilderDisplayConditionContainerLL,
      @NonNull AppCompatTextView formBuilderDisplayConditionsKnowMoreTV,
      @NonNull AppCompatTextView formBuilderDisplayConditionsTV,
      @NonNull AppCompatTextView formBuilderDisplayConditionsTitle,
      @NonNull AppCompatImageView formBuilderEditComputationalIV,
      @NonNull AppCompatImageView formBuilderEditDisplayConditionsIV,
      @NonNull AppCompatImageView formBuilderEditTableIV,
      @NonNull AppCompatTextView formBuilderFieldHintTV,
      @NonNull MaterialCheckBox formBuilderFileSizeLimitCB,
      @NonNull ConstraintLayout formBuilderFileSizeLimitContainerCL,
      @NonNull AppCompatEditText formBuilderFileSizeLimitET,
      @NonNull AppCompatTextView formBuilderFileSizeLimitHint,
      @NonNull AppCompatTextView formBuilderFileSizeLimitKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFileSizeLimitTV,
      @NonNull MaterialCheckBox formBuilderFileTypesCB,
      @NonNull ConstraintLayout formBuilderFileTypesContainerCL,
      @NonNull AppCompatEditText formBuilderFileTypesET,
      @NonNull AppCompatTextView formBuilderFileTypesHint,
      @NonNull AppCompatTextView formBuilderFileTypesKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFileTypesSelectedTV,
      @NonNull AppCompatTextView formBuilderFileTypesTV,
      @NonNull MaterialCheckBox formBuilderFlagsCanChooseFromGalleryCB,
      @NonNull ConstraintLayout formBuilderFlagsCanChooseFromGalleryContainerCL,
      @NonNull AppCompatTextView formBuilderFlagsCanChooseFromGalleryKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFlagsCanChooseFromGalleryTitle,
      @NonNull LinearLayout formBuilderFlagsContainerLL,
      @NonNull MaterialCheckBox formBuilderFlagsForAdminCB,
      @NonNull ConstraintLayout formBuilderFlagsForAdminContainerCL,
      @NonNull AppCompatTextView formBuilderFlagsForAdminKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFlagsForAdminTitle,
      @NonNull MaterialCheckBox formBuilderFlagsHideCharCB,
      @NonNull ConstraintLayout formBuilderFlagsHideCharContainerCL,
      @NonNull AppCompatTextView formBuilderFlagsHideCharKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFlagsHideCharTitle,
      @NonNull MaterialCheckBox formBuilderFlagsInSummaryCB,
      @NonNull ConstraintLayout formBuilderFlagsInSummaryContainerCL,
      @NonNull AppCompatTextView formBuilderFlagsInSummaryKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFlagsInSummaryTitle,
      @NonNull MaterialCheckBox formBuilderFlagsIsCurrentCB,
      @NonNull MaterialCheckBox formBuilderFlagsIsJustShowForNonAdminCB,
      @NonNull MaterialCheckBox formBuilderFlagsIsPriceCB,
      @NonNull MaterialCheckBox formBuilderFlagsManualBarcodeCB,
      @NonNull MaterialCheckBox formBuilderFlagsReadOnlyCB,
      @NonNull ConstraintLayout formBuilderFlagsReadOnlyContainerCL,
      @NonNull MaterialCheckBox formBuilderFlagsReadOnlyForNonAdminsCB,
      @NonNull ConstraintLayout formBuilderFlagsReadOnlyForNonAdminsContainerCL,
      @NonNull AppCompatTextView formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFlagsReadOnlyForNonAdminsTitle,
      @NonNull AppCompatTextView formBuilderFlagsReadOnlyKnowMoreTV,
      @NonNull AppCompatTextView formBuilderFlagsReadOnlyTitle,
      @NonNull MaterialCheckBox formBuilderFlagsRequiredCB,
      @NonNull RadioButton formBuilderForAdminHideForUserRB,
      @NonNull RadioGroup formBuilderForAdminRG,
      @NonNull RadioButton formBuilderForAdminShowToUserRB,
      @NonNull ConstraintLayout formBuilderHelpPhotoTypeCL,
      @NonNull ConstraintLayout formBuilderHelpVideoTypeCL,
      @NonNull TextInputEditText formBuilderHintET, @NonNull TextInputLayout formBuilderHintTIL,
      @NonNull MaterialCheckBox formBuilderMaskCB,
      @NonNull ConstraintLayout formBuilderMaskContainerCL,
      @NonNull AppCompatEditText formBuilderMaskET,
      @NonNull AppCompatTextView formBuilderMaskHelpTV,
      @NonNull AppCompatTextView formBuilderMaskHint,
      @NonNull AppCompatTextView formBuilderMaskKnowMoreTV,
      @NonNull AppCompatTextView formBuilderMaskTV,
      @NonNull MaterialCheckBox formBuilderMaxFileCountCB,
      @NonNull ConstraintLayout formBuilderMaxFileCountContainerCL,
      @NonNull AppCompatEditText formBuilderMaxFileCountET,
      @NonNull AppCompatTextView formBuilderMaxFileCountHint,
      @NonNull AppCompatTextView formBuilderMaxFileCountKnowMoreTV,
      @NonNull AppCompatTextView formBuilderMaxFileCountTV,
      @NonNull MaterialCheckBox formBuilderMaxUserCountCB,
      @NonNull ConstraintLayout formBuilderMaxUserCountContainerCL,
      @NonNull AppCompatEditText formBuilderMaxUserCountET,
      @NonNull AppCompatTextView formBuilderMaxUserCountHint,
      @NonNull AppCompatTextView formBuilderMaxUserCountKnowMoreTV,
      @NonNull AppCompatTextView formBuilderMaxUserCountTV,
      @NonNull AppCompatTextView formBuilderMoreOptionsTV,
      @NonNull ConstraintLayout formBuilderOptionsContainerCL,
      @NonNull TextInputEditText formBuilderOptionsET,
      @NonNull AppCompatTextView formBuilderOptionsKnowMoreTV,
      @NonNull ConstraintLayout formBuilderTableContainerLL,
      @NonNull AppCompatTextView formBuilderTableKnowMoreTV,
      @NonNull AppCompatTextView formBuilderTableTitle,
      @NonNull RadioButton formBuilderTextTypeMultiRB,
      @NonNull RadioGroup formBuilderTextTypeRG,
      @NonNull RadioButton formBuilderTextTypeSingleRB,
      @NonNull TextInputEditText formBuilderTitleET,
      @NonNull ConstraintLayout formBuilderValidationByClickContainerCL,
      @NonNull AppCompatEditText formBuilderValidationByClickET,
      @NonNull AppCompatImageView formBuilderValidationByClickHeaderAddIV,
      @NonNull AppCompatTextView formBuilderValidationByClickHeaderHint,
      @NonNull AppCompatTextView formBuilderValidationByClickHeaderKnowMoreTV,
      @NonNull RecyclerView formBuilderValidationByClickHeaderRV,
      @NonNull ConstraintLayout formBuilderValidationByClickHeadersContainerCL,
      @NonNull AppCompatTextView formBuilderValidationByClickHeadersTV,
      @NonNull AppCompatTextView formBuilderValidationByClickHint,
      @NonNull AppCompatTextView formBuilderValidationByClickKnowMoreTV,
      @NonNull AppCompatTextView formBuilderValidationByClickTV,
      @NonNull LinearLayout formBuilderValidationLL,
      @NonNull MaterialCheckBox formBuilderValidationMaxCB,
      @NonNull ConstraintLayout formBuilderValidationMaxContainerCL,
      @NonNull AppCompatEditText formBuilderValidationMaxET,
      @NonNull AppCompatTextView formBuilderValidationMaxHint,
      @NonNull AppCompatTextView formBuilderValidationMaxKnowMoreTV,
      @NonNull AppCompatTextView formBuilderValidationMaxTV,
      @NonNull MaterialCheckBox formBuilderValidationMinCB,
      @NonNull ConstraintLayout formBuilderValidationMinContainerCL,
      @NonNull AppCompatEditText formBuilderValidationMinET,
      @NonNull AppCompatTextView formBuilderValidationMinHint,
      @NonNull AppCompatTextView formBuilderValidationMinKnowMoreTV,
      @NonNull AppCompatTextView formBuilderValidationMinTV,
      @NonNull MaterialCheckBox formBuilderValidationMobileCB,
      @NonNull ConstraintLayout formBuilderValidationMobileContainerCL,
      @NonNull AppCompatTextView formBuilderValidationMobileHint,
      @NonNull AppCompatTextView formBuilderValidationMobileKnowMoreTV,
      @NonNull AppCompatTextView formBuilderValidationMobileTV,
      @NonNull MaterialCheckBox formBuilderValidationRegexCB,
      @NonNull ConstraintLayout formBuilderValidationRegexContainerCL,
      @NonNull AppCompatEditText formBuilderValidationRegexET,
      @NonNull AppCompatTextView formBuilderValidationRegexHint,
      @NonNull AppCompatTextView formBuilderValidationRegexKnowMoreTV,
      @NonNull AppCompatTextView formBuilderValidationRegexTV,
      @NonNull LinearLayout formBuilderValuesLL,
      @NonNull MaterialCheckBox formBuilderVideoDurationLimitCB,
      @NonNull ConstraintLayout formBuilderVideoDurationLimitContainerCL,
      @NonNull AppCompatEditText formBuilderVideoDurationLimitET,
      @NonNull AppCompatTextView formBuilderVideoDurationLimitHint,
      @NonNull AppCompatTextView formBuilderVideoDurationLimitKnowMoreTV,
      @NonNull AppCompatTextView formBuilderVideoDurationLimitTV,
      @NonNull MaterialCheckBox formCDCityCB, @NonNull MaterialCheckBox formCDCountryCB,
      @NonNull MaterialCheckBox formCDDistrictCB, @NonNull MaterialCheckBox formCDProvinceCB,
      @NonNull MaterialCheckBox formCDTownshipCB, @NonNull MaterialCheckBox formCDVillageCB,
      @NonNull MaterialCardView helpPhotoCV, @NonNull AppCompatImageView helpPhotoHolderIV,
      @NonNull MediaViewFlexible helpPhotoIV, @NonNull MaterialCardView helpVideoCV,
      @NonNull AppCompatImageView helpVideoHolderIV, @NonNull MediaViewFlexible helpVideoIV) {
    // Plain reference assignments with no copies and no listeners. Changes made through a field
    // act on the live view in the tree, and the binding keeps that whole tree reachable for as
    // long as the binding itself is referenced.
    this.rootView = rootView;
    this.ChooseGalleryHint = ChooseGalleryHint;
    this.ComputationalHint = ComputationalHint;
    this.DisplayConditionDivider = DisplayConditionDivider;
    this.DisplayConditionsHint = DisplayConditionsHint;
    this.ForAdminHint = ForAdminHint;
    this.FormBuilderCascadeLevelHint = FormBuilderCascadeLevelHint;
    this.FormBuilderOptions = FormBuilderOptions;
    this.HideCharHint = HideCharHint;
    this.InSummaryHint = InSummaryHint;
    this.OptionsHint = OptionsHint;
    this.ReadOnlyForNonAdminsHint = ReadOnlyForNonAdminsHint;
    this.ReadOnlyHint = ReadOnlyHint;
    this.TableHint = TableHint;
    this.formBuilderAutoCompleteContainerCL = formBuilderAutoCompleteContainerCL;
    this.formBuilderAutoCompleteET = formBuilderAutoCompleteET;
    this.formBuilderAutoCompleteHeaderAddIV = formBuilderAutoCompleteHeaderAddIV;
    this.formBuilderAutoCompleteHeaderHint = formBuilderAutoCompleteHeaderHint;
    this.formBuilderAutoCompleteHeaderKnowMoreTV = formBuilderAutoCompleteHeaderKnowMoreTV;
    this.formBuilderAutoCompleteHeaderRV = formBuilderAutoCompleteHeaderRV;
    this.formBuilderAutoCompleteHeadersContainerCL = formBuilderAutoCompleteHeadersContainerCL;
    this.formBuilderAutoCompleteHeadersTV = formBuilderAutoCompleteHeadersTV;
    this.formBuilderAutoCompleteHint = formBuilderAutoCompleteHint;
    this.formBuilderAutoCompleteKnowMoreTV = formBuilderAutoCompleteKnowMoreTV;
    this.formBuilderAutoCompleteTV = formBuilderAutoCompleteTV;
    this.formBuilderCascadeComboBoxLL = formBuilderCascadeComboBoxLL;
    this.formBuilderCascadeFetchUrlBT = formBuilderCascadeFetchUrlBT;
    this.formBuilderCascadeHeaderKeyET = formBuilderCascadeHeaderKeyET;
    this.formBuilderCascadeLevelAddIV = formBuilderCascadeLevelAddIV;
    this.formBuilderCascadeLevelDLV = formBuilderCascadeLevelDLV;
    this.formBuilderCascadeLevelTitle = formBuilderCascadeLevelTitle;
    this.formBuilderCascadeUrlET = formBuilderCascadeUrlET;
    this.formBuilderChoiceTypeMultiRB = formBuilderChoiceTypeMultiRB;
    this.formBuilderChoiceTypeRG = formBuilderChoiceTypeRG;
    this.formBuilderChoiceTypeSingleRB = formBuilderChoiceTypeSingleRB;
    this.formBuilderCodeET = formBuilderCodeET;
    this.formBuilderCodeTIL = formBuilderCodeTIL;
    this.formBuilderColorCP = formBuilderColorCP;
    this.formBuilderColorLL = formBuilderColorLL;
    this.formBuilderComputationalContainerLL = formBuilderComputationalContainerLL;
    this.formBuilderComputationalKnowMoreTV = formBuilderComputationalKnowMoreTV;
    this.formBuilderComputationalTitle = formBuilderComputationalTitle;
    this.formBuilderCountryDivisionsListLL = formBuilderCountryDivisionsListLL;
    this.formBuilderDefaultValueContainerCL = formBuilderDefaultValueContainerCL;
    this.formBuilderDefaultValueElementRV = formBuilderDefaultValueElementRV;
    this.formBuilderDefaultValueHint = formBuilderDefaultValueHint;
    this.formBuilderDefaultValueKnowMoreTV = formBuilderDefaultValueKnowMoreTV;
    this.formBuilderDefaultValueTV = formBuilderDefaultValueTV;
    this.formBuilderDeleteDisplayConditionsIV = formBuilderDeleteDisplayConditionsIV;
    this.formBuilderDisplayConditionContainerLL = formBuilderDisplayConditionContainerLL;
    this.formBuilderDisplayConditionsKnowMoreTV = formBuilderDisplayConditionsKnowMoreTV;
    this.formBuilderDisplayConditionsTV = formBuilderDisplayConditionsTV;
    this.formBuilderDisplayConditionsTitle = formBuilderDisplayConditionsTitle;
    this.formBuilderEditComputationalIV = formBuilderEditComputationalIV;
    this.formBuilderEditDisplayConditionsIV = formBuilderEditDisplayConditionsIV;
    this.formBuilderEditTableIV = formBuilderEditTableIV;
    this.formBuilderFieldHintTV = formBuilderFieldHintTV;
    this.formBuilderFileSizeLimitCB = formBuilderFileSizeLimitCB;
    this.formBuilderFileSizeLimitContainerCL = formBuilderFileSizeLimitContainerCL;
    this.formBuilderFileSizeLimitET = formBuilderFileSizeLimitET;
    this.formBuilderFileSizeLimitHint = formBuilderFileSizeLimitHint;
    this.formBuilderFileSizeLimitKnowMoreTV = formBuilderFileSizeLimitKnowMoreTV;
    this.formBuilderFileSizeLimitTV = formBuilderFileSizeLimitTV;
    this.formBuilderFileTypesCB = formBuilderFileTypesCB;
    this.formBuilderFileTypesContainerCL = formBuilderFileTypesContainerCL;
    this.formBuilderFileTypesET = formBuilderFileTypesET;
    this.formBuilderFileTypesHint = formBuilderFileTypesHint;
    this.formBuilderFileTypesKnowMoreTV = formBuilderFileTypesKnowMoreTV;
    this.formBuilderFileTypesSelectedTV = formBuilderFileTypesSelectedTV;
    this.formBuilderFileTypesTV = formBuilderFileTypesTV;
    this.formBuilderFlagsCanChooseFromGalleryCB = formBuilderFlagsCanChooseFromGalleryCB;
    this.formBuilderFlagsCanChooseFromGalleryContainerCL = formBuilderFlagsCanChooseFromGalleryContainerCL;
    this.formBuilderFlagsCanChooseFromGalleryKnowMoreTV = formBuilderFlagsCanChooseFromGalleryKnowMoreTV;
    this.formBuilderFlagsCanChooseFromGalleryTitle = formBuilderFlagsCanChooseFromGalleryTitle;
    this.formBuilderFlagsContainerLL = formBuilderFlagsContainerLL;
    this.formBuilderFlagsForAdminCB = formBuilderFlagsForAdminCB;
    this.formBuilderFlagsForAdminContainerCL = formBuilderFlagsForAdminContainerCL;
    this.formBuilderFlagsForAdminKnowMoreTV = formBuilderFlagsForAdminKnowMoreTV;
    this.formBuilderFlagsForAdminTitle = formBuilderFlagsForAdminTitle;
    this.formBuilderFlagsHideCharCB = formBuilderFlagsHideCharCB;
    this.formBuilderFlagsHideCharContainerCL = formBuilderFlagsHideCharContainerCL;
    this.formBuilderFlagsHideCharKnowMoreTV = formBuilderFlagsHideCharKnowMoreTV;
    this.formBuilderFlagsHideCharTitle = formBuilderFlagsHideCharTitle;
    this.formBuilderFlagsInSummaryCB = formBuilderFlagsInSummaryCB;
    this.formBuilderFlagsInSummaryContainerCL = formBuilderFlagsInSummaryContainerCL;
    this.formBuilderFlagsInSummaryKnowMoreTV = formBuilderFlagsInSummaryKnowMoreTV;
    this.formBuilderFlagsInSummaryTitle = formBuilderFlagsInSummaryTitle;
    this.formBuilderFlagsIsCurrentCB = formBuilderFlagsIsCurrentCB;
    this.formBuilderFlagsIsJustShowForNonAdminCB = formBuilderFlagsIsJustShowForNonAdminCB;
    this.formBuilderFlagsIsPriceCB = formBuilderFlagsIsPriceCB;
    this.formBuilderFlagsManualBarcodeCB = formBuilderFlagsManualBarcodeCB;
    this.formBuilderFlagsReadOnlyCB = formBuilderFlagsReadOnlyCB;
    this.formBuilderFlagsReadOnlyContainerCL = formBuilderFlagsReadOnlyContainerCL;
    this.formBuilderFlagsReadOnlyForNonAdminsCB = formBuilderFlagsReadOnlyForNonAdminsCB;
    this.formBuilderFlagsReadOnlyForNonAdminsContainerCL = formBuilderFlagsReadOnlyForNonAdminsContainerCL;
    this.formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV = formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV;
    this.formBuilderFlagsReadOnlyForNonAdminsTitle = formBuilderFlagsReadOnlyForNonAdminsTitle;
    this.formBuilderFlagsReadOnlyKnowMoreTV = formBuilderFlagsReadOnlyKnowMoreTV;
    this.formBuilderFlagsReadOnlyTitle = formBuilderFlagsReadOnlyTitle;
    this.formBuilderFlagsRequiredCB = formBuilderFlagsRequiredCB;
    this.formBuilderForAdminHideForUserRB = formBuilderForAdminHideForUserRB;
    this.formBuilderForAdminRG = formBuilderForAdminRG;
    this.formBuilderForAdminShowToUserRB = formBuilderForAdminShowToUserRB;
    this.formBuilderHelpPhotoTypeCL = formBuilderHelpPhotoTypeCL;
    this.formBuilderHelpVideoTypeCL = formBuilderHelpVideoTypeCL;
    this.formBuilderHintET = formBuilderHintET;
    this.formBuilderHintTIL = formBuilderHintTIL;
    this.formBuilderMaskCB = formBuilderMaskCB;
    this.formBuilderMaskContainerCL = formBuilderMaskContainerCL;
    this.formBuilderMaskET = formBuilderMaskET;
    this.formBuilderMaskHelpTV = formBuilderMaskHelpTV;
    this.formBuilderMaskHint = formBuilderMaskHint;
    this.formBuilderMaskKnowMoreTV = formBuilderMaskKnowMoreTV;
    this.formBuilderMaskTV = formBuilderMaskTV;
    this.formBuilderMaxFileCountCB = formBuilderMaxFileCountCB;
    this.formBuilderMaxFileCountContainerCL = formBuilderMaxFileCountContainerCL;
    this.formBuilderMaxFileCountET = formBuilderMaxFileCountET;
    this.formBuilderMaxFileCountHint = formBuilderMaxFileCountHint;
    this.formBuilderMaxFileCountKnowMoreTV = formBuilderMaxFileCountKnowMoreTV;
    this.formBuilderMaxFileCountTV = formBuilderMaxFileCountTV;
    this.formBuilderMaxUserCountCB = formBuilderMaxUserCountCB;
    this.formBuilderMaxUserCountContainerCL = formBuilderMaxUserCountContainerCL;
    this.formBuilderMaxUserCountET = formBuilderMaxUserCountET;
    this.formBuilderMaxUserCountHint = formBuilderMaxUserCountHint;
    this.formBuilderMaxUserCountKnowMoreTV = formBuilderMaxUserCountKnowMoreTV;
    this.formBuilderMaxUserCountTV = formBuilderMaxUserCountTV;
    this.formBuilderMoreOptionsTV = formBuilderMoreOptionsTV;
    this.formBuilderOptionsContainerCL = formBuilderOptionsContainerCL;
    this.formBuilderOptionsET = formBuilderOptionsET;
    this.formBuilderOptionsKnowMoreTV = formBuilderOptionsKnowMoreTV;
    this.formBuilderTableContainerLL = formBuilderTableContainerLL;
    this.formBuilderTableKnowMoreTV = formBuilderTableKnowMoreTV;
    this.formBuilderTableTitle = formBuilderTableTitle;
    this.formBuilderTextTypeMultiRB = formBuilderTextTypeMultiRB;
    this.formBuilderTextTypeRG = formBuilderTextTypeRG;
    this.formBuilderTextTypeSingleRB = formBuilderTextTypeSingleRB;
    this.formBuilderTitleET = formBuilderTitleET;
    this.formBuilderValidationByClickContainerCL = formBuilderValidationByClickContainerCL;
    this.formBuilderValidationByClickET = formBuilderValidationByClickET;
    this.formBuilderValidationByClickHeaderAddIV = formBuilderValidationByClickHeaderAddIV;
    this.formBuilderValidationByClickHeaderHint = formBuilderValidationByClickHeaderHint;
    this.formBuilderValidationByClickHeaderKnowMoreTV = formBuilderValidationByClickHeaderKnowMoreTV;
    this.formBuilderValidationByClickHeaderRV = formBuilderValidationByClickHeaderRV;
    this.formBuilderValidationByClickHeadersContainerCL = formBuilderValidationByClickHeadersContainerCL;
    this.formBuilderValidationByClickHeadersTV = formBuilderValidationByClickHeadersTV;
    this.formBuilderValidationByClickHint = formBuilderValidationByClickHint;
    this.formBuilderValidationByClickKnowMoreTV = formBuilderValidationByClickKnowMoreTV;
    this.formBuilderValidationByClickTV = formBuilderValidationByClickTV;
    this.formBuilderValidationLL = formBuilderValidationLL;
    this.formBuilderValidationMaxCB = formBuilderValidationMaxCB;
    this.formBuilderValidationMaxContainerCL = formBuilderValidationMaxContainerCL;
    this.formBuilderValidationMaxET = formBuilderValidationMaxET;
    this.formBuilderValidationMaxHint = formBuilderValidationMaxHint;
    this.formBuilderValidationMaxKnowMoreTV = formBuilderValidationMaxKnowMoreTV;
    this.formBuilderValidationMaxTV = formBuilderValidationMaxTV;
    this.formBuilderValidationMinCB = formBuilderValidationMinCB;
    this.formBuilderValidationMinContainerCL = formBuilderValidationMinContainerCL;
    this.formBuilderValidationMinET = formBuilderValidationMinET;
    this.formBuilderValidationMinHint = formBuilderValidationMinHint;
    this.formBuilderValidationMinKnowMoreTV = formBuilderValidationMinKnowMoreTV;
    this.formBuilderValidationMinTV = formBuilderValidationMinTV;
    this.formBuilderValidationMobileCB = formBuilderValidationMobileCB;
    this.formBuilderValidationMobileContainerCL = formBuilderValidationMobileContainerCL;
    this.formBuilderValidationMobileHint = formBuilderValidationMobileHint;
    this.formBuilderValidationMobileKnowMoreTV = formBuilderValidationMobileKnowMoreTV;
    this.formBuilderValidationMobileTV = formBuilderValidationMobileTV;
    this.formBuilderValidationRegexCB = formBuilderValidationRegexCB;
    this.formBuilderValidationRegexContainerCL = formBuilderValidationRegexContainerCL;
    this.formBuilderValidationRegexET = formBuilderValidationRegexET;
    this.formBuilderValidationRegexHint = formBuilderValidationRegexHint;
    this.formBuilderValidationRegexKnowMoreTV = formBuilderValidationRegexKnowMoreTV;
    this.formBuilderValidationRegexTV = formBuilderValidationRegexTV;
    this.formBuilderValuesLL = formBuilderValuesLL;
    this.formBuilderVideoDurationLimitCB = formBuilderVideoDurationLimitCB;
    this.formBuilderVideoDurationLimitContainerCL = formBuilderVideoDurationLimitContainerCL;
    this.formBuilderVideoDurationLimitET = formBuilderVideoDurationLimitET;
    this.formBuilderVideoDurationLimitHint = formBuilderVideoDurationLimitHint;
    this.formBuilderVideoDurationLimitKnowMoreTV = formBuilderVideoDurationLimitKnowMoreTV;
    this.formBuilderVideoDurationLimitTV = formBuilderVideoDurationLimitTV;
    this.formCDCityCB = formCDCityCB;
    this.formCDCountryCB = formCDCountryCB;
    this.formCDDistrictCB = formCDDistrictCB;
    this.formCDProvinceCB = formCDProvinceCB;
    this.formCDTownshipCB = formCDTownshipCB;
    this.formCDVillageCB = formCDVillageCB;
    this.helpPhotoCV = helpPhotoCV;
    this.helpPhotoHolderIV = helpPhotoHolderIV;
    this.helpPhotoIV = helpPhotoIV;
    this.helpVideoCV = helpVideoCV;
    this.helpVideoHolderIV = helpVideoHolderIV;
    this.helpVideoIV = helpVideoIV;
  }

  /**
   * Part of the ViewBinding contract. It returns the same ScrollView on every call, the object
   * bind searched under. Callers that need the layout as a whole, to add it to a container or hand
   * it to a host, take it from here.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The convenience form for when no container is known yet. It passes a null parent and false.
   */
  @NonNull
  public static FormBuilderEditFieldFragBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to generate LayoutParams for the root. The
    // root's layout_width and layout_height attributes are therefore not turned into params, and
    // whoever later adds the root to a container supplies them then.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView
   * runs on it directly. When attachToParent is false, parent may be null and is used only to
   * derive the root's LayoutParams.
   */
  @NonNull
  public static FormBuilderEditFieldFragBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. With true,
    // LayoutInflater.inflate would return the parent instead of the layout's own top view, and
    // bind needs that top view, the ScrollView, as its argument.
    View root = inflater.inflate(R.layout.form_builder_edit_field_frag, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child, using the LayoutParams the inflater
      // generated from parent in the previous step.
      parent.addView(root);
    }
    // Because addView runs first, a missing view found by bind throws after the root is already
    // attached to parent when attachToParent is true.
    return bind(root);
  }

  /**
   * Accepts any already inflated tree whose top view is this layout's ScrollView, not only trees
   * built by the inflate methods. Each lookup happens once here and the results are stored in
   * final fields. The method therefore fails loudly at creation time rather than leaving a null
   * field to surface at some later use.
   */
  @NonNull
  public static FormBuilderEditFieldFragBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below, which reports the id last looked up.
    int id;
    // The label names a plain block, not a loop, so break missingId jumps straight past the
    // block's closing brace. The only other way out is the return at the end of the block. The
    // lines after the block therefore run only when some view could not be found.
    missingId: {
      // id is assigned before each lookup, not just passed inline, so that it still names the
      // failing view when the block is left. For example, if the first two lookups succeed and
      // R.id._displayConditionDivider is absent, id holds that constant when control reaches the
      // throw below.
      id = R.id._chooseGalleryHint;
      // ViewBindings.findChildViewById searches rootView's children and their descendants, not
      // rootView itself, and returns null when no view has the id. Its generic return takes the
      // declared local type. A view of a different class under this id therefore throws
      // ClassCastException on this line instead of reaching the null check.
      AppCompatTextView ChooseGalleryHint = ViewBindings.findChildViewById(rootView, id);
      if (ChooseGalleryHint == null) {
        break missingId;
      }

      id = R.id._computationalHint;
      AppCompatTextView ComputationalHint = ViewBindings.findChildViewById(rootView, id);
      if (ComputationalHint == null) {
        break missingId;
      }

      id = R.id._displayConditionDivider;
      // The local is a plain View, so the implicit cast on this lookup can never fail. Only
      // absence of the id leads to the break.
      View DisplayConditionDivider = ViewBindings.findChildViewById(rootView, id);
      if (DisplayConditionDivider == null) {
        break missingId;
      }

      id = R.id._displayConditionsHint;
      AppCompatTextView DisplayConditionsHint = ViewBindings.findChildViewById(rootView, id);
      if (DisplayConditionsHint == null) {
        break missingId;
      }

      id = R.id._forAdminHint;
      AppCompatTextView ForAdminHint = ViewBindings.findChildViewById(rootView, id);
      if (ForAdminHint == null) {
        break missingId;
      }

      id = R.id._formBuilderCascadeLevelHint;
      AppCompatTextView FormBuilderCascadeLevelHint = ViewBindings.findChildViewById(rootView, id);
      if (FormBuilderCascadeLevelHint == null) {
        break missingId;
      }

      id = R.id._formBuilderOptions;
      TextInputLayout FormBuilderOptions = ViewBindings.findChildViewById(rootView, id);
      if (FormBuilderOptions == null) {
        break missingId;
      }

      id = R.id._hideCharHint;
      AppCompatTextView HideCharHint = ViewBindings.findChildViewById(rootView, id);
      if (HideCharHint == null) {
        break missingId;
      }

      id = R.id._inSummaryHint;
      AppCompatTextView InSummaryHint = ViewBindings.findChildViewById(rootView, id);
      if (InSummaryHint == null) {
        break missingId;
      }

      id = R.id._optionsHint;
      AppCompatTextView OptionsHint = ViewBindings.findChildViewById(rootView, id);
      if (OptionsHint == null) {
        break missingId;
      }

      id = R.id._readOnlyForNonAdminsHint;
      AppCompatTextView ReadOnlyForNonAdminsHint = ViewBindings.findChildViewById(rootView, id);
      if (ReadOnlyForNonAdminsHint == null) {
        break missingId;
      }

      id = R.id._readOnlyHint;
      AppCompatTextView ReadOnlyHint = ViewBindings.findChildViewById(rootView, id);
      if (ReadOnlyHint == null) {
        break missingId;
      }

      id = R.id._tableHint;
      AppCompatTextView TableHint = ViewBindings.findChildViewById(rootView, id);
      if (TableHint == null) {
        break missingId;
      }

      // From this lookup on, the ids have no leading underscore, and each local and field name
      // equals its id name.
      id = R.id.formBuilderAutoCompleteContainerCL;
      ConstraintLayout formBuilderAutoCompleteContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteET;
      AppCompatEditText formBuilderAutoCompleteET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteET == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteHeaderAddIV;
      AppCompatImageView formBuilderAutoCompleteHeaderAddIV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteHeaderAddIV == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteHeaderHint;
      AppCompatTextView formBuilderAutoCompleteHeaderHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteHeaderHint == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteHeaderKnowMoreTV;
      AppCompatTextView formBuilderAutoCompleteHeaderKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteHeaderKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteHeaderRV;
      RecyclerView formBuilderAutoCompleteHeaderRV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteHeaderRV == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteHeadersContainerCL;
      ConstraintLayout formBuilderAutoCompleteHeadersContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteHeadersContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteHeadersTV;
      AppCompatTextView formBuilderAutoCompleteHeadersTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteHeadersTV == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteHint;
      AppCompatTextView formBuilderAutoCompleteHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteHint == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteKnowMoreTV;
      AppCompatTextView formBuilderAutoCompleteKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderAutoCompleteTV;
      AppCompatTextView formBuilderAutoCompleteTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderAutoCompleteTV == null) {
        break missingId;
      }

      id = R.id.formBuilderCascadeComboBoxLL;
      LinearLayout formBuilderCascadeComboBoxLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCascadeComboBoxLL == null) {
        break missingId;
      }

      id = R.id.formBuilderCascadeFetchUrlBT;
      MaterialButton formBuilderCascadeFetchUrlBT = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCascadeFetchUrlBT == null) {
        break missingId;
      }

      id = R.id.formBuilderCascadeHeaderKeyET;
      TextInputEditText formBuilderCascadeHeaderKeyET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCascadeHeaderKeyET == null) {
        break missingId;
      }

      id = R.id.formBuilderCascadeLevelAddIV;
      AppCompatImageView formBuilderCascadeLevelAddIV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCascadeLevelAddIV == null) {
        break missingId;
      }

      id = R.id.formBuilderCascadeLevelDLV;
      // The first lookup whose cast targets a third-party class. If the layout declares some other
      // view class under R.id.formBuilderCascadeLevelDLV, this line throws ClassCastException
      // rather than the missing-view error.
      DragListView formBuilderCascadeLevelDLV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCascadeLevelDLV == null) {
        break missingId;
      }

      id = R.id.formBuilderCascadeLevelTitle;
      AppCompatTextView formBuilderCascadeLevelTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCascadeLevelTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderCascadeUrlET;
      TextInputEditText formBuilderCascadeUrlET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCascadeUrlET == null) {
        break missingId;
      }

      id = R.id.formBuilderChoiceTypeMultiRB;
      RadioButton formBuilderChoiceTypeMultiRB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderChoiceTypeMultiRB == null) {
        break missingId;
      }

      id = R.id.formBuilderChoiceTypeRG;
      RadioGroup formBuilderChoiceTypeRG = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderChoiceTypeRG == null) {
        break missingId;
      }

      id = R.id.formBuilderChoiceTypeSingleRB;
      RadioButton formBuilderChoiceTypeSingleRB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderChoiceTypeSingleRB == null) {
        break missingId;
      }

      id = R.id.formBuilderCodeET;
      TextInputEditText formBuilderCodeET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCodeET == null) {
        break missingId;
      }

      id = R.id.formBuilderCodeTIL;
      TextInputLayout formBuilderCodeTIL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCodeTIL == null) {
        break missingId;
      }

      id = R.id.formBuilderColorCP;
      // The cast targets the app's own ColorPalette class, so a layout that puts a different view
      // class under this id fails here with ClassCastException.
      ColorPalette formBuilderColorCP = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderColorCP == null) {
        break missingId;
      }

      id = R.id.formBuilderColorLL;
      LinearLayout formBuilderColorLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderColorLL == null) {
        break missingId;
      }

      // The cast target is ConstraintLayout even though the id ends in LL, matching the field
      // type. Changing the layout's view class for this id means changing this line, the field and
      // the constructor parameter together.
      id = R.id.formBuilderComputationalContainerLL;
      ConstraintLayout formBuilderComputationalContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderComputationalContainerLL == null) {
        break missingId;
      }

      id = R.id.formBuilderComputationalKnowMoreTV;
      AppCompatTextView formBuilderComputationalKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderComputationalKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderComputationalTitle;
      AppCompatTextView formBuilderComputationalTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderComputationalTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderCountryDivisionsListLL;
      LinearLayout formBuilderCountryDivisionsListLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderCountryDivisionsListLL == null) {
        break missingId;
      }

      id = R.id.formBuilderDefaultValueContainerCL;
      ConstraintLayout formBuilderDefaultValueContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDefaultValueContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderDefaultValueElementRV;
      RecyclerView formBuilderDefaultValueElementRV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDefaultValueElementRV == null) {
        break missingId;
      }

      id = R.id.formBuilderDefaultValueHint;
      AppCompatTextView formBuilderDefaultValueHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDefaultValueHint == null) {
        break missingId;
      }

      id = R.id.formBuilderDefaultValueKnowMoreTV;
      AppCompatTextView formBuilderDefaultValueKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDefaultValueKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderDefaultValueTV;
      AppCompatTextView formBuilderDefaultValueTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDefaultValueTV == null) {
        break missingId;
      }

      id = R.id.formBuilderDeleteDisplayConditionsIV;
      AppCompatImageView formBuilderDeleteDisplayConditionsIV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDeleteDisplayConditionsIV == null) {
        break missingId;
      }

      id = R.id.formBuilderDisplayConditionContainerLL;
      ConstraintLayout formBuilderDisplayConditionContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDisplayConditionContainerLL == null) {
        break missingId;
      }

      id = R.id.formBuilderDisplayConditionsKnowMoreTV;
      AppCompatTextView formBuilderDisplayConditionsKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDisplayConditionsKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderDisplayConditionsTV;
      AppCompatTextView formBuilderDisplayConditionsTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDisplayConditionsTV == null) {
        break missingId;
      }

      id = R.id.formBuilderDisplayConditionsTitle;
      AppCompatTextView formBuilderDisplayConditionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderDisplayConditionsTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderEditComputationalIV;
      AppCompatImageView formBuilderEditComputationalIV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderEditComputationalIV == null) {
        break missingId;
      }

      id = R.id.formBuilderEditDisplayConditionsIV;
      AppCompatImageView formBuilderEditDisplayConditionsIV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderEditDisplayConditionsIV == null) {
        break missingId;
      }

      id = R.id.formBuilderEditTableIV;
      AppCompatImageView formBuilderEditTableIV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderEditTableIV == null) {
        break missingId;
      }

      id = R.id.formBuilderFieldHintTV;
      AppCompatTextView formBuilderFieldHintTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFieldHintTV == null) {
        break missingId;
      }

      // Lookups run in the same order as the field declarations, so the first absent id in that
      // order is the one reported. For example, if both formBuilderFileSizeLimitET and
      // formBuilderMaskET were absent, the FileSizeLimit lookups come first. The error would name
      // formBuilderFileSizeLimitET only, and the Mask lookup would never run.
      id = R.id.formBuilderFileSizeLimitCB;
      MaterialCheckBox formBuilderFileSizeLimitCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileSizeLimitCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFileSizeLimitContainerCL;
      ConstraintLayout formBuilderFileSizeLimitContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileSizeLimitContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFileSizeLimitET;
      AppCompatEditText formBuilderFileSizeLimitET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileSizeLimitET == null) {
        break missingId;
      }

      id = R.id.formBuilderFileSizeLimitHint;
      AppCompatTextView formBuilderFileSizeLimitHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileSizeLimitHint == null) {
        break missingId;
      }

      id = R.id.formBuilderFileSizeLimitKnowMoreTV;
      AppCompatTextView formBuilderFileSizeLimitKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileSizeLimitKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFileSizeLimitTV;
      AppCompatTextView formBuilderFileSizeLimitTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileSizeLimitTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFileTypesCB;
      MaterialCheckBox formBuilderFileTypesCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileTypesCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFileTypesContainerCL;
      ConstraintLayout formBuilderFileTypesContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileTypesContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFileTypesET;
      AppCompatEditText formBuilderFileTypesET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileTypesET == null) {
        break missingId;
      }

      id = R.id.formBuilderFileTypesHint;
      AppCompatTextView formBuilderFileTypesHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileTypesHint == null) {
        break missingId;
      }

      id = R.id.formBuilderFileTypesKnowMoreTV;
      AppCompatTextView formBuilderFileTypesKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileTypesKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFileTypesSelectedTV;
      AppCompatTextView formBuilderFileTypesSelectedTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileTypesSelectedTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFileTypesTV;
      AppCompatTextView formBuilderFileTypesTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFileTypesTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsCanChooseFromGalleryCB;
      MaterialCheckBox formBuilderFlagsCanChooseFromGalleryCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsCanChooseFromGalleryCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsCanChooseFromGalleryContainerCL;
      ConstraintLayout formBuilderFlagsCanChooseFromGalleryContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsCanChooseFromGalleryContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsCanChooseFromGalleryKnowMoreTV;
      AppCompatTextView formBuilderFlagsCanChooseFromGalleryKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsCanChooseFromGalleryKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsCanChooseFromGalleryTitle;
      AppCompatTextView formBuilderFlagsCanChooseFromGalleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsCanChooseFromGalleryTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsContainerLL;
      LinearLayout formBuilderFlagsContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsContainerLL == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsForAdminCB;
      MaterialCheckBox formBuilderFlagsForAdminCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsForAdminCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsForAdminContainerCL;
      ConstraintLayout formBuilderFlagsForAdminContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsForAdminContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsForAdminKnowMoreTV;
      AppCompatTextView formBuilderFlagsForAdminKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsForAdminKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsForAdminTitle;
      AppCompatTextView formBuilderFlagsForAdminTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsForAdminTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsHideCharCB;
      MaterialCheckBox formBuilderFlagsHideCharCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsHideCharCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsHideCharContainerCL;
      ConstraintLayout formBuilderFlagsHideCharContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsHideCharContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsHideCharKnowMoreTV;
      AppCompatTextView formBuilderFlagsHideCharKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsHideCharKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsHideCharTitle;
      AppCompatTextView formBuilderFlagsHideCharTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsHideCharTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsInSummaryCB;
      MaterialCheckBox formBuilderFlagsInSummaryCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsInSummaryCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsInSummaryContainerCL;
      ConstraintLayout formBuilderFlagsInSummaryContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsInSummaryContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsInSummaryKnowMoreTV;
      AppCompatTextView formBuilderFlagsInSummaryKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsInSummaryKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsInSummaryTitle;
      AppCompatTextView formBuilderFlagsInSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsInSummaryTitle == null) {
        break missingId;
      }

      // The four is-flags looked up from here, and formBuilderFlagsRequiredCB after them, have no
      // container or title lookups. A layout only has to supply the check box for each of these.
      id = R.id.formBuilderFlagsIsCurrentCB;
      MaterialCheckBox formBuilderFlagsIsCurrentCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsIsCurrentCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsIsJustShowForNonAdminCB;
      MaterialCheckBox formBuilderFlagsIsJustShowForNonAdminCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsIsJustShowForNonAdminCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsIsPriceCB;
      MaterialCheckBox formBuilderFlagsIsPriceCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsIsPriceCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsManualBarcodeCB;
      MaterialCheckBox formBuilderFlagsManualBarcodeCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsManualBarcodeCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyCB;
      MaterialCheckBox formBuilderFlagsReadOnlyCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyContainerCL;
      ConstraintLayout formBuilderFlagsReadOnlyContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyForNonAdminsCB;
      MaterialCheckBox formBuilderFlagsReadOnlyForNonAdminsCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyForNonAdminsCB == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyForNonAdminsContainerCL;
      ConstraintLayout formBuilderFlagsReadOnlyForNonAdminsContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyForNonAdminsContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV;
      AppCompatTextView formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyForNonAdminsTitle;
      AppCompatTextView formBuilderFlagsReadOnlyForNonAdminsTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyForNonAdminsTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyKnowMoreTV;
      AppCompatTextView formBuilderFlagsReadOnlyKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderFlagsReadOnlyTitle;
      AppCompatTextView formBuilderFlagsReadOnlyTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsReadOnlyTitle == null) {
        break missingId;
      }

      // Like the four is-flag check boxes above, Required has no container, title or know-more
      // lookup.
      id = R.id.formBuilderFlagsRequiredCB;
      MaterialCheckBox formBuilderFlagsRequiredCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderFlagsRequiredCB == null) {
        break missingId;
      }

      id = R.id.formBuilderForAdminHideForUserRB;
      RadioButton formBuilderForAdminHideForUserRB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderForAdminHideForUserRB == null) {
        break missingId;
      }

      id = R.id.formBuilderForAdminRG;
      RadioGroup formBuilderForAdminRG = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderForAdminRG == null) {
        break missingId;
      }

      id = R.id.formBuilderForAdminShowToUserRB;
      RadioButton formBuilderForAdminShowToUserRB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderForAdminShowToUserRB == null) {
        break missingId;
      }

      id = R.id.formBuilderHelpPhotoTypeCL;
      ConstraintLayout formBuilderHelpPhotoTypeCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderHelpPhotoTypeCL == null) {
        break missingId;
      }

      id = R.id.formBuilderHelpVideoTypeCL;
      ConstraintLayout formBuilderHelpVideoTypeCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderHelpVideoTypeCL == null) {
        break missingId;
      }

      id = R.id.formBuilderHintET;
      TextInputEditText formBuilderHintET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderHintET == null) {
        break missingId;
      }

      id = R.id.formBuilderHintTIL;
      TextInputLayout formBuilderHintTIL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderHintTIL == null) {
        break missingId;
      }

      id = R.id.formBuilderMaskCB;
      MaterialCheckBox formBuilderMaskCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaskCB == null) {
        break missingId;
      }

      id = R.id.formBuilderMaskContainerCL;
      ConstraintLayout formBuilderMaskContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaskContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderMaskET;
      AppCompatEditText formBuilderMaskET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaskET == null) {
        break missingId;
      }

      id = R.id.formBuilderMaskHelpTV;
      AppCompatTextView formBuilderMaskHelpTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaskHelpTV == null) {
        break missingId;
      }

      id = R.id.formBuilderMaskHint;
      AppCompatTextView formBuilderMaskHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaskHint == null) {
        break missingId;
      }

      id = R.id.formBuilderMaskKnowMoreTV;
      AppCompatTextView formBuilderMaskKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaskKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderMaskTV;
      AppCompatTextView formBuilderMaskTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaskTV == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxFileCountCB;
      MaterialCheckBox formBuilderMaxFileCountCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxFileCountCB == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxFileCountContainerCL;
      ConstraintLayout formBuilderMaxFileCountContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxFileCountContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxFileCountET;
      AppCompatEditText formBuilderMaxFileCountET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxFileCountET == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxFileCountHint;
      AppCompatTextView formBuilderMaxFileCountHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxFileCountHint == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxFileCountKnowMoreTV;
      AppCompatTextView formBuilderMaxFileCountKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxFileCountKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxFileCountTV;
      AppCompatTextView formBuilderMaxFileCountTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxFileCountTV == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxUserCountCB;
      MaterialCheckBox formBuilderMaxUserCountCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxUserCountCB == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxUserCountContainerCL;
      ConstraintLayout formBuilderMaxUserCountContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxUserCountContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxUserCountET;
      AppCompatEditText formBuilderMaxUserCountET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxUserCountET == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxUserCountHint;
      AppCompatTextView formBuilderMaxUserCountHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxUserCountHint == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxUserCountKnowMoreTV;
      AppCompatTextView formBuilderMaxUserCountKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxUserCountKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderMaxUserCountTV;
      AppCompatTextView formBuilderMaxUserCountTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMaxUserCountTV == null) {
        break missingId;
      }

      id = R.id.formBuilderMoreOptionsTV;
      AppCompatTextView formBuilderMoreOptionsTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderMoreOptionsTV == null) {
        break missingId;
      }

      id = R.id.formBuilderOptionsContainerCL;
      ConstraintLayout formBuilderOptionsContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderOptionsContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderOptionsET;
      TextInputEditText formBuilderOptionsET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderOptionsET == null) {
        break missingId;
      }

      id = R.id.formBuilderOptionsKnowMoreTV;
      AppCompatTextView formBuilderOptionsKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderOptionsKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderTableContainerLL;
      ConstraintLayout formBuilderTableContainerLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderTableContainerLL == null) {
        break missingId;
      }

      id = R.id.formBuilderTableKnowMoreTV;
      AppCompatTextView formBuilderTableKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderTableKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderTableTitle;
      AppCompatTextView formBuilderTableTitle = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderTableTitle == null) {
        break missingId;
      }

      id = R.id.formBuilderTextTypeMultiRB;
      RadioButton formBuilderTextTypeMultiRB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderTextTypeMultiRB == null) {
        break missingId;
      }

      id = R.id.formBuilderTextTypeRG;
      RadioGroup formBuilderTextTypeRG = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderTextTypeRG == null) {
        break missingId;
      }

      id = R.id.formBuilderTextTypeSingleRB;
      RadioButton formBuilderTextTypeSingleRB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderTextTypeSingleRB == null) {
        break missingId;
      }

      id = R.id.formBuilderTitleET;
      TextInputEditText formBuilderTitleET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderTitleET == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickContainerCL;
      ConstraintLayout formBuilderValidationByClickContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickET;
      AppCompatEditText formBuilderValidationByClickET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickET == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickHeaderAddIV;
      AppCompatImageView formBuilderValidationByClickHeaderAddIV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickHeaderAddIV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickHeaderHint;
      AppCompatTextView formBuilderValidationByClickHeaderHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickHeaderHint == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickHeaderKnowMoreTV;
      AppCompatTextView formBuilderValidationByClickHeaderKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickHeaderKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickHeaderRV;
      RecyclerView formBuilderValidationByClickHeaderRV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickHeaderRV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickHeadersContainerCL;
      ConstraintLayout formBuilderValidationByClickHeadersContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickHeadersContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickHeadersTV;
      AppCompatTextView formBuilderValidationByClickHeadersTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickHeadersTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickHint;
      AppCompatTextView formBuilderValidationByClickHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickHint == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickKnowMoreTV;
      AppCompatTextView formBuilderValidationByClickKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationByClickTV;
      AppCompatTextView formBuilderValidationByClickTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationByClickTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationLL;
      LinearLayout formBuilderValidationLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationLL == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMaxCB;
      MaterialCheckBox formBuilderValidationMaxCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMaxCB == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMaxContainerCL;
      ConstraintLayout formBuilderValidationMaxContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMaxContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMaxET;
      AppCompatEditText formBuilderValidationMaxET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMaxET == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMaxHint;
      AppCompatTextView formBuilderValidationMaxHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMaxHint == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMaxKnowMoreTV;
      AppCompatTextView formBuilderValidationMaxKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMaxKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMaxTV;
      AppCompatTextView formBuilderValidationMaxTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMaxTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMinCB;
      MaterialCheckBox formBuilderValidationMinCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMinCB == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMinContainerCL;
      ConstraintLayout formBuilderValidationMinContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMinContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMinET;
      AppCompatEditText formBuilderValidationMinET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMinET == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMinHint;
      AppCompatTextView formBuilderValidationMinHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMinHint == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMinKnowMoreTV;
      AppCompatTextView formBuilderValidationMinKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMinKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMinTV;
      AppCompatTextView formBuilderValidationMinTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMinTV == null) {
        break missingId;
      }

      // ValidationMobile has no ET lookup, unlike its Max, Min and Regex neighbours, so the layout
      // needs no edit text under a ValidationMobile id.
      id = R.id.formBuilderValidationMobileCB;
      MaterialCheckBox formBuilderValidationMobileCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMobileCB == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMobileContainerCL;
      ConstraintLayout formBuilderValidationMobileContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMobileContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMobileHint;
      AppCompatTextView formBuilderValidationMobileHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMobileHint == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMobileKnowMoreTV;
      AppCompatTextView formBuilderValidationMobileKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMobileKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationMobileTV;
      AppCompatTextView formBuilderValidationMobileTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationMobileTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationRegexCB;
      MaterialCheckBox formBuilderValidationRegexCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationRegexCB == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationRegexContainerCL;
      ConstraintLayout formBuilderValidationRegexContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationRegexContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationRegexET;
      AppCompatEditText formBuilderValidationRegexET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationRegexET == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationRegexHint;
      AppCompatTextView formBuilderValidationRegexHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationRegexHint == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationRegexKnowMoreTV;
      AppCompatTextView formBuilderValidationRegexKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationRegexKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValidationRegexTV;
      AppCompatTextView formBuilderValidationRegexTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValidationRegexTV == null) {
        break missingId;
      }

      id = R.id.formBuilderValuesLL;
      LinearLayout formBuilderValuesLL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderValuesLL == null) {
        break missingId;
      }

      id = R.id.formBuilderVideoDurationLimitCB;
      MaterialCheckBox formBuilderVideoDurationLimitCB = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderVideoDurationLimitCB == null) {
        break missingId;
      }

      id = R.id.formBuilderVideoDurationLimitContainerCL;
      ConstraintLayout formBuilderVideoDurationLimitContainerCL = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderVideoDurationLimitContainerCL == null) {
        break missingId;
      }

      id = R.id.formBuilderVideoDurationLimitET;
      AppCompatEditText formBuilderVideoDurationLimitET = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderVideoDurationLimitET == null) {
        break missingId;
      }

      id = R.id.formBuilderVideoDurationLimitHint;
      AppCompatTextView formBuilderVideoDurationLimitHint = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderVideoDurationLimitHint == null) {
        break missingId;
      }

      id = R.id.formBuilderVideoDurationLimitKnowMoreTV;
      AppCompatTextView formBuilderVideoDurationLimitKnowMoreTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderVideoDurationLimitKnowMoreTV == null) {
        break missingId;
      }

      id = R.id.formBuilderVideoDurationLimitTV;
      AppCompatTextView formBuilderVideoDurationLimitTV = ViewBindings.findChildViewById(rootView, id);
      if (formBuilderVideoDurationLimitTV == null) {
        break missingId;
      }

      // The six formCD check boxes are looked up one by one in name order: City, Country,
      // District, Province, Township, Village. If more than one is missing, the error reports the
      // earliest in that order.
      id = R.id.formCDCityCB;
      MaterialCheckBox formCDCityCB = ViewBindings.findChildViewById(rootView, id);
      if (formCDCityCB == null) {
        break missingId;
      }

      id = R.id.formCDCountryCB;
      MaterialCheckBox formCDCountryCB = ViewBindings.findChildViewById(rootView, id);
      if (formCDCountryCB == null) {
        break missingId;
      }

      id = R.id.formCDDistrictCB;
      MaterialCheckBox formCDDistrictCB = ViewBindings.findChildViewById(rootView, id);
      if (formCDDistrictCB == null) {
        break missingId;
      }

      id = R.id.formCDProvinceCB;
      MaterialCheckBox formCDProvinceCB = ViewBindings.findChildViewById(rootView, id);
      if (formCDProvinceCB == null) {
        break missingId;
      }

      id = R.id.formCDTownshipCB;
      MaterialCheckBox formCDTownshipCB = ViewBindings.findChildViewById(rootView, id);
      if (formCDTownshipCB == null) {
        break missingId;
      }

      id = R.id.formCDVillageCB;
      MaterialCheckBox formCDVillageCB = ViewBindings.findChildViewById(rootView, id);
      if (formCDVillageCB == null) {
        break missingId;
      }

      id = R.id.helpPhotoCV;
      MaterialCardView helpPhotoCV = ViewBindings.findChildViewById(rootView, id);
      if (helpPhotoCV == null) {
        break missingId;
      }

      id = R.id.helpPhotoHolderIV;
      AppCompatImageView helpPhotoHolderIV = ViewBindings.findChildViewById(rootView, id);
      if (helpPhotoHolderIV == null) {
        break missingId;
      }

      // The cast targets the app's MediaViewFlexible class. helpVideoIV further down uses the same
      // type.
      id = R.id.helpPhotoIV;
      MediaViewFlexible helpPhotoIV = ViewBindings.findChildViewById(rootView, id);
      if (helpPhotoIV == null) {
        break missingId;
      }

      id = R.id.helpVideoCV;
      MaterialCardView helpVideoCV = ViewBindings.findChildViewById(rootView, id);
      if (helpVideoCV == null) {
        break missingId;
      }

      id = R.id.helpVideoHolderIV;
      AppCompatImageView helpVideoHolderIV = ViewBindings.findChildViewById(rootView, id);
      if (helpVideoHolderIV == null) {
        break missingId;
      }

      // The last lookup. Getting past its check means every lookup above returned non-null, since
      // each failure left the block.
      id = R.id.helpVideoIV;
      MediaViewFlexible helpVideoIV = ViewBindings.findChildViewById(rootView, id);
      if (helpVideoIV == null) {
        break missingId;
      }

      // The cast to ScrollView runs only now, after every child was found. A wrong root class
      // surfaces as ClassCastException, and only when no child is missing. Arguments follow the
      // constructor's parameter order one for one.
      return new FormBuilderEditFieldFragBinding((ScrollView) rootView, ChooseGalleryHint,
          ComputationalHint, DisplayConditionDivider, DisplayConditionsHint, ForAdminHint,
          FormBuilderCascadeLevelHint, FormBuilderOptions, HideCharHint, InSummaryHint,
          OptionsHint, ReadOnlyForNonAdminsHint, ReadOnlyHint, TableHint,
          formBuilderAutoCompleteContainerCL, formBuilderAutoCompleteET,
          formBuilderAutoCompleteHeaderAddIV, formBuilderAutoCompleteHeaderHint,
          formBuilderAutoCompleteHeaderKnowMoreTV, formBuilderAutoCompleteHeaderRV,
          formBuilderAutoCompleteHeadersContainerCL, formBuilderAutoCompleteHeadersTV,
          formBuilderAutoCompleteHint, formBuilderAutoCompleteKnowMoreTV,
          formBuilderAutoCompleteTV, formBuilderCascadeComboBoxLL, formBuilderCascadeFetchUrlBT,
          formBuilderCascadeHeaderKeyET, formBuilderCascadeLevelAddIV, formBuilderCascadeLevelDLV,
          formBuilderCascadeLevelTitle, formBuilderCascadeUrlET, formBuilderChoiceTypeMultiRB,
          formBuilderChoiceTypeRG, formBuilderChoiceTypeSingleRB, formBuilderCodeET,
          formBuilderCodeTIL, formBuilderColorCP, formBuilderColorLL,
          formBuilderComputationalContainerLL, formBuilderComputationalKnowMoreTV,
          formBuilderComputationalTitle, formBuilderCountryDivisionsListLL,
          formBuilderDefaultValueContainerCL, formBuilderDefaultValueElementRV,
          formBuilderDefaultValueHint, formBuilderDefaultValueKnowMoreTV,
          formBuilderDefaultValueTV, formBuilderDeleteDisplayConditionsIV,
          formBuilderDisplayConditionContainerLL, formBuilderDisplayConditionsKnowMoreTV,
          formBuilderDisplayConditionsTV, formBuilderDisplayConditionsTitle,
          formBuilderEditComputationalIV, formBuilderEditDisplayConditionsIV,
          formBuilderEditTableIV, formBuilderFieldHintTV, formBuilderFileSizeLimitCB,
          formBuilderFileSizeLimitContainerCL, formBuilderFileSizeLimitET,
          formBuilderFileSizeLimitHint, formBuilderFileSizeLimitKnowMoreTV,
          formBuilderFileSizeLimitTV, formBuilderFileTypesCB, formBuilderFileTypesContainerCL,
          formBuilderFileTypesET, formBuilderFileTypesHint, formBuilderFileTypesKnowMoreTV,
          formBuilderFileTypesSelectedTV, formBuilderFileTypesTV,
          formBuilderFlagsCanChooseFromGalleryCB,
          formBuilderFlagsCanChooseFromGalleryContainerCL,
          formBuilderFlagsCanChooseFromGalleryKnowMoreTV,
          formBuilderFlagsCanChooseFromGalleryTitle, formBuilderFlagsContainerLL,
          formBuilderFlagsForAdminCB, formBuilderFlagsForAdminContainerCL,
          formBuilderFlagsForAdminKnowMoreTV, formBuilderFlagsForAdminTitle,
          formBuilderFlagsHideCharCB, formBuilderFlagsHideCharContainerCL,
          formBuilderFlagsHideCharKnowMoreTV, formBuilderFlagsHideCharTitle,
          formBuilderFlagsInSummaryCB, formBuilderFlagsInSummaryContainerCL,
          formBuilderFlagsInSummaryKnowMoreTV, formBuilderFlagsInSummaryTitle,
          formBuilderFlagsIsCurrentCB, formBuilderFlagsIsJustShowForNonAdminCB,
          formBuilderFlagsIsPriceCB, formBuilderFlagsManualBarcodeCB, formBuilderFlagsReadOnlyCB,
          formBuilderFlagsReadOnlyContainerCL, formBuilderFlagsReadOnlyForNonAdminsCB,
          formBuilderFlagsReadOnlyForNonAdminsContainerCL,
          formBuilderFlagsReadOnlyForNonAdminsKnowMoreTV,
          formBuilderFlagsReadOnlyForNonAdminsTitle, formBuilderFlagsReadOnlyKnowMoreTV,
          formBuilderFlagsReadOnlyTitle, formBuilderFlagsRequiredCB,
          formBuilderForAdminHideForUserRB, formBuilderForAdminRG,
          formBuilderForAdminShowToUserRB, formBuilderHelpPhotoTypeCL,
          formBuilderHelpVideoTypeCL, formBuilderHintET, formBuilderHintTIL,
          formBuilderMaskCB, formBuilderMaskContainerCL, formBuilderMaskET,
          formBuilderMaskHelpTV, formBuilderMaskHint, formBuilderMaskKnowMoreTV,
          formBuilderMaskTV, formBuilderMaxFileCountCB, formBuilderMaxFileCountContainerCL,
          formBuilderMaxFileCountET, formBuilderMaxFileCountHint,
          formBuilderMaxFileCountKnowMoreTV, formBuilderMaxFileCountTV,
          formBuilderMaxUserCountCB, formBuilderMaxUserCountContainerCL,
          formBuilderMaxUserCountET, formBuilderMaxUserCountHint,
          formBuilderMaxUserCountKnowMoreTV, formBuilderMaxUserCountTV,
          formBuilderMoreOptionsTV, formBuilderOptionsContainerCL, formBuilderOptionsET,
          formBuilderOptionsKnowMoreTV, formBuilderTableContainerLL, formBuilderTableKnowMoreTV,
          formBuilderTableTitle, formBuilderTextTypeMultiRB, formBuilderTextTypeRG,
          formBuilderTextTypeSingleRB, formBuilderTitleET,
          formBuilderValidationByClickContainerCL, formBuilderValidationByClickET,
          formBuilderValidationByClickHeaderAddIV, formBuilderValidationByClickHeaderHint,
          formBuilderValidationByClickHeaderKnowMoreTV, formBuilderValidationByClickHeaderRV,
          formBuilderValidationByClickHeadersContainerCL, formBuilderValidationByClickHeadersTV,
          formBuilderValidationByClickHint, formBuilderValidationByClickKnowMoreTV,
          formBuilderValidationByClickTV, formBuilderValidationLL, formBuilderValidationMaxCB,
          formBuilderValidationMaxContainerCL, formBuilderValidationMaxET,
          formBuilderValidationMaxHint, formBuilderValidationMaxKnowMoreTV,
          formBuilderValidationMaxTV, formBuilderValidationMinCB,
          formBuilderValidationMinContainerCL, formBuilderValidationMinET,
          formBuilderValidationMinHint, formBuilderValidationMinKnowMoreTV,
          formBuilderValidationMinTV, formBuilderValidationMobileCB,
          formBuilderValidationMobileContainerCL, formBuilderValidationMobileHint,
          formBuilderValidationMobileKnowMoreTV, formBuilderValidationMobileTV,
          formBuilderValidationRegexCB, formBuilderValidationRegexContainerCL,
          formBuilderValidationRegexET, formBuilderValidationRegexHint,
          formBuilderValidationRegexKnowMoreTV, formBuilderValidationRegexTV,
          formBuilderValuesLL, formBuilderVideoDurationLimitCB,
          formBuilderVideoDurationLimitContainerCL, formBuilderVideoDurationLimitET,
          formBuilderVideoDurationLimitHint, formBuilderVideoDurationLimitKnowMoreTV,
          formBuilderVideoDurationLimitTV, formCDCityCB, formCDCountryCB, formCDDistrictCB,
          formCDProvinceCB, formCDTownshipCB, formCDVillageCB, helpPhotoCV, helpPhotoHolderIV,
          helpPhotoIV, helpVideoCV, helpVideoHolderIV, helpVideoIV);
    }
    // Resources.getResourceName returns the full package:type/entry name. For
    // R.id.formBuilderMaskCB the message ends in ":id/formBuilderMaskCB" after the resource
    // package. For an underscore id such as R.id._tableHint, it shows "_tableHint", not the field
    // name TableHint.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as the unchecked NullPointerException, so callers of bind and inflate are not forced
    // to catch it. A layout that lacks one of the listed ids, or has it under a different name,
    // fails here at binding time with the message naming that id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
