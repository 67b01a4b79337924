// Stand-in for the management server's client API: the modules loaded on an agent, from the
// "module" lines of the data file.
package com.sun.symon.base.client.module;

import com.sun.symon.base.client.SMAPIException;
import com.sun.symon.base.client.SMDataFile;
import com.sun.symon.base.client.SMRawDataRequest;

import java.util.Vector;

public class SMModuleRequest {

    public SMModuleRequest(SMRawDataRequest request) {
    }

    /**
     * One row per module instance: {module[+instance], snmp://host:port/mod/module[+instance]}.
     */
    public String[][] getLoadedModuleInfo(String host, int port) throws SMAPIException {
        Vector modules = modules(host, port);
        String[][] rows = new String[modules.size()][];
        for (int i = 0; i < rows.length; i++) {
            String[] f = (String[]) modules.elementAt(i);
            String spec = f[2].equals("") ? f[1] : f[1] + "+" + f[2];
            rows[i] = new String[] { spec, "snmp://" + host + ":" + port + "/mod/" + spec };
        }
        return rows;
    }

    /**
     * {module, instance or ""} of a module URL .../mod/module[+instance].
     */
    public String[] getModuleFromURL(String url) throws SMAPIException {
        int start = url.indexOf("/mod/");
        if (start == -1) {
            throw new SMAPIException("Not a module URL: " + url, 2);
        }
        String spec = url.substring(start + 5);
        if (spec.indexOf('/') != -1) {
            spec = spec.substring(0, spec.indexOf('/'));
        }
        int plus = spec.indexOf('+');
        if (plus == -1) {
            return new String[] { spec, "" };
        }
        return new String[] { spec.substring(0, plus), spec.substring(plus + 1) };
    }

    public Vector getModuleData(String host, int port, String module) throws SMAPIException {
        Vector modules = modules(host, port);
        Vector data = new Vector();
        for (int i = 0; i < modules.size(); i++) {
            String[] f = (String[]) modules.elementAt(i);
            if (f[1].equals(module)) {
                data.addElement(new SMModuleData(f[1], f[2], f[5].equals("") ? null : f[5]));
            }
        }
        return data;
    }

    public String getModuleParams(String host, int port, String module, String instance) throws SMAPIException {
        Vector modules = modules(host, port);
        for (int i = 0; i < modules.size(); i++) {
            String[] f = (String[]) modules.elementAt(i);
            if (f[1].equals(module) && f[2].equals(instance)) {
                return "module = \"" + f[1] + "\"; instance = \"" + f[2] + "\"; enterprise = \"" + f[3]
                    + "\"; version = \"" + f[4] + "\";";
            }
        }
        throw new SMAPIException("No module " + module + " " + instance + " on " + host + ":" + port, 7);
    }

    private Vector modules(String host, int port) throws SMAPIException {
        if (SMDataFile.current().findAgent(host, port) == null) {
            throw new SMAPIException("No agent at " + host + ":" + port, 7);
        }
        return SMDataFile.current().getModules(host, port);
    }
}
