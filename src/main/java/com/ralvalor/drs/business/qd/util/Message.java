/*
 * Holds a message string that is never null: the setter and getter both pass it through nvl, which
 * treats null, the empty string and the text "null" in any letter case as absent and substitutes
 * an empty string.
 */
package com.ralvalor.drs.business.qd.util;

public class Message {
    private String message = "";

    public String getMessage() {
        return nvl(this.message, "");
    }

    public void setMessage(String val) {
        this.message = nvl(val, "");
    }

    public static boolean isNull(String val) {
        if ((val == null) || "".equals(val) || (val.compareToIgnoreCase("null") == 0)) {
            return true;
        }
        return false;
    }

    public static String nvl(String in_value, String out_value) {
        if (isNull(in_value)) {
            return out_value;
        }
        return in_value;
    }
}
