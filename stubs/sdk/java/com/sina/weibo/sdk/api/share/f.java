// Stand-in for the Sina Weibo SDK's obfuscated `f` (IWeiboHandler) and its `f.b` (Response): the callback that
// receives a Weibo share response. Weibo is not installed here, so no response comes.
package com.sina.weibo.sdk.api.share;

public interface f {
    interface b {
        void a(c response);
    }
}
