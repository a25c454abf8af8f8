// Stand-in for the ByteDance (Pangle) ad SDK: the ad service is not rebuilt here.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 1;
}
