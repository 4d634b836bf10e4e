/*
 * Reads the e-mail and password from the login form and checks each with VerificationUtils. Only
 * when both pass does it send the partner login request through adb, using the event handler that
 * LoginParentFragment provides. A failed check shows a toast and sends nothing.
 */
package com.dormelin.photoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dormelin.photoapp.R;
import com.dormelin.photoapp.data.soapWS.adb;
import com.dormelin.photoapp.util.VerificationUtils;

/**
 * The login form: checks the e-mail and password, then starts LoginParentFragment's chain with the
 * login call.
 */
public class LoginFragment extends LoginParentFragment {

    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmailView = (EditText) view.findViewById(R.id.login_email);
        mPasswordView = (EditText) view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The e-mail is trimmed but the password is not, so spaces in a password count.
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        // The e-mail is checked first, so a form with both fields wrong shows only the e-mail
        // message.
        if (!VerificationUtils.verifyEmail(email)) {
            launchToast(getString(R.string.login_email_invalid));
            return;
        }
        if (!VerificationUtils.verifyPassword(password)) {
            launchToast(getString(R.string.login_password_invalid));
            return;
        }
        String key = "a";
        String businessCode = "b";
        int idPartner = 1;
        // The request is kept in the inherited mAsyncTask field. The partner id is sent as its
        // decimal string, "1".
        mAsyncTask = new adb(new customerLoginWithPartnerWSEventHandler())
                .customerLoginWithPartnerAsync(key, businessCode, email, password, String.valueOf(idPartner));
    }
}
