/*
 * Prints StringManipulator.substitute applied to the first three command-line arguments; fewer
 * than three throws ArrayIndexOutOfBoundsException.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.StringManipulator;

public class TestStringManipulator {

  public static void main(String[] args) {

    StringManipulator m = new StringManipulator(args[0]);
    String newstr = m.substitute(args[0],args[1],args[2]);
    System.out.println(newstr);

  }

}
