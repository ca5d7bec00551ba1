// Stand-in for the WeCamera library's recording file namer.
package com.webank.mbank.wecamera.record;

public interface FileNamer {
    String nameFor(RecordConfig config);
}
