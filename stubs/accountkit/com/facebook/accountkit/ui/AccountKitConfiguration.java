/*
 * Stand-in for the Account Kit sign-in service, which can't be had here: only the members that
 * RSAccountKitManager calls, with a plain sign-in screen (ui.AccountKitActivity).
 */
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class AccountKitConfiguration implements Serializable {

    private final LoginType loginType;

    private AccountKitConfiguration(LoginType loginType) {
        this.loginType = loginType;
    }

    LoginType getLoginType() {
        return loginType;
    }

    /** The phone-state prompt is on, as the service's default is. */
    public boolean isReadPhoneStateEnabled() {
        return true;
    }

    public static class AccountKitConfigurationBuilder {

        private final LoginType loginType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType);
        }
    }
}
