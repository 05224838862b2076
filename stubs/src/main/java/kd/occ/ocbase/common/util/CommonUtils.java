// Stand-in for the product's base module (kd.occ.ocbase): emptiness checks.
package kd.occ.ocbase.common.util;

import java.util.Collection;

public class CommonUtils {

    public static boolean isNull(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNull(Object[] array) {
        return array == null || array.length == 0;
    }
}
