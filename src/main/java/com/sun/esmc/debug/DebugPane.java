/*
 * Edits debugging rules in a Swing panel: tabs for definition, level, destination and format sit
 * above a rule list and Apply, Clear and Delete buttons. Apply merges the definition tab's entry
 * with the chosen level, destination and format, adds it through DebugControl and lists the
 * result. Choosing a row loads that rule back into the tabs, and Delete removes it from both the
 * table and the list. As a plugin it also saves and restores the tab font through properties keyed
 * under PROPS_PREFIX.
 */
package com.sun.esmc.debug;

import com.sun.esmc.controlconsole.BasicPlugin;
import com.sun.esmc.util.Customizable;
import com.sun.esmc.util.Settings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Data structure for the debug panel.
 */
public class DebugPane extends JPanel
implements ActionListener, ListSelectionListener, BasicPlugin, Customizable {
    static final String PROPS_PREFIX = "com.sun.esmc.Debug.";

    /*
     * All property keys are based upon PROPS_PREFIX.
     */
    private static final String TAB_FONT_NAME = "tabFontName";
    private static final String TAB_FONT_SIZE = "tabFontSize";

    /**
     * Starting tab font; getProperties stores only values that differ from these.
     */
    private static final String DFLT_TAB_FONT_NAME = "Dialog";
    private static final int DFLT_TAB_FONT_SIZE = 10;
  
    /**
     * Row and rule last chosen in the list, set by valueChanged and used by Delete.
     */
    private int selectedIndex = 0;
    private DebugEntry selectedDe = null;
    private JPanel contentPane = null;
    private DestPanel destPanel = new DestPanel();
    private DefPanel defPanel = new DefPanel();
    private LevelPanel levelPanel = new LevelPanel();
    private FormatPanel formatPanel = new FormatPanel();
    private RuleList ruleList = new RuleList();
    private JTabbedPane tabs = new JTabbedPane(SwingConstants.RIGHT);

    public DebugPane() {
        contentPane = this;
        contentPane.setLayout(new BorderLayout());
        ButtonPanel controlButtons = new ButtonPanel(true);	
        controlButtons.addActionListener(this);	
        ruleList.addListSelectionListener(this);
        tabs.setFont(new Font(DFLT_TAB_FONT_NAME, Font.PLAIN,
            DFLT_TAB_FONT_SIZE));
        tabs.addTab("Definitions", defPanel);
        tabs.addTab("Level", levelPanel);
        tabs.addTab("Destination", destPanel);
        tabs.addTab("Format", formatPanel);
        contentPane.add("North", tabs);
        contentPane.add("Center", ruleList);
        contentPane.add("South", controlButtons);
        // Starts from the rules already in the debug table and the current format flags.
        ruleList.addCurrentDebugEntrys(DebugControl.getCurrentDebugEntrys());
        formatPanel.setFormat(DebugControl.getFormat());
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ButtonPanel.APPLYLABEL)) {
            // Null when a line field is not a number; DefPanel has already warned the user.
            DebugEntry de = defPanel.getDebugEntry();
            if (de != null) {
                // Format is a single global setting rather than a field of the rule, so it is set
                // on its own.
                DebugControl.format(formatPanel.getFormat());
                de.level = levelPanel.getLevel();
                de.destination = destPanel.getDestination();
                // Object is passed as null, so rules made here never target an object; the list
                // gets the entry returned by DebugControl.
                DebugEntry processedDe = DebugControl.on(null, de.filename, 
                    de.minline, de.maxline, de.name, de.thread, de.level,
                    de.destination);
                ruleList.addDebugEntry(processedDe, true);
                clear();
            }
        } else if (e.getActionCommand().equals(ButtonPanel.DELETELABEL)) {
            if (selectedDe != null) {
                DebugControl.removeEntry(selectedDe);
                ruleList.removeEntry(selectedIndex);
                clear();
            }
        } else if (e.getActionCommand().equals(ButtonPanel.CLEARLABEL)) {
            clear();
        }
    }

    /**
     * Resets the form and the selection, so Delete does nothing until a row is chosen again; the
     * format tab is left as it is.
     */
    private void clear() {
        ruleList.clear();
        defPanel.clear();
        destPanel.clear();
        levelPanel.clear();
        selectedIndex = 0;
        selectedDe = null;
    }

    public String getDescription() {
	return "Configuration of console debugging.";
    }  

    public Properties getProperties() {
        Properties props = new Properties();
        Font tabFont = tabs.getFont();
        // A panel left at its default font yields an empty Properties.
        if (!tabFont.getName().equals(DFLT_TAB_FONT_NAME)) {
            props.put(PROPS_PREFIX + TAB_FONT_NAME, tabFont.getName());
        }
	if (tabFont.getSize() != DFLT_TAB_FONT_SIZE) {
            props.put(PROPS_PREFIX + TAB_FONT_SIZE, 
                Integer.toString(tabFont.getSize()));
        }
	return props;
    }
	
    public Settings getSettings() {
        return null;
    }
	
    public String getTitle() {
        return "Debug Control";
    }
	
    public void setProperties(Properties props) {
        int newFontSize;
        Font tabFont = tabs.getFont();
        String tabFontName = props.getProperty(PROPS_PREFIX+TAB_FONT_NAME);
        String tabFontSize = props.getProperty(PROPS_PREFIX+TAB_FONT_SIZE);

        // A missing or unparsable size keeps the current one.
        newFontSize = tabFont.getSize();
        if (tabFontSize != null) {
            try {
                newFontSize = Integer.parseInt(tabFontSize);
            } catch (NumberFormatException e) {
                System.err.println("Illegal font size: " + tabFontSize +
                    " in property: " + PROPS_PREFIX + TAB_FONT_SIZE);
            }
        }

	// If font name is included.
	if ((tabFontName != null) && !tabFontName.equals(tabFont.getName())) {
            // Create the font with the new name and size.
	    tabFont = new Font(tabFontName, Font.PLAIN, newFontSize);

	    // If legal font found set tab pane font. An unknown name falls back to the Dialog family.
	    if (!tabFont.getFamily().equals(Font.DIALOG) || tabFontName.equalsIgnoreCase(Font.DIALOG)) {
	        // Example: name Serif with size 14 sets a plain 14-point Serif font. A rejected name
	        // leaves the size unchanged too.
	        tabs.setFont(tabFont);
            } else {
                System.err.println("Illegal font name: " + tabFontName +
                    " in property: " + PROPS_PREFIX + TAB_FONT_NAME);
            }

        // Else If font size is included update tabFont and set font.
	} else if ((tabFontSize != null) && (newFontSize != tabFont.getSize())) {
	    // With the name unchanged or absent, deriveFont keeps the name and style and only changes
	    // the point size.
	    tabs.setFont(tabFont.deriveFont((float) newFontSize));
        }
    }
	
    public void valueChanged(ListSelectionEvent e) {
        selectedIndex = ((ListSelectionModel) e.getSource()).getLeadSelectionIndex();
        // The rule is looked up in the debug table by the list row, so rows are expected to follow
        // table order; a null result leaves the tabs as they were.
        selectedDe = DebugControl.getDebugEntry(selectedIndex);
        if (selectedDe != null) {
            defPanel.setDebugEntry(selectedDe);
            levelPanel.setLevel(selectedDe.level);
            destPanel.setDestination(selectedDe.destination);
        }
    }
}
