// Stand-in for the Umeng social SDK: the WeChat share handler; registers nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
    public UMWXHandler(Context context, String appId) {
    }

    public void addToSocialSDK() {
    }

    public void setToCircle(boolean toCircle) {
    }
}
