// Stand-in for xUtils 2's BitmapDisplayConfig (a type passed to the load callbacks).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
