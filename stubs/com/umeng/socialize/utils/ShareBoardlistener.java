// Stand-in for UMeng share's ShareBoardlistener (share host; not served here at any version tried): a tap on the share board; a custom button has no platform.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media);
}
