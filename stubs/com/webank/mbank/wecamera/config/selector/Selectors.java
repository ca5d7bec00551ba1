// Stand-in for the WeCamera library's selector combinators.
package com.webank.mbank.wecamera.config.selector;

import java.util.List;

public class Selectors {
    /**
     * The first selector's pick that is not null.
     */
    @SafeVarargs
    public static <T> Selector<T> firstAvailable(final Selector<T>... selectors) {
        return new Selector<T>() {
            @Override
            public T select(List<T> options) {
                for (Selector<T> selector : selectors) {
                    T picked = selector.select(options);
                    if (picked != null) {
                        return picked;
                    }
                }
                return null;
            }
        };
    }
}
