// Stand-in for xUtils 2's ResponseInfo.
package com.lidroid.xutils.http;

/** A successful reply: the body text, or the downloaded File. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
