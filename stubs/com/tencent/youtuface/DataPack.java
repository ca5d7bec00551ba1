// Stand-in for the YouTu reflection SDK's result data (opaque).
package com.tencent.youtuface;

public class DataPack {
}
