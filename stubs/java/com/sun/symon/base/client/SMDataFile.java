// Stand-in for the management server's client API: the server's whole state, one text file named
// by the system property symon.data (default stubs/symon-data.txt), read anew at each login and
// when the alarm iterator sees it changed. The format is in README.md, "Management-server
// stand-in (stubs/)".
package com.sun.symon.base.client;

import com.sun.symon.base.bootstrap.BsRMIBootstrapException;
import com.sun.symon.base.utility.UcURL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class SMDataFile {

    private static SMDataFile current = null;
    // alarm id -> {operator, seconds}; acknowledgements live as long as the JVM, the file is not
    // rewritten
    private static Hashtable acks = new Hashtable();

    private String user = "";
    private String password = "";
    private String version = "";
    private String topologyBase = "";
    private int batch = 50;
    // the file's time and length when it was read
    private long modified;
    private long length;
    private Vector domains = new Vector();
    private Vector entities = new Vector();
    private Vector modules = new Vector();
    private Vector alarms = new Vector();
    private Hashtable navigateSpecs = new Hashtable();
    private Hashtable values = new Hashtable();
    private Hashtable outputs = new Hashtable();
    private Hashtable errors = new Hashtable();

    public static File file() {
        return new File(System.getProperty("symon.data", "stubs/symon-data.txt"));
    }

    public static SMDataFile read() throws BsRMIBootstrapException {
        File file = file();
        String name = file.getPath();
        SMDataFile data = new SMDataFile();
        data.modified = file.lastModified();
        data.length = file.length();
        try {
            BufferedReader in = new BufferedReader(new FileReader(name));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    data.parse(line.trim());
                }
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new BsRMIBootstrapException("Server data " + name + " can't be read: " + ex.getMessage());
        }
        return data;
    }

    private void parse(String line) {
        if (line.equals("") || line.startsWith("#")) {
            return;
        }
        int space = line.indexOf(' ');
        String key = space == -1 ? line : line.substring(0, space);
        String rest = space == -1 ? "" : line.substring(space + 1).trim();

        if (key.equals("login")) {
            String[] f = fields(rest, 2);
            user = f[0];
            password = f[1];
        } else if (key.equals("version")) {
            version = rest;
        } else if (key.equals("topology")) {
            topologyBase = rest;
        } else if (key.equals("batch")) {
            batch = Integer.parseInt(rest);
        } else if (key.equals("domain")) {
            domains.addElement(fields(rest, 2));
        } else if (key.equals("entity")) {
            entities.addElement(fields(rest, 9));
        } else if (key.equals("module")) {
            modules.addElement(fields(rest, 6));
        } else if (key.equals("navspec")) {
            String[] f = fields(rest, 2);
            navigateSpecs.put(f[0], f[1]);
        } else if (key.equals("alarm")) {
            alarms.addElement(fields(rest, 21));
        } else if (key.equals("value")) {
            String[] f = fields(rest, 2);
            values.put(f[0], f[1]);
        } else if (key.equals("out") || key.equals("err")) {
            Hashtable texts = key.equals("out") ? outputs : errors;
            String[] f = fields(rest, 2);
            StringBuffer text = (StringBuffer) texts.get(f[0]);
            if (text == null) {
                text = new StringBuffer();
                texts.put(f[0], text);
            }
            // "out <url>" without a '|' declares the command and adds no line
            if (rest.indexOf('|') != -1) {
                text.append(f[1]).append('\n');
            }
        }
    }

    /**
     * Splits on '|' into n trimmed fields, the last one taking the rest of the line; missing
     * fields are "".
     */
    private static String[] fields(String text, int n) {
        String[] f = new String[n];
        for (int i = 0; i < n; i++) {
            int bar = text.indexOf('|');
            if (i == n - 1 || bar == -1) {
                f[i] = text.trim();
                text = "";
            } else {
                f[i] = text.substring(0, bar).trim();
                text = text.substring(bar + 1);
            }
        }
        return f;
    }

    static void setCurrent(SMDataFile data) {
        current = data;
    }

    /**
     * Reads the file again as the server's current state.
     */
    public static SMDataFile reread() throws BsRMIBootstrapException {
        setCurrent(read());
        return current;
    }

    /**
     * Whether the file's time or length differs from when this data was read.
     */
    public boolean isChanged() {
        File file = file();
        return file.lastModified() != modified || file.length() != length;
    }

    /**
     * The data of the latest login.
     */
    public static SMDataFile current() {
        return current;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }

    public String getTopologyBase() {
        return topologyBase;
    }

    public int getBatch() {
        return batch;
    }

    /**
     * {name, root URL} each.
     */
    public Vector getDomains() {
        return domains;
    }

    /**
     * {under URL, poll type, target URL, family, host name, IP address, event destination, object
     * id, description} each.
     */
    public Vector getEntities() {
        return entities;
    }

    /**
     * The first entity whose target URL has this port and this host, or whose host name is this
     * host; null if none.
     */
    public String[] findAgent(String host, int port) {
        for (int i = 0; i < entities.size(); i++) {
            String[] f = (String[]) entities.elementAt(i);
            UcURL url = new UcURL(f[2]);
            if (url.getPort().equals(String.valueOf(port)) && (url.getHost().equals(host) || f[4].equals(host))) {
                return f;
            }
        }
        return null;
    }

    /**
     * {agent URL, module, instance, enterprise, version, description} of each module loaded on the
     * agent at host:port.
     */
    public Vector getModules(String host, int port) {
        Vector found = new Vector();
        for (int i = 0; i < modules.size(); i++) {
            String[] f = (String[]) modules.elementAt(i);
            UcURL url = new UcURL(f[0]);
            if (url.getHost().equals(host) && url.getPort().equals(String.valueOf(port))) {
                found.addElement(f);
            }
        }
        return found;
    }

    public String getNavigateSpec(String family) {
        return (String) navigateSpecs.get(family);
    }

    /**
     * The alarms' fields as the file gives them (see README), with the acknowledgements made since
     * laid over them.
     */
    public Vector getAlarms() {
        Vector found = new Vector();
        for (int i = 0; i < alarms.size(); i++) {
            String[] f = (String[]) ((String[]) alarms.elementAt(i)).clone();
            String[] ack = (String[]) acks.get(f[0]);
            if (ack != null && !f[3].equals("T")) {
                f[3] = "T";
                f[6] = ack[1];
                f[9] = ack[0];
            }
            found.addElement(f);
        }
        return found;
    }

    public boolean ack(String id) {
        for (int i = 0; i < alarms.size(); i++) {
            if (((String[]) alarms.elementAt(i))[0].equals(id)) {
                acks.put(id, new String[] { user, String.valueOf(System.currentTimeMillis() / 1000) });
                return true;
            }
        }
        return false;
    }

    /**
     * The value of a URL, given in the file whole or as the part after the topology base URL.
     */
    public String getValue(String url) {
        String value = (String) values.get(url);
        if (value == null && url.startsWith(topologyBase)) {
            value = (String) values.get(url.substring(topologyBase.length()));
        }
        return value;
    }

    public String getOutput(String url) {
        return text(outputs, url);
    }

    public String getErrors(String url) {
        return text(errors, url);
    }

    private static String text(Hashtable texts, String url) {
        StringBuffer text = (StringBuffer) texts.get(url);
        return text == null ? null : text.toString();
    }
}
