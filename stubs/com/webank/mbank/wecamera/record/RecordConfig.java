// Stand-in for the WeCamera library's recording settings; the stand-in recorder keeps the folder and
// the namer, and the MediaRecorder settings only for callers that read them back.
package com.webank.mbank.wecamera.record;

public class RecordConfig {
    public int audioSource;
    public int videoSource;
    public int outputFormat;
    public int videoEncoder;
    public int audioSampleRate;
    public int bitRate;
    public String outputDir;
    public FileNamer fileNamer;

    public static RecordConfig create() {
        return new RecordConfig();
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    public void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public void setFileNamer(FileNamer fileNamer) {
        this.fileNamer = fileNamer;
    }
}
