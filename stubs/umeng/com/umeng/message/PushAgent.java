// Stand-in for the Umeng push SDK: no pushes; it keeps the alias it is given, per alias type.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.proguard.C;

import org.json.JSONException;

/**
 * Stores an enabled flag and one alias per alias type in the preferences that MessageSharedPrefs
 * reads; enable only sets the flag and registers nothing.
 */
public class PushAgent {
    private final SharedPreferences prefs;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(MessageSharedPrefs.PREFS, Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public void enable() {
        prefs.edit().putBoolean("enabled", true).commit();
    }

    public void setDebugMode(boolean debug) {
    }

    public void addAlias(String alias, String type) throws C.e, JSONException {
        prefs.edit().putString("alias_" + type, alias).commit();
    }

    public void removeAlias(String alias, String type) throws C.e, JSONException {
        if (alias.equals(prefs.getString("alias_" + type, null))) {
            prefs.edit().remove("alias_" + type).commit();
        }
    }
}
