// Stand-in for the platform (kd.bos): string checks and joining.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static String join(Object[] items, char separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            text.append(i == 0 ? "" : String.valueOf(separator)).append(items[i]);
        }
        return text.toString();
    }
}
