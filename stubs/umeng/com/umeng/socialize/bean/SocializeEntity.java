// Stand-in for the Umeng social SDK: one share as the app made it (target, text, media).
package com.umeng.socialize.bean;

public class SocializeEntity {
    private final SHARE_MEDIA platform;
    private final String content;
    private final Object media;

    public SocializeEntity(SHARE_MEDIA platform, String content, Object media) {
        this.platform = platform;
        this.content = content;
        this.media = media;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getContent() {
        return content;
    }

    public Object getMedia() {
        return media;
    }
}
