/*
 * Tests three streams of the io package. TextFieldInputStream yields the field's text as one line
 * each time Enter is released, then clears the field. TextComponentOutputStream appends to a text
 * area when its buffer fills or on flush, including when another thread writes while the event
 * thread is busy. FixedLengthInputStream ends after a set number of bytes of a longer stream.
 */
package com.sun.esmc.io;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class IoTest {
    /**
     * Builds a key-released event and hands it straight to the stream's listener, so no window,
     * focus or real keyboard is needed.
     */
    private static void key(JTextField f, TextFieldInputStream in, int code) {
        in.keyReleased(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0L, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    @Test(timeout = 5000)
    public void textFieldInputStreamGivesALinePerEnter() throws Exception {
        JTextField field = new JTextField();
        TextFieldInputStream in = new TextFieldInputStream(field);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        field.setText("h\u00e9llo");
        // Releasing a key other than Enter must not take the text; only the Enter release that
        // follows does.
        key(field, in, KeyEvent.VK_A);
        key(field, in, KeyEvent.VK_ENTER);
        assertEquals("", field.getText());
        // The non-ASCII character checks that the stream's bytes decode back to the same text with
        // the reader's default charset.
        assertEquals("h\u00e9llo", reader.readLine());
        field.setText("two");
        key(field, in, KeyEvent.VK_ENTER);
        assertEquals("two", reader.readLine());
    }

    /**
     * Posting this with invokeAndWait returns only after the event-thread work queued before it
     * has run, so the text area can then be read.
     */
    private static final Runnable NOTHING = new Runnable() {
        public void run() {
        }
    };

    @Test(timeout = 10000)
    public void textComponentOutputStreamAppendsWhenFullAndOnFlush() throws Exception {
        JTextArea area = new JTextArea();
        // With a buffer of 4, "abcdef" fills it once, so "abcd" is appended at once and "ef" waits
        // for the flush.
        final PrintStream out = new PrintStream(new TextComponentOutputStream(area, 4));
        out.print("abcdef");
        SwingUtilities.invokeAndWait(NOTHING);
        assertEquals("abcd", area.getText());
        out.flush();
        SwingUtilities.invokeAndWait(NOTHING);
        assertEquals("abcdef", area.getText());
        // another thread fills the buffer while the event thread waits to write
        final Thread writer = new Thread() {
            public void run() {
                out.print("ghijk");
            }
        };
        // On the event thread, the writer's five characters overfill the 4-character buffer while
        // this thread waits up to a second for it. Then "l" and a flush follow, and all the text
        // must end up in order without a deadlock inside the 10 second timeout.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                writer.start();
                try {
                    writer.join(1000);
                } catch (InterruptedException e) {
                }
                out.print("l");
                out.flush();
            }
        });
        SwingUtilities.invokeAndWait(NOTHING);
        assertEquals("abcdefghijkl", area.getText());
    }

    @Test
    public void fixedLengthInputStreamStopsAtItsLength() throws Exception {
        // Only 6 of the 10 bytes may be read: one read, a skip of 2 and a 3-byte read use them up
        // ("345"), then both read forms return -1.
        FixedLengthInputStream in = new FixedLengthInputStream(new ByteArrayInputStream("0123456789".getBytes()), 6);
        assertEquals('0', in.read());
        assertEquals(2, in.skip(2));
        byte[] b = new byte[10];
        assertEquals(3, in.read(b));
        assertEquals("345", new String(b, 0, 3));
        assertEquals(-1, in.read(b));
        assertEquals(-1, in.read());
    }
}
