/*
 * Shows a multi-select picker row and lets the user edit it through a searchable spinner dialog.
 * bind fills in the title, the current value (or a placeholder), the hint and the error text, then
 * wires taps on the title and the value to openDialog. The dialog callback joins the chosen
 * options into a comma-separated string and pushes it through the reload listener. It then
 * validates and writes the previous value back if validation fails.
 */
package im.actor.core.modules.form.builder.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import im.actor.core.modules.form.builder.listener.ReloadListener;
import im.actor.core.modules.form.builder.listener.ValidateListener;
import im.actor.core.modules.form.builder.model.BaseFormElement;
import im.actor.core.modules.form.builder.model.FormElementPickerMulti;
import im.actor.core.util.StringUtil;
import im.actor.sdk.R;
import im.actor.sdk.util.ExtensionsKt;
import im.actor.sdk.util.Fonts;
import im.actor.sdk.view.searchablespinner.SpinnerDialog;

import java.util.ArrayList;
import java.util.List;

public class FormElementPickerMultiViewHolder extends BaseViewHolder {
    private final TextView mTextViewTitle;
    private final TextView hint;
    private final AppCompatTextView formElementErrorTV;
    private final TextView mTextViewValue;
    private final ReloadListener mReloadListener;

    public FormElementPickerMultiViewHolder(View itemView, ReloadListener listener, ValidateListener validateListener) {
        super(itemView, validateListener);
        mTextViewTitle = itemView.findViewById(R.id.formElementTitle);
        hint = itemView.findViewById(R.id.formElementHint);
        formElementErrorTV = itemView.findViewById(R.id.formElementErrorTV);
        mTextViewValue = itemView.findViewById(R.id.formElementValue);

        this.mReloadListener = listener;

        mTextViewTitle.setTypeface(Fonts.bold());
        formElementErrorTV.setTypeface(Fonts.bold());
    }

    @Override
    public void bind(final int position, BaseFormElement input, final Context context, boolean isReadOnly) {
        super.bind(position, input, context, isReadOnly);

        mTextViewTitle.setText(input.getTitle());

        // An empty value shows the placeholder string instead of leaving the row blank.
        mTextViewValue.setText(StringUtil.isNullOrEmpty(input.getValue())
                ? context.getResources().getString(R.string.form_multi_pick)
                :input.getValue());

        if (StringUtil.isNullOrEmpty(input.getHint())) {
            hint.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.VISIBLE);
            hint.setText(input.getHint());
            // Limits the hint to two lines and adds a show-more bottom sheet for longer text.
            ExtensionsKt.makeTextViewShowMoreBottomSheet(hint, 2);
        }

        if (StringUtil.isNullOrEmpty(input.getErrorMsg())) {
            formElementErrorTV.setVisibility(View.GONE);
        } else {
            formElementErrorTV.setVisibility(View.VISIBLE);
            formElementErrorTV.setText(input.getErrorMsg());
        }

        // Turning off focus makes a tap go straight to the click listeners below instead of first
        // taking focus.
        mTextViewValue.setFocusable(false);
        mTextViewValue.setFocusableInTouchMode(false);
        mTextViewValue.setFocusableInTouchMode(false);
        mTextViewTitle.setFocusableInTouchMode(false);

        mTextViewValue.setOnClickListener(view -> openDialog(input, context));
        mTextViewTitle.setOnClickListener(view -> openDialog(input, context));
    }

    private void openDialog(BaseFormElement<?> input, Context context) {
        // The element must be a FormElementPickerMulti, or the cast throws ClassCastException.
        List<String> optionsAll = ((FormElementPickerMulti) input).getOptions();
        List<String> optionsSelected = ((FormElementPickerMulti) input).getOptionsSelected();
        List<String> options = new ArrayList<>();
        // Preselection follows the order of all options, and items not among them are dropped: all
        // [A,B,C] with selected [C,A,D] gives [A,C].
        for (String item : optionsAll){
            if (optionsSelected.contains(item))
                options.add(item);
        }

        SpinnerDialog<String> dialog = new SpinnerDialog<>(context, optionsAll, input.getTitle(), true, true, options, true, false, null,
                strings -> {
                    // The old value is captured before any update, so a failed validation can
                    // restore it.
                    String oldValue = input.getValue();
                    StringBuilder rels = new StringBuilder();
                    // The chosen items are joined with ", ": [A,C] becomes "A, C", and an empty
                    // selection gives "".
                    for (int i = 0; i < strings.size(); i++){
                        rels.append(strings.get(i));
                        if (i < strings.size()-1){
                            rels.append(", ");
                        }
                    }

                    mTextViewValue.setText(rels.toString());

                    if (mReloadListener != null) {
                        mReloadListener.updateValue(input.getTag(), rels.toString());
                    }

                    // On a failed validation, the stored value is set back to oldValue through the
                    // reload listener.
                    onValidate(input).failure(throwable -> {
                        if (mReloadListener != null) {
                            mReloadListener.updateValue(input.getTag(), oldValue);
                        }
                    });
                    // The callback's return value is not used, so null is returned.
                    return null;
                });
        dialog.showSpinnerDialog();
    }

}
