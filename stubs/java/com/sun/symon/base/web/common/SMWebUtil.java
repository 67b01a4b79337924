// Stand-in for the management server's client API: the web console's servlet context, locale and
// log.
package com.sun.symon.base.web.common;

import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

public class SMWebUtil {

    private static ServletContext context = null;

    public static void setServletContext(ServletContext servletContext) {
        context = servletContext;
    }

    /**
     * The first language of an Accept-Language header ("fr-CA,fr;q=0.8" gives fr_CA), or the
     * default locale when there is none.
     */
    public static Locale getLocale(String acceptLanguage) {
        if (acceptLanguage == null || acceptLanguage.trim().equals("")) {
            return Locale.getDefault();
        }
        String tag = new StringTokenizer(acceptLanguage, ",;").nextToken().trim();
        int dash = tag.indexOf('-');
        if (dash == -1) {
            return new Locale(tag);
        }
        return new Locale(tag.substring(0, dash), tag.substring(dash + 1));
    }

    public static void log(String message, Exception ex) {
        if (context != null) {
            context.log(message, ex);
        } else {
            System.err.println(message);
            ex.printStackTrace();
        }
    }
}
