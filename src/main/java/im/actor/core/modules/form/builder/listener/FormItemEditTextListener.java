/*
 * Keeps a text field's edits in step with the form element at one position in the adapter's
 * dataset. On each text change it stores the new text as that element's value and tells the
 * adapter's value-change listener, if one is set. The position starts at 0 and is read on every
 * change, so updatePosition must be called whenever the field is bound to another row.
 */
package im.actor.core.modules.form.builder.listener;

import android.text.Editable;
import android.text.TextWatcher;

import im.actor.core.modules.form.builder.adapter.FormAdapter;
import im.actor.core.modules.form.builder.model.BaseFormElement;

public class FormItemEditTextListener implements TextWatcher {
    private int position;
    private FormAdapter formAdapter;

    public
    FormItemEditTextListener(FormAdapter formAdapter) {
        this.formAdapter = formAdapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The cast assumes that the row at position holds a BaseFormElement.
        BaseFormElement formElement = ( (BaseFormElement) formAdapter.getDataset().get(position));
        String value = formElement.getValue();
        String text = s.toString();
        // getValue turns a null value into "", so equals is safe here. Text identical to the
        // stored value, such as text written back into the field, changes nothing and fires no
        // callback.
        if (value.equals(text) == false) {
            formElement.setValue(text);
            if (formAdapter.getValueChangeListener() != null) {
                formAdapter.getValueChangeListener().onValueChanged(formElement);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void updatePosition(int position) {
        this.position = position;
    }
}
