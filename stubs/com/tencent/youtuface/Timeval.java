// Stand-in for the YouTu reflection SDK's time value.
package com.tencent.youtuface;

public class Timeval {
    public long sec;
    public int usec;

    public Timeval(long sec, int usec) {
        this.sec = sec;
        this.usec = usec;
    }
}
