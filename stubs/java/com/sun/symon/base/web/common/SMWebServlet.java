// Stand-in for the management server's client API: the web console's servlet helpers.
package com.sun.symon.base.web.common;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class SMWebServlet {

    /**
     * An HTML page's writer.
     */
    public static PrintWriter initOutput(HttpServletResponse response) throws IOException {
        response.setContentType("text/html");
        return response.getWriter();
    }
}
