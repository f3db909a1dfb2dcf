// Stand-in for the Umeng analytics SDK: collects nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Downloads nothing; Umeng's fetches online parameters.
     */
    public static void updateOnlineConfig(Context context) {
    }
}
