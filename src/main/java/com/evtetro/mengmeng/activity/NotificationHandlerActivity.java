/*
 * Activity subclass with no members of its own, a plain Activity.
 */
package com.evtetro.mengmeng.activity;

import android.app.Activity;

public class NotificationHandlerActivity extends Activity {
}
