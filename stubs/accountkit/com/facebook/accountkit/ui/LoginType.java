/*
 * Stand-in for the Account Kit sign-in service, which can't be had here: only the members that
 * RSAccountKitManager calls, with a plain sign-in screen (ui.AccountKitActivity).
 */
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
