// Stand-in for the management server's client API: the logged-in connection, answering from the
// server's data file (SMDataFile). The alarm iterator reports the file being gone as a lost server.
package com.sun.symon.base.client;

import com.sun.symon.base.server.types.StObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class SMRawDataRequest {

    private Vector listeners = new Vector();
    private volatile boolean connected = true;

    SMRawDataRequest() {
    }

    public String getServerVersion(String component) {
        return SMDataFile.current().getVersion();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getTopologyBaseURL() {
        return SMDataFile.current().getTopologyBase();
    }

    /**
     * One row per URL; [i][0] is the URL's value as the file gives it.
     */
    public StObject[][] getURLValue(String[] urls) throws SMAPIException {
        StObject[][] rows = new StObject[urls.length][];
        for (int i = 0; i < urls.length; i++) {
            String value = SMDataFile.current().getValue(urls[i]);
            if (value == null) {
                throw new SMAPIException("No such object: " + urls[i], 7);
            }
            rows[i] = new StObject[] { new StObject(value) };
        }
        return rows;
    }

    public void addSMConnectionLostListener(SMConnectionLostListener listener) {
        listeners.addElement(listener);
    }

    public void removeSMConnectionLostListener(SMConnectionLostListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * The server is gone: each listener is told once.
     */
    public void serverLost() {
        Vector told = (Vector) listeners.clone();
        listeners.removeAllElements();
        for (int i = 0; i < told.size(); i++) {
            ((SMConnectionLostListener) told.elementAt(i)).connectionLost(new SMConnectionLostEvent());
        }
    }

    /**
     * Runs the agent command at the URL: [0] streams its output, [1] its error text, each from a
     * loopback socket that closes at the end of the text.
     */
    public Socket[] probeConnectWithStderr(String url, String[] args) throws SMAPIException {
        String out = SMDataFile.current().getOutput(url);
        String err = SMDataFile.current().getErrors(url);
        if (out == null && err == null) {
            throw new SMAPIException("No such command: " + url, 7);
        }
        try {
            InetAddress local = InetAddress.getByName("localhost");
            ServerSocket server = new ServerSocket(0, 2, local);
            Socket[] sockets = new Socket[2];
            try {
                sockets[0] = new Socket(local, server.getLocalPort());
                stream(server.accept(), out);
                sockets[1] = new Socket(local, server.getLocalPort());
                stream(server.accept(), err);
            } finally {
                server.close();
            }
            return sockets;
        } catch (IOException ex) {
            throw new SMAPIException("Probe of " + url + " failed: " + ex.getMessage(), 3);
        }
    }

    private void stream(final Socket socket, final String text) {
        Thread writer = new Thread() {
            public void run() {
                try {
                    OutputStream out = socket.getOutputStream();
                    if (text != null) {
                        out.write(text.getBytes());
                    }
                    out.flush();
                } catch (IOException ex) {
                }
                try {
                    socket.close();
                } catch (IOException ex) {
                }
            }
        };
        writer.setDaemon(true);
        writer.start();
    }
}
