// Stand-in for the product's base module (kd.occ.ocbase): text checks.
package kd.occ.ocbase.common.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
