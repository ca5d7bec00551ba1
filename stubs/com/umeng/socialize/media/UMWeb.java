// Stand-in for UMeng share's UMWeb (share host; not served here at any version tried): a web page card.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        this.url = url;
    }
}
