// Stand-in for the Umeng social SDK: records every share and reports success (200) to the listener.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private String shareContent;
    private Object shareMedia;
    private final List<SocializeEntity> shared = new ArrayList<SocializeEntity>();

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(Object media) {
        shareMedia = media;
    }

    /**
     * Unlike the Umeng SDK, which posts to the platform, this stub only records the share and
     * reports 200 at once.
     */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        SocializeEntity entity = new SocializeEntity(platform, shareContent, shareMedia);
        shared.add(entity);
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, 200, entity);
        }
    }

    public List<SocializeEntity> getShared() {
        return shared;
    }
}
