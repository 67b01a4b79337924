// Stand-in for the management server's client API: splits a list string such as
// "{a {b c} {} d}" into its items (a, "b c", "", d).
package com.sun.symon.base.utility;

import java.util.Vector;

public class UcListUtil {

    public static void decomposeList(String list, Vector items) {
        String s = list.trim();
        if (s.startsWith("{") && closing(s, 0) == s.length() - 1) {
            s = s.substring(1, s.length() - 1);
        }
        int i = 0;
        while (i < s.length()) {
            if (Character.isWhitespace(s.charAt(i))) {
                i++;
            } else if (s.charAt(i) == '{') {
                int end = closing(s, i);
                items.addElement(s.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < s.length() && !Character.isWhitespace(s.charAt(end))) {
                    end++;
                }
                items.addElement(s.substring(i, end));
                i = end;
            }
        }
    }

    /**
     * Index of the brace closing the one at open, or the length when it is never closed.
     */
    private static int closing(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            if (s.charAt(i) == '{') {
                depth++;
            } else if (s.charAt(i) == '}') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return s.length();
    }
}
