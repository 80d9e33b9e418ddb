/*
 * Stand-in for the Account Kit sign-in service, which can't be had here: only the members that
 * RSAccountKitManager calls, with a plain sign-in screen (ui.AccountKitActivity).
 */
package com.facebook.accountkit;

import java.io.Serializable;

public class AccountKitError implements Serializable {

    public enum Type {
        ARGUMENT_ERROR("Nothing was entered to sign in with"),
        LOGIN_INVALIDATED("No account is signed in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }
}
