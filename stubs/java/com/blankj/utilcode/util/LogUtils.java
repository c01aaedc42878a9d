// Stand-in for utilcode (served only as an androidx build, which cannot run beside support library 28): logs its arguments under the calling class's name.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    public static void i(Object... contents) {
        log(Log.INFO, contents);
    }

    /**
     * Unlike utilcode's LogUtils, this stub has no log switch, global tag, border or file output,
     * and each call writes exactly one Log.println entry.
     */
    private static void log(int priority, Object[] contents) {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        String tag = className.substring(className.lastIndexOf('.') + 1);
        int inner = tag.indexOf('$');
        if (inner > 0) {
            tag = tag.substring(0, inner);
        }
        StringBuilder message = new StringBuilder("(").append(caller.getFileName()).append(':')
                .append(caller.getLineNumber()).append(") ");
        if (contents == null) {
            message.append("null");
        } else {
            for (int i = 0; i < contents.length; i++) {
                if (i > 0) {
                    message.append(", ");
                }
                Object content = contents[i];
                message.append(content instanceof Throwable
                        ? Log.getStackTraceString((Throwable) content) : String.valueOf(content));
            }
        }
        Log.println(priority, tag, message.toString());
    }
}
