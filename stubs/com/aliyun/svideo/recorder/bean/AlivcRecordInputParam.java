// Stand-in for the Aliyun short-video recorder module's AlivcRecordInputParam (vendor demo module, not on Maven Central): what the record screen is started with.
package com.aliyun.svideo.recorder.bean;

public class AlivcRecordInputParam {
    private String infoUrl;

    public String getInfoUrl() {
        return infoUrl;
    }

    public static class Builder {
        private final AlivcRecordInputParam param = new AlivcRecordInputParam();

        public Builder setInfoUrl(String infoUrl) {
            param.infoUrl = infoUrl;
            return this;
        }

        public AlivcRecordInputParam build() {
            return param;
        }
    }
}
