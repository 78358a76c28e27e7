package com.android.comicsisland.activity;

/**
 * Setting a new password after the phone was verified on the forgotten-password screen (extras
 * "code", "phone"): the password screen SettingPwdActivity, signed in by that verification.
 */
public class SettingNewPasswordActivity extends SettingPwdActivity {
}
