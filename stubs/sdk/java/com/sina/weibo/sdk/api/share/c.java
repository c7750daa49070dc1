// Stand-in for the Sina Weibo SDK's obfuscated share response class `c` (BaseResponse).
package com.sina.weibo.sdk.api.share;

public class c {
}
