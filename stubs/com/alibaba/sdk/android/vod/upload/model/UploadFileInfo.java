// Stand-in for Aliyun VOD upload's UploadFileInfo (VOD store client, not on Maven Central): one queued file and where it went.
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    public String filePath;
    public VodInfo vodInfo;
    public String endpoint;
    public String bucket;
    public String object;
    public String uploadAuth;
    public String uploadAddress;

    public UploadFileInfo(String filePath, VodInfo vodInfo) {
        this.filePath = filePath;
        this.vodInfo = vodInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }
}
