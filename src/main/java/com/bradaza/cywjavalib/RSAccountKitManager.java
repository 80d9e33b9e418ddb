/*
 * Drives Account Kit email or phone login for a native host and reports each outcome through
 * native callbacks. A login starts in LoginWithEmail or LoginWithPhone, which may first request a
 * runtime permission and then launch the login activity with FRAMEWORK_REQUEST_CODE. The host
 * activity must forward onActivityResult and onRequestPermissionsResult here. A successful result
 * fetches the account, stores its ID, phone and email in static fields read by the getters, and
 * signals success on the UI thread. The shared context from CYWUtil must be a CYWActivity, since
 * launches, dialogs and callbacks go through it.
 */
package com.bradaza.cywjavalib;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

public class RSAccountKitManager {

	// - Members -----------------------------------------------------
	private static RSAccountKitManager instance;
	private static final int FRAMEWORK_REQUEST_CODE = 99;
	/**
	 * Each pending permission request takes the next code, so the first is 4000 and the second
	 * 4001, apart from FRAMEWORK_REQUEST_CODE.
	 */
	private int nextPermissionsRequestCode = 4000;
	/**
	 * Maps a pending permission request code to the step to run once it is granted; entries leave
	 * on result or when the rationale is declined.
	 */
	private final Map<Integer, OnCompleteListener> permissionsListeners = new HashMap<>();

	// Account Kit E-mail/Phone LogIn data
	private static String accountKitUserID = "";
	/**
	 * These hold empty strings until an account fetch succeeds, and each later successful fetch
	 * overwrites them.
	 */
	private static String accountKitPhoneNumber = "";
	private static String accountKitEmailID = "";

	// -- Singleton -------------------------------------------------
	public static synchronized RSAccountKitManager GetInstance() {
		// Creates the singleton on first call and, if a login token already exists, fetches the
		// account at once.
		if (instance == null) {
			instance = new RSAccountKitManager();
			instance.Initialize();
		}
		return instance;
	}

	// ------------------------------------------------------------------
	public static void Initialize() {
		if (instance == null) {
			instance = new RSAccountKitManager();
		}

		if (AccountKit.getCurrentAccessToken() != null) {
			// 이미 AccountKit 로그인이 되어 있으면, 모든 정보를 fetch한다
			FetchUserInfo();
		}
	}

	/**
	 * Refreshes the stored account fields for an existing session and reports through
	 * FetchUserInfoSuccessCallBack, not through the login callbacks.
	 */
	public static void FetchUserInfo() {
		AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
			// 계정 정보 가져오기
			@Override
			public void onSuccess(final Account account) {
				accountKitUserID = account.getId();

				// Get phone number
				final PhoneNumber phoneNumber = account.getPhoneNumber();
				// An account with no phone number leaves it empty, not an earlier account's.
				if (phoneNumber != null) {
					accountKitPhoneNumber = phoneNumber.toString();
				} else {
					accountKitPhoneNumber = "";
				}

				// Get email
				accountKitEmailID = account.getEmail();

				FetchUserInfoSuccessCallBack();
			}

			@Override
			public void onError(final AccountKitError error) {

			}
		});
	}

	/**
	 * Same fetch as FetchUserInfo, but it reports to the login success or fail callback, making it
	 * the last step of a successful onActivityResult.
	 */
	public static void FetchUserInfoAfterLogin() {
		AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
			// 계정 정보 가져오기
			@Override
			public void onSuccess(final Account account) {
				accountKitUserID = account.getId();

				// Get phone number
				final PhoneNumber phoneNumber = account.getPhoneNumber();
				if (phoneNumber != null) {
					accountKitPhoneNumber = phoneNumber.toString();
				} else {
					accountKitPhoneNumber = "";
				}

				// Get email
				accountKitEmailID = account.getEmail();

				EmailLogInSuccessCallBack();
			}

			@Override
			public void onError(final AccountKitError error) {
				EmailLogInFailCallBack();
			}
		});
	}

	/**
	 * Requires the singleton to exist, through GetInstance or Initialize, because instance is used
	 * directly.
	 */
	public static void LoginWithEmail() {
		instance.onLogin(LoginType.EMAIL);
	}

	public static void LoginWithPhone() {
		instance.onLogin(LoginType.PHONE);
	}

	// ------------------------------------------------------------------
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the login activity's result is handled; any other request code is ignored.
		if (requestCode != FRAMEWORK_REQUEST_CODE) {
			return;
		}

		final AccountKitLoginResult loginResult = AccountKit.loginResultWithIntent(data);
		if (loginResult == null || loginResult.wasCancelled()) {
			// 로그인 결과가 없거나 취소한 경우 - 실패 callback 호출시킴
			EmailLogInFailCallBack();
		} else if (loginResult.getError() != null) {
			// 로그인에 실패한 경우 - 로그인 실패 callback 호출시킴
			Log.v("LOGIN Failed", loginResult.getError().getErrorType().getMessage());
			EmailLogInFailCallBack();
		} else {
			// 로그인 성공한 경우 계정 정보를 가져온다
			final AccessToken accessToken = loginResult.getAccessToken();
			// The refresh interval is read only for the log line below.
			final long tokenRefreshIntervalInSeconds = loginResult.getTokenRefreshIntervalInSeconds();
			if (accessToken != null) {
				Log.v("LOGIN Success", accessToken.getAccountId() + tokenRefreshIntervalInSeconds);

				// Success is not signalled here; FetchUserInfoAfterLogin signals it after storing
				// the account fields, so the getters are filled when the native side is told.
				FetchUserInfoAfterLogin();
			} else {
				Log.v("LOGIN Failed", "Unknown response type");
				EmailLogInFailCallBack();
			}
		}
	}

	// ------------------------------------------------------------------
	private void onLogin(final LoginType loginType) {
		// Builds the login intent for token responses; launching waits inside
		// getAccountsCompleteListener so that permission steps can run first.
		final Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), AccountKitActivity.class);
		final AccountKitConfiguration configuration = new AccountKitConfiguration.AccountKitConfigurationBuilder(loginType, AccountKitActivity.ResponseType.TOKEN)
				.build();
		intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);

		final OnCompleteListener getAccountsCompleteListener = new OnCompleteListener() {
			@Override
			public void onComplete() {
				((CYWActivity) CYWUtil.GetInstance().GetContext()).startActivityForResult(intent, FRAMEWORK_REQUEST_CODE);
			}
		};

		final OnCompleteListener smsReadCompleteListener;
		OnCompleteListener readPhoneStateCompleteListener;
		// Chains any needed permission request before launch. Example: EMAIL on a device without
		// Play services asks for GET_ACCOUNTS and launches only once it is granted, while with
		// Play services it launches at once. PHONE asks for READ_PHONE_STATE only when the
		// configuration enables reading it and Play services is absent.
		switch (loginType) {
		case EMAIL:
			if (isGooglePlayServicesAvailable()) {
				smsReadCompleteListener = getAccountsCompleteListener;
			} else {
				smsReadCompleteListener = new OnCompleteListener() {
					@Override
					public void onComplete() {
						requestPermissions("android.permission.GET_ACCOUNTS",
								R.string.permissions_get_accounts_title,
								R.string.permissions_get_accounts_message,
								getAccountsCompleteListener);
					}
				};
			}
			break;

		case PHONE:
			if (configuration.isReadPhoneStateEnabled()) {
				if (isGooglePlayServicesAvailable()) {
					readPhoneStateCompleteListener = getAccountsCompleteListener;
				} else {
					readPhoneStateCompleteListener = new OnCompleteListener() {
						@Override
						public void onComplete() {
							requestPermissions("android.permission.READ_PHONE_STATE",
									R.string.permissions_read_phone_state_title,
									R.string.permissions_read_phone_state_message,
									getAccountsCompleteListener);
						}
					};
				}
			} else {
				readPhoneStateCompleteListener = getAccountsCompleteListener;
			}
			smsReadCompleteListener = readPhoneStateCompleteListener;
			break;

		default:
			smsReadCompleteListener = getAccountsCompleteListener;
		}

		// Runs the chosen first step, which launches the login directly or after a permission
		// request.
		smsReadCompleteListener.onComplete();
	}

	private boolean isGooglePlayServicesAvailable() {
		final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		// Counts as available only when the check returns SUCCESS; any other status sends login
		// through the permission path.
		return googleApiAvailability.isGooglePlayServicesAvailable(CYWUtil.GetInstance().GetContext()) == ConnectionResult.SUCCESS;
	}

	private boolean canReadSmsWithoutPermission() {
		final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		return googleApiAvailability.isGooglePlayServicesAvailable(CYWUtil.GetInstance().GetContext()) == ConnectionResult.SUCCESS;
	}

	private void requestPermissions(final String permission, final int rationaleTitle, final int rationaleMessage, final OnCompleteListener listener) {
		// Dispatches by API level because runtime permission checks exist only from API 23; a null
		// listener is tolerated on every path.
		if (Build.VERSION.SDK_INT < 23) {
			// permissions granted on installation
			if (listener != null) {
				listener.onComplete();
			}
		} else {
			checkRequestPermissions(permission, rationaleTitle, rationaleMessage, listener);
		}
	}

	@TargetApi(23)
	private void checkRequestPermissions(final String permission, int rationaleTitle, int rationaleMessage, final OnCompleteListener listener) {
		// A permission already granted skips the request and continues at once.
		if (CYWUtil.GetInstance().GetContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			if (listener != null) {
				listener.onComplete();
			}
		} else {

			final int requestCode = nextPermissionsRequestCode++;
			// The listener is stored before any dialog or request so onRequestPermissionsResult
			// can find it by its code.
			permissionsListeners.put(requestCode, listener);

			// When the platform says a rationale should be shown, a dialog comes first and the
			// system request is made only after the user presses yes.
			if (((CYWActivity) CYWUtil.GetInstance().GetContext()).shouldShowRequestPermissionRationale(permission)) {
				final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(CYWActivity._activity, new String[]{permission}, requestCode);
					}
				};
				final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining the rationale drops the listener, so the login activity is not
						// launched and the login fails.
						permissionsListeners.remove(requestCode);
						EmailLogInFailCallBack();
					}
				};
				new AlertDialog.Builder(CYWUtil.GetInstance().GetContext())
						.setTitle(rationaleTitle)
						.setMessage(rationaleMessage)
						.setPositiveButton(android.R.string.yes, okListener)
						.setNegativeButton(android.R.string.no, cancelListener)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			} else {
				ActivityCompat.requestPermissions(CYWActivity._activity, new String[]{permission}, requestCode);
			}
		}
	}

	@TargetApi(23)
	public void onRequestPermissionsResult(final int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
		// Removing the entry means each code completes at most once; codes not in the map are
		// ignored.
		final OnCompleteListener listener = permissionsListeners.remove(requestCode);
		if (listener != null) {
			// Only the first entry is checked, because each request asks for a single permission.
			// If it is denied or the result is empty, the login activity is never started and the
			// login fails.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				listener.onComplete();
			} else {
				EmailLogInFailCallBack();
			}
		}
	}

	// -- Getter method -------------------------------------------------
	public static String GetAccountKitUserID() {
		return accountKitUserID;
	}

	/**
	 * Holds whatever the account returned as its email, replaced on each successful fetch.
	 */
	public static String GetUserEmail() {
		return accountKitEmailID;
	}

	public static String GetUserPhone() {
		return accountKitPhoneNumber;
	}

	/**
	 * Posts the native success callback through runOnUiThread of the shared activity; phone logins
	 * report here too.
	 */
	private static void EmailLogInSuccessCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeEmailLogInSuccessCallBack();
			}
		});
	}

	/**
	 * Reached on cancel, login error, missing token, failed fetch after login, declined rationale
	 * or denied permission, for either login type.
	 */
	private static void EmailLogInFailCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeEmailLogInFailCallBack();
			}
		});
	}

	/**
	 * Signals only the plain fetch path, never a login.
	 */
	private static void FetchUserInfoSuccessCallBack() {
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeFetchUserInfoSuccessCallBack();
			}
		});
	}

	// -- native callback method -------------------------------------------------
	public static native void nativeEmailLogInSuccessCallBack();

	/**
	 * Implemented in a loaded native library; calling it before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native void nativeEmailLogInFailCallBack();

	public static native void nativeFetchUserInfoSuccessCallBack();

	// -- interface -------------------------------------------------
	private interface OnCompleteListener {
		/**
		 * One step in a login chain, run when the step before it has finished or its permission is
		 * granted.
		 */
		void onComplete();
	}
}
