/*
 * Stand-in for the Account Kit sign-in service, which can't be had here: only the members that
 * RSAccountKitManager calls, with a plain sign-in screen (ui.AccountKitActivity).
 */
package com.facebook.accountkit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The signed-in account, kept in the app's preferences so that a later start finds it.
 */
public final class AccountKit {

    public static final String LOGIN_RESULT = "com.facebook.accountkit.LoginResult";
    private static final String STORE = "com.facebook.accountkit";

    private AccountKit() {
    }

    private static SharedPreferences store() {
        try {
            // The app's context, as the real service finds it without being handed one
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in with an email address or a phone number; the account's id is derived from it. */
    public static AccessToken logIn(String email, String phoneNumber) {
        String id = UUID.nameUUIDFromBytes((email != null ? email : phoneNumber).getBytes()).toString();
        store().edit().clear().putString("id", id).putString("email", email).putString("phone", phoneNumber).apply();
        return new AccessToken(id);
    }

    public static AccessToken getCurrentAccessToken() {
        String id = store().getString("id", null);
        return id == null ? null : new AccessToken(id);
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        SharedPreferences store = store();
        String id = store.getString("id", null);
        if (id == null) {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        } else {
            String phone = store.getString("phone", null);
            callback.onSuccess(new Account(id, store.getString("email", null), phone == null ? null : new PhoneNumber(phone)));
        }
    }

    public static AccountKitLoginResult loginResultWithIntent(Intent data) {
        return data == null ? null : (AccountKitLoginResult) data.getSerializableExtra(LOGIN_RESULT);
    }
}
