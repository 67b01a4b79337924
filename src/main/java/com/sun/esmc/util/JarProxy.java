package com.sun.esmc.util;

import com.sun.esmc.debug.CppDebug;

import java.io.IOException;

/**
 *  This class provides a mechanism for creating and extracting jar archives
 *  of files and directories.
 */
public class JarProxy {

	/** Default name of <code>jar</code> */
	public static final String JAR_TOOL_NAME = "jar";

	/**
	 *  Build a jar archive using the default jar command from the current PATH.
	 *
	 *  @param args	The arguments to provide to the jar command.
	 *  @throws InterruptedException  If the jar exec is interrupted.
	 *  @throws IOException If unable exec, provides files to the exec as stdin
	 *						  or retrieves data from the exec as stdout or stderr.
	 *  @return 				The process exit value.
	 */
	public static int buildArchive(String args)
	throws InterruptedException, IOException {
		return (buildArchive(JAR_TOOL_NAME, args));
	}

	/**
	 *  Build a jar archive.
	 *
	 *  @param jarName	Name of the jar tool (typically "jar").
	 *  @param args	The arguments to provide to the jar command.
	 *  @throws InterruptedException  If the jar exec is interrupted.
	 *  @throws IOException If unable exec, provides files to the exec as stdin
	 *						  or retrieves data from the exec as stdout or stderr.
	 *  @return 				The process exit value.
	 */
	public static int buildArchive(String jarName, String args)
	throws InterruptedException, IOException {
		if (CppDebug.isOn) {
			CppDebug.out("com.sun.esmc.util.JarProxy", "JarProxy.java", 116, 8,
			"buildArchive: " + jarName + ", " + args);
		}

		// The tool name and argument string are joined with a single space and handed to ExecProxy
		// as one command string.
		String cmdAndArgs	= jarName + " " + args;
	    
	    return (new ExecProxy().exec(cmdAndArgs));
	}

	/**
	 *  Build a jar archive using the default jar command from the current PATH.
	 *
	 *  @param args	The arguments to provide to the jar command.
	 *  @throws InterruptedException  If the jar exec is interrupted.
	 *  @throws IOException If unable exec, provides files to the exec as stdin
	 *						  or retrieves data from the exec as stdout or stderr.
	 *  @return 				The process exit value.
	 */
	public static int buildArchive(String[] args)
	throws InterruptedException, IOException {
		return (buildArchive(JAR_TOOL_NAME, args));
	}

	/**
	 *  Build a jar archive.
	 *
	 *  @param jarName	Name of the jar tool (typically "jar").
	 *  @param args	The arguments to provide to the jar command.
	 *  @throws InterruptedException  If the jar exec is interrupted.
	 *  @throws IOException If unable exec, provides files to the exec as stdin
	 *						  or retrieves data from the exec as stdout or stderr.
	 *  @return 				The process exit value.
	 */
	public static int buildArchive(String jarName, String[] args)
	throws InterruptedException, IOException {
		if (CppDebug.isOn) {
			CppDebug.out("com.sun.esmc.util.JarProxy", "JarProxy.java", 75, 8,
			"buildArchive: " + jarName + ", " + args);
		}

		//
		//  Put the jar command in cmdAndArgs[0] and copy the given args
		//  into the rest of the array.
		//
		String []	cmdAndArgs = new String[1 + args.length];
		// The args follow the tool name unchanged, and nothing else is added, so the caller must
		// supply the jar mode flags. A null args array has already thrown NullPointerException
		// when the array was sized.
		cmdAndArgs[0] = jarName;
		System.arraycopy (args, 0, cmdAndArgs, 1, args.length);
		
		return (new ExecProxy().exec(cmdAndArgs));
	}

	/**
	 *  Extract jar archive(s) using the default jar command from the current PATH.
	 *
	 *  @param args	The arguments to provide to the jar command.
	 *  @throws InterruptedException  If the jar exec is interrupted.
	 *  @throws IOException If unable exec, provides files to the exec as stdin
	 *						  or retrieves data from the exec as stdout or stderr.
	 *  @return 				The process exit value.
	 */
	public static int xtractArchive(String[] args)
	throws InterruptedException, IOException {
		return (xtractArchive(JAR_TOOL_NAME, args));
	}

	/**
	 *  Extract jar archive(s).
	 *
	 *  @param jarName	Name of the jar tool (typically "jar").
	 *  @param args	The arguments to provide to the jar command.
	 *  @throws InterruptedException  If the jar exec is interrupted.
	 *  @throws IOException If unable exec, provides files to the exec as stdin
	 *						  or retrieves data from the exec as stdout or stderr.
	 *  @return 				The process exit value.
	 */
	public static int xtractArchive(String jarName, String[] args)
	throws InterruptedException, IOException {
		if (CppDebug.isOn) {
			CppDebug.out("com.sun.esmc.util.JarProxy", "JarProxy.java", 155, 8,
			"xtractArchive: " + jarName + ", " + args);
		}

		// Same command layout as buildArchive(String, String[]). Only the flags in args decide
		// whether jar creates or extracts.
		String []	cmdAndArgs = new String[1 + args.length];
		cmdAndArgs[0] = jarName;
		System.arraycopy (args, 0, cmdAndArgs, 1, args.length);
		
		return (new ExecProxy().exec(cmdAndArgs));
	}
}
