/*
 * Stand-in for the Account Kit sign-in service, which can't be had here: only the members that
 * RSAccountKitManager calls, with a plain sign-in screen (ui.AccountKitActivity).
 */
package com.facebook.accountkit;

import java.io.Serializable;

/** What the sign-in screen returns: a token, an error, or that it was left. */
public class AccountKitLoginResult implements Serializable {

    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public AccountKitError getError() {
        return error;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** The stand-in's tokens are never refreshed. */
    public long getTokenRefreshIntervalInSeconds() {
        return 0;
    }
}
