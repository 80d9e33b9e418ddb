/*
 * Stand-in for the Account Kit sign-in service, which can't be had here: only the members that
 * RSAccountKitManager calls, with a plain sign-in screen (ui.AccountKitActivity).
 */
package com.facebook.accountkit;

import java.io.Serializable;

/** Proof of a login: the account it was given for. */
public class AccessToken implements Serializable {

    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
