// Stand-in for the TRTC calling demo's UserModel (call host's login module, not on Maven Central): the signed-in user.
package com.tencent.liteav.login.model;

public class UserModel {
    public String phone;
    public String userId;
    public String userSig;
    public String userName;
    public String userAvatar;
}
