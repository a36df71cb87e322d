/*
 * Shows a three-way choice row (none, negative, positive) for a switch element and edits it
 * through a list dialog. bind casts the element to FormElementSwitch, renders the title, value,
 * hint and error, and builds one dialog. The title and the value both open that same dialog. A
 * selection updates the value through the reload listener, then validates and writes the old value
 * back if validation fails.
 */
package im.actor.core.modules.form.builder.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import im.actor.core.modules.form.builder.listener.ReloadListener;
import im.actor.core.modules.form.builder.listener.ValidateListener;
import im.actor.core.modules.form.builder.model.BaseFormElement;
import im.actor.core.modules.form.builder.model.FormElementSwitch;
import im.actor.core.util.StringUtil;
import im.actor.sdk.R;
import im.actor.sdk.util.ExtensionsKt;
import im.actor.sdk.util.Fonts;

public class FormElementSwitchViewHolder extends BaseViewHolder {
    private final TextView mTextViewTitle;
    private final TextView hint;
    private final AppCompatTextView formElementErrorTV;
    private final TextView mTextViewValue;
    private final ReloadListener mReloadListener;

    public FormElementSwitchViewHolder(View itemView, ReloadListener listener, ValidateListener validateListener) {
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
        // The element must be a FormElementSwitch, or the cast throws ClassCastException.
        FormElementSwitch item = (FormElementSwitch) input;

        mTextViewTitle.setText(input.getTitle());

        // An empty value shows the same "none" label that is used as option 0 in the dialog.
        mTextViewValue.setText(StringUtil.isNullOrEmpty(input.getValue())
                ? context.getResources().getString(R.string.form_switch_none)
                :input.getValue());

        if (StringUtil.isNullOrEmpty(input.getHint())) {
            hint.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.VISIBLE);
            hint.setText(input.getHint());
            ExtensionsKt.makeTextViewShowMoreBottomSheet(hint, 2);
        }

        if (StringUtil.isNullOrEmpty(input.getErrorMsg())) {
            formElementErrorTV.setVisibility(View.GONE);
        } else {
            formElementErrorTV.setVisibility(View.VISIBLE);
            formElementErrorTV.setText(input.getErrorMsg());
        }

        mTextViewValue.setFocusable(false);
        mTextViewValue.setFocusableInTouchMode(false);

        // Option indices are fixed: 0 means none, 1 is the negative text and 2 is the positive
        // text.
        CharSequence[] options = new CharSequence[3];
        options[0] = context.getResources().getString(R.string.form_switch_none);
        options[1] = item.getNegativeText();
        options[2] = item.getPositiveText();

        // A new dialog is built on each bind, so it always captures the element currently bound to
        // this holder.
        AlertDialog dialog = (new MaterialAlertDialogBuilder(context)).setTitle(item.getTitle())
                .setItems(options,
                        (dialogInterface, clickedIndex) -> {
                            String oldValue = input.getValue();
                            String value = null;
                            // Only the assignment depends on this test, so index 0 leaves the
                            // value null and clears it. The update and validation below run for
                            // every choice.
                            if(clickedIndex > 0)
                                value = options[clickedIndex].toString();
                                if (mReloadListener != null) {
                                    mReloadListener.updateValue(input.getTag(), value);
                                }
                                // On a failed validation, the value captured before the choice is
                                // written back through the reload listener.
                                onValidate(input).failure(throwable -> {
                                    if (mReloadListener != null) {
                                        mReloadListener.updateValue(input.getTag(), oldValue);
                                    }
                                });
                        }).create();

        // Keeps taps from being taken as focus, so the first tap opens the dialog.
        mTextViewValue.setFocusableInTouchMode(false);
        mTextViewTitle.setFocusableInTouchMode(false);
        mTextViewValue.setOnClickListener(view -> {
            dialog.show();

        });
        mTextViewTitle.setOnClickListener(view -> dialog.show());
    }

}
