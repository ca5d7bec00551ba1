// Stand-in for the WeCamera library's default selectors.
package com.webank.mbank.wecamera.config.selector;

import java.util.List;

public class DefaultSelectors {
    /**
     * The device's first option.
     */
    public static <T> Selector<T> fallback() {
        return new Selector<T>() {
            @Override
            public T select(List<T> options) {
                return options.isEmpty() ? null : options.get(0);
            }
        };
    }
}
