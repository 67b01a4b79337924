/*
 * Drives the Swing debug console. DebugFrame.main must show a frame that holds a DebugPane. In a
 * DebugPane, the rule list, the DefPanel's name field and the Delete and Apply buttons must stay
 * in step with DebugControl's static rules. Swing work runs on the event thread through
 * invokeAndWait, and each test starts and ends with every rule cleared.
 */
package com.sun.esmc.debug;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DebugConsoleTest {
    private DebugPane pane;
    private JList rules;

    @Before
    public void allOffFirst() {
        DebugControl.classOff(null, DebugControl.LEVEL_ALL);
    }

    @After
    public void allOff() {
        DebugControl.classOff(null, DebugControl.LEVEL_ALL);
    }

    /**
     * Searches depth first for the first component of the given type. When text is given, it also
     * compares the button text, so text must only be passed for AbstractButton types or the cast
     * fails.
     */
    private static Component find(Container c, Class type, String text) {
        Component[] kids = c.getComponents();
        for (int i = 0; i < kids.length; i++) {
            if (type.isInstance(kids[i]) && (text == null || text.equals(((AbstractButton) kids[i]).getText()))) {
                return kids[i];
            }
            if (kids[i] instanceof Container) {
                Component found = find((Container) kids[i], type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void debugFrameMainShowsTheDebugPane() throws Exception {
        // The frame is found among all open frames, as the showing instance of DebugFrame.
        DebugFrame.main(new String[0]);
        Frame[] frames = Frame.getFrames();
        DebugFrame shown = null;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof DebugFrame && frames[i].isShowing()) shown = (DebugFrame) frames[i];
        }
        assertNotNull(shown);
        assertNotNull(find(shown.getContentPane(), DebugPane.class, null));
        shown.dispose();
    }

    @Test
    public void selectedRuleLoadsAndIsTheOneDeleted() throws Exception {
        DebugControl.packageOn("p.one", DebugControl.STEP, "stdout");
        DebugControl.packageOn("p.two", DebugControl.STEP, "stdout");
        DebugControl.packageOn("p.three", DebugControl.STEP, "stdout");
        final JTextField[] name = new JTextField[1];
        onEdt(new Runnable() { public void run() {
            pane = new DebugPane();
            rules = (JList) find(pane, JList.class, null);
            name[0] = (JTextField) find((Container) find(pane, DefPanel.class, null), JTextField.class, null);
            // The list shows the newest rule first, so index 2 is p.one. Selecting index 0 and
            // then index 2 checks that the name field follows the later selection.
            rules.setSelectedIndex(0);
            rules.setSelectedIndex(2);
        }});
        assertEquals("p.one", name[0].getText());
        onEdt(new Runnable() { public void run() {
            ((AbstractButton) find(pane, AbstractButton.class, "Delete")).doClick();
        }});
        String dump = DebugControl.dump();
        assertTrue(dump.indexOf("package=p.three") >= 0 && dump.indexOf("package=p.two") >= 0);
        assertEquals(-1, dump.indexOf("package=p.one"));
        assertEquals(2, rules.getModel().getSize());
        assertEquals("", name[0].getText());

        onEdt(new Runnable() { public void run() {
            // Apply with the name p.four adds a rule that shows first in both the list and
            // DebugControl's entry 0.
            name[0].setText("p.four");
            ((AbstractButton) find(pane, AbstractButton.class, "Apply")).doClick();
        }});
        assertEquals(3, rules.getModel().getSize());
        assertTrue(((String) rules.getModel().getElementAt(0)).startsWith("package=p.four,"));
        assertEquals("p.four", DebugControl.getDebugEntry(0).name);
    }
}
