// Stand-in for the Umeng push SDK: reads the alias PushAgent keeps, per alias type.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageSharedPrefs {
    static final String PREFS = "umeng_message";
    private final SharedPreferences prefs;

    private MessageSharedPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static MessageSharedPrefs getInstance(Context context) {
        return new MessageSharedPrefs(context);
    }

    public String getLastAlias(String type) {
        return prefs.getString("alias_" + type, null);
    }
}
