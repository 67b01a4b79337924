/*
 * Named thread-state constants, each holding a label string; SunMCCheckerImpl sets RUNNING when it
 * starts and DIE when it finishes. ALIVE's label is "RUN".
 */
package com.sun.esmc.et.sender;

/**
 * This class specifies thread
 * state.  
 *
 */

public class ThreadState {

  public static final ThreadState DIE = new ThreadState("DIE");
  public static final ThreadState RUNNING = new ThreadState("RUNNING");
  public static final ThreadState ALIVE = new ThreadState("RUN");

  public String state;

  public ThreadState(String state) {
    this.state = state;
  }

}
