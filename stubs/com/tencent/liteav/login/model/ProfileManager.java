// Stand-in for the TRTC calling demo's ProfileManager (call host's login, not on Maven Central): signs the user in locally; the call member list it is handed goes to no call host.
package com.tencent.liteav.login.model;

public class ProfileManager {
    public interface ActionCallback {
        void onSuccess();

        default void onFailed(int code, String msg) {
        }
    }

    private static final ProfileManager instance = new ProfileManager();
    private UserModel userModel = new UserModel();

    public static ProfileManager getInstance() {
        return instance;
    }

    /** An empty user id fails; otherwise the user is signed in under that id. */
    public void login(String userId, String token, ActionCallback callback) {
        if (userId == null || userId.isEmpty()) {
            callback.onFailed(-1, "userId is empty");
            return;
        }
        UserModel m = new UserModel();
        m.userId = userId;
        m.userSig = token;
        m.userName = userId;
        userModel = m;
        callback.onSuccess();
    }

    public void logout(ActionCallback callback) {
        userModel = new UserModel();
        callback.onSuccess();
    }

    public String getUserId() {
        return userModel.userId;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setCallUsers(String json) {
    }
}
