// Stand-in for the YouTu reflection SDK's mask state listener: 0 start, 1 delay check, 2 end.
package com.tencent.youtufacelive;

public interface IYTMaskStateListener {
    void onStateChanged(int state);
}
