/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the members the
 * app calls.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Share to WeChat: a chat, the moments or the favourites.
 */
public class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
        public static final int TYPE = 2;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
