// Stand-in for the WeCamera library's option selector: picks one of the device's options, or null.
package com.webank.mbank.wecamera.config.selector;

import java.util.List;

public interface Selector<T> {
    T select(List<T> options);
}
