package com.sun.esmc.util;

import com.sun.esmc.debug.CppDebug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An exec proxy for Java.
 */
public class ExecProxy {

    /** Constant for buffer size, 8K or 8192 */
    private static final int K8 = 8192;

    /** Runtime that execute commands. */
    private static Runtime runtime = Runtime.getRuntime();

    /** Standard out output stream. */
    private static OutputStream out = java.lang.System.out;

    /** Standard err output stream. */
    private static OutputStream err = java.lang.System.err;

    /** Process being executed. */
    private Process process;

    /**
     * Destroys the process being executed.
     */
    public void abort() {
        process.destroy(); 
    }

    /**
     * Exec a command line.  Everything before the first blank is the 
     * command, after that there are arguments.
     * @param <CODE>cmdAndArgs</CODE> Command and arguments.
     * @return Process exit code.  Any value other than zero indicates
     *         an error.  
     */
    public int exec (String cmdAndArgs) 
        throws InterruptedException, IOException {

        if (CppDebug.isOn) {
            CppDebug.out(this, "ExecProxy.java", 97, 
                        8, "exec: " + cmdAndArgs);
        }

        return exec(cmdAndArgs, out, err);

    }

    /**
     * Same as exec(cmdAndArgs) except that the output and error streams
     * are specified.
     */
    public int exec (String cmdAndArgs, 
                     OutputStream out, OutputStream err) 
        throws InterruptedException, IOException {

        if (CppDebug.isOn) {
            CppDebug.out(this, "ExecProxy.java", 114, 
                        8, "exec: " + cmdAndArgs);
        }

        process = runtime.exec(cmdAndArgs);

        return postProcessExec(process, out, err);

    }

    /** 
     * <P>Exec a command line (in the form of an array, <CODE>cmdAndArgs</CODE>.
     * 
     * @return Process exit code.  Any value other than zero indicates
     *         an error.  
     */
    public int exec (String[] cmdAndArgs) 
        throws InterruptedException, IOException {

        if (CppDebug.isOn) {
            CppDebug.out(this, "ExecProxy.java", 80, 
                        8, "exec: " + cmdAndArgs);
        }

        process = runtime.exec(cmdAndArgs);
        return postProcessExec(process, out, err);
    }

    /**
     * Returns the process being executed.
     */
    public Process getProcess() { 
        return process;
    }

    private static int postProcessExec (final Process process, 
                                       final OutputStream out, 
                                       final OutputStream err)
        throws InterruptedException, IOException {

        if (CppDebug.isOn) {
            CppDebug.out("com.sun.esmc.util.ExecProxy", "ExecProxy.java", 153, 
                        8, "postProcessExec: " 
                        + process + ", " + out + ", " + err);
        }

        /* Start threads to dump stdout and stderr streams to the
           given streams. 
           First we get the streams created by the exec. */

        /** Get a thread to read the error output from the process. */
        Thread errThread = new Thread() { 
                public void run() { 
                    try { 
                        InputStream processErrorStream = process.getErrorStream();
                        
                        BufferedInputStream buffIn = new
                            BufferedInputStream(processErrorStream);
                        BufferedOutputStream buffOut = new
                            BufferedOutputStream(err);
                        
                        byte [] b = new byte [K8];
                        int i;
                        
                        while ( (i = buffIn.read(b, 0, b.length)) != -1) {
                            buffOut.write(b, 0, i);
                        }

                        buffOut.flush();
                        
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

        /** Get a thread to read the output from the process. */
        Thread outThread = new Thread() { 
                public void run() {
                    try { 
                        InputStream processOutputStream = 
                            process.getInputStream();
                        
                        BufferedInputStream buffIn = 
                            new BufferedInputStream(processOutputStream);
                        BufferedOutputStream buffOut = 
                            new BufferedOutputStream(out);
                        
                        byte [] b = new byte [K8];
                        int j;
                        while ( (j = buffIn.read(b, 0, b.length)) != -1) {
                            buffOut.write(b, 0, j);
                        }

                        buffOut.flush();

                    } catch (IOException e) { 
                        e.printStackTrace();
                    }
                }
            };

        errThread.start();
        outThread.start();
        
        errThread.join();
        outThread.join();

        return process.waitFor(); 
    }
    
} // ExecProxy
