/*
 * Shows a DebugPane in a window sized to fit; when started through main, closing that window ends
 * the program.
 */
package com.sun.esmc.debug;

import javax.swing.JFrame;

public class DebugFrame extends JFrame {
    public DebugFrame() {
        super("Debug Control");
        this.getContentPane().add(new DebugPane());
        pack();
        setVisible(true);
    }

    public static void main(String[] args) {
        new DebugFrame().setDefaultCloseOperation(EXIT_ON_CLOSE);
    }
}
