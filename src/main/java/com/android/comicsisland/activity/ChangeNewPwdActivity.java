package com.android.comicsisland.activity;

/**
 * Setting the new password once the change-password screen verified the phone: the password
 * screen SettingPwdActivity.
 */
public class ChangeNewPwdActivity extends SettingPwdActivity {
}
