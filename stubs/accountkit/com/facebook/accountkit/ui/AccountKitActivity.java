/*
 * Stand-in for the Account Kit sign-in service, which can't be had here: only the members that
 * RSAccountKitManager calls, with a plain sign-in screen (ui.AccountKitActivity).
 */
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

/**
 * The sign-in screen: one field, for an email address or a phone number by the configuration's
 * login type, and a button. Leaving the screen without a login returns cancelled.
 */
public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LoginType loginType = ((AccountKitConfiguration) getIntent()
                .getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION)).getLoginType();
        finishWith(new AccountKitLoginResult(null, null, true), false);

        final EditText field = new EditText(this);
        field.setHint(loginType == LoginType.EMAIL ? "Email" : "Phone number");
        field.setInputType(loginType == LoginType.EMAIL
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_PHONE);
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entered = field.getText().toString().trim();
                if (entered.isEmpty()) {
                    finishWith(new AccountKitLoginResult(null, new AccountKitError(AccountKitError.Type.ARGUMENT_ERROR), false), true);
                } else {
                    // Signs in straight from the entered text and returns a token at once. The
                    // Account Kit screen itself first confirms a phone number by a texted code and
                    // an email address by an emailed link.
                    AccessToken token = loginType == LoginType.EMAIL
                            ? AccountKit.logIn(entered, null) : AccountKit.logIn(null, entered);
                    finishWith(new AccountKitLoginResult(token, null, false), true);
                }
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(field);
        layout.addView(logIn);
        setContentView(layout);
    }

    private void finishWith(AccountKitLoginResult result, boolean finish) {
        setResult(result.wasCancelled() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra(AccountKit.LOGIN_RESULT, result));
        if (finish) {
            finish();
        }
    }
}
