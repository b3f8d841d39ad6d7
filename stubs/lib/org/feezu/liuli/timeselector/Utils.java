// Stand-in for the TimeSelector library's text helper.
package org.feezu.liuli.timeselector;

public class Utils {

    public static class TextUtil {
        public static boolean isEmpty(String str) {
            return str == null || str.length() == 0;
        }
    }
}
