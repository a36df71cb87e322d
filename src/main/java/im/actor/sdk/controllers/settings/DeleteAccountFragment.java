/*
 * Runs account deletion in two steps with one button. The first tap asks the server to send a
 * confirmation code. On success, the hint is hidden and a code form is shown. With the form
 * visible, the next tap passes the typed code to ActorSDK.deleteAccount. A text watcher keeps the
 * button disabled until the code has the expected length.
 */
package im.actor.sdk.controllers.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import im.actor.core.network.RpcException;
import im.actor.sdk.ActorSDK;
import im.actor.sdk.R;
import im.actor.sdk.controllers.BaseFragment;
import im.actor.sdk.util.ActorSDKMessenger;
import im.actor.sdk.view.emoji.smiles.Smiles;

/**
 * Fragment to delete account
 */
public class DeleteAccountFragment extends BaseFragment {

    private View smsCodeForm, delete_hint_container;
    private EditText smsCode;
    private Button deleteAccount;

    public DeleteAccountFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fr_settings_delete_confirm, container, false);
        TextView hint = res.findViewById(R.id.delete_hint);
        hint.setText(Smiles.replaceSmile(getString(R.string.security_delete_account_hint)));
        // One handler serves both steps. sendCode decides which one runs from whether the code
        // form is visible.
        res.findViewById(R.id.deleteAccount).setOnClickListener((v) -> {
            sendCode();
        });

        // Looks up the same view as hint above, so hiding it hides the hint text.
        delete_hint_container = res.findViewById(R.id.delete_hint);
        deleteAccount = res.findViewById(R.id.deleteAccount);
        smsCodeForm = res.findViewById(R.id.sms_code_verify_form);
        smsCode = res.findViewById(R.id.et_sms_code_enter);
        smsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when exactly five characters are entered; 4 or 6
                // characters leave it disabled.
                deleteAccount.setEnabled(s.length() == 5);
            }
        });

        return res;
    }

    private void sendCode() {
        // isShown is true only after the code request has succeeded and made the form visible, so
        // a first tap always takes the else branch.
        if (smsCodeForm.isShown()) {
            ActorSDK.deleteAccount(requireContext(), smsCode.getText().toString());
        } else {
            // The result arrives off the main thread, so the view changes are posted back to the
            // main thread.
            execute(ActorSDKMessenger.messenger().deleteAccountSendCode().after((b, e) -> im.actor.runtime.Runtime.postToMainThread(() -> {
                if (e != null) {
                    e.printStackTrace();
                    // Any failure is treated as an RpcException. Only the non-empty wallet balance
                    // tag produces a message to the user; other errors are only printed.
                    String tag = ((RpcException) e).getTag();
                    if (tag.equals("WALLET_BALANCE_NOT_EMPTY")) {
                        toast(R.string.wallet_error_balance_not_empty);
                    }
                } else {
                    delete_hint_container.setVisibility(View.GONE);
                    // Disabled until the watcher sees a five-character code, so an empty form
                    // cannot submit.
                    deleteAccount.setEnabled(false);
                    smsCodeForm.setVisibility(View.VISIBLE);
                    smsCode.requestFocus();
                }
            })));
        }
    }
}
