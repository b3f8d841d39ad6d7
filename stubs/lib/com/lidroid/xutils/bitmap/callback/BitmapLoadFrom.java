// Stand-in for xUtils 2's BitmapLoadFrom.
package com.lidroid.xutils.bitmap.callback;

/** Where a bitmap came from; without caches it is always the URI itself. */
public enum BitmapLoadFrom {
    URI
}
