package com.zennomex.roadassistance2;

/**
 * Edits the driver's profile on the same form as PermissionActivity. Its confirm button returns the
 * five values to BaseActivity.onActivityResult (request code 0).
 */
public class SettingsActivity extends PermissionActivity {
}
