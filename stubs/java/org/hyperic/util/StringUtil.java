/*
 * Stand-in for the utility library's StringUtil: a small working replacement with the members
 * this module calls.
 */
package org.hyperic.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil {

    /**
     * Splits s at any of the characters in delim; empty pieces are dropped.
     */
    public static List explode(String s, String delim) {
        List res = new ArrayList();
        StringTokenizer tok = new StringTokenizer(s, delim);
        while (tok.hasMoreTokens()) {
            res.add(tok.nextToken());
        }
        return res;
    }

    /**
     * Replaces every occurrence of find in source with repl.
     */
    public static String replace(String source, String find, String repl) {
        return source.replace(find, repl);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
