package com.sun.esmc.debug;

/**
 * Debug output class used by Java to invoke the C++ debug system.
 */
public class Debug extends CppDebug {
    // No public constructor
    protected Debug() {}

    /**
     * Print a debug statement.
     * @param obj object doing the output
     * @param level the level of the debug output
     * @param msg text to be printed
     */
    public static void dbgOut(Object obj, int level, String msg) {
        // Checked here so that, while debugging is off, the call into CppDebug is skipped
        // entirely.
        if (CppDebug.isOn) {
            CppDebug.out(obj, null, -1, level, msg);
        }
    }
}
