/*
 * A plain holder for one video upload: the auth value, the target address and the video id, read
 * through getters.
 */
package app.net;

/**
 * Upload credentials for one video from AppConfig.tokenUrl.
 */
public class ApiUploadInfo {
    public String uploadAuth;
    public String uploadAddress;
    public String videoId;

    public String getUploadAuth() {
        return uploadAuth;
    }

    public String getUploadAddress() {
        return uploadAddress;
    }

    public String getVideoId() {
        return videoId;
    }
}
