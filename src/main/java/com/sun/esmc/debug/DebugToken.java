package com.sun.esmc.debug;

/**
 * Debug token structure.
 */
public class DebugToken {

    // No public constructor
    protected DebugToken() {}

    /**
     * Pointer to beginning of this token.
     */
    protected int curr = 0;
    /**
     * Pointer to beginning of next token.
     */
    protected int next = 0;
    /**
     * Kind of token.
     */
    protected int type = 0;
    /**
     * Numeric value of the token.
     */
    protected int number = 0;
    /**
     *  Name held by the token.
     */
    protected String name = null;
}
