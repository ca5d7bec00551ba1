// Stand-in for the TRTC calling demo's call member bean (call host's login module, not on Maven Central; the demo's own class name is not known): one member of a call, as the page sends it.
package com.tencent.liteav.login.model;

public class CallMember {
    public String userId;
    public String userName;
    public String userAvatar;
}
