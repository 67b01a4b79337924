package com.sun.esmc.debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The format panel is used to alter the format of the dump string.
 * @see DebugControl
 */
class FormatPanel extends JPanel implements ActionListener
{
    private JCheckBox processID =
	new JCheckBox("Process ID");
    private JCheckBox threadID =
	new JCheckBox("Thread ID");
    private JCheckBox date =
	new JCheckBox("Date");
    private JCheckBox time =
	new JCheckBox("Time");
    private JCheckBox className =
	new JCheckBox("Class");
    private JCheckBox method =
	new JCheckBox("Method");
    private JCheckBox fileName =
	new JCheckBox("File");
    private JCheckBox line =
	new JCheckBox("Line");
    private JCheckBox objectName =
	new JCheckBox("Object");
    private JCheckBox all =
	new JCheckBox("All Options");

    /**
     * Constructs the panel.
     */
    public FormatPanel()
    {
	super();
	setLayout(new BorderLayout());
	setBorder(new TitledBorder(new LineBorder(Color.black),
				   "Format"));
	JPanel checkBoxPanel = new JPanel();
	// Ten boxes fill five rows of two, in the order they are added below.
	checkBoxPanel.setLayout(new GridLayout(5,2, 10, 10));
	checkBoxPanel.add(processID);
	checkBoxPanel.add(threadID);
	checkBoxPanel.add(date);
	checkBoxPanel.add(time);
	checkBoxPanel.add(className);
	checkBoxPanel.add(method);
	checkBoxPanel.add(fileName);
	checkBoxPanel.add(line);
	checkBoxPanel.add(objectName);
	checkBoxPanel.add(all);
	add("Center", checkBoxPanel);
    }

    /**
     * Used to catch Apply and Clear button events; Apply
     * calls the Debuger Format method.
     * @param e the ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
	// Only the "Apply" and "Clear" commands are handled; any other action command is ignored.
	if (e.getActionCommand().equals("Apply"))
	{
	    DebugControl.format(getFormat());
	}
	else if(e.getActionCommand().equals("Clear"))
	{
	    clear();
	}
    }

    /**
     * Clears the output panel by unselecting all options.
     */
    public void clear()
    {
	processID.setSelected(false);
	threadID.setSelected(false);
	date.setSelected(false);
	time.setSelected(false);
	className.setSelected(false);
	method.setSelected(false);
	fileName.setSelected(false);
	line.setSelected(false);
	objectName.setSelected(false);
	all.setSelected(false);
    }

    /**
     * Returns the integer mask for processing the correct
     * debugging information.
     * @return The correct format mask based on the selected
     *         options.
     */
    public int getFormat()
    {
	int format = 0;
	
	// "All" yields FORMAT_ALL, 0x17e: thread ID, date, time, file, line, class and object.
	// Process ID (1) and method (0x80) are not part of it, and the individual boxes are not read.
	if(all.isSelected())
	    format = DebugControl.FORMAT_ALL;
	else
	{
	    // Bits do not follow box order: class is 0x40, method 0x80, file 0x10, line 0x20. Process
	    // ID plus time gives 1 | 8 = 9.
	    if(processID.isSelected())
		format |= DebugControl.FORMAT_PID;
	    if(threadID.isSelected())
		format |= DebugControl.FORMAT_THREAD;
	    if(date.isSelected())
		format |= DebugControl.FORMAT_DATE;
	    if(time.isSelected())
		format |= DebugControl.FORMAT_TIME;
	    if(className.isSelected())
		format |= DebugControl.FORMAT_CLASS;
	    if(method.isSelected())
		format |= DebugControl.FORMAT_METHOD;
	    if(fileName.isSelected())
		format |= DebugControl.FORMAT_FILE;
	    if(line.isSelected())
		format |= DebugControl.FORMAT_LINE;
	    if(objectName.isSelected())
		format |= DebugControl.FORMAT_OBJECT;
	}
	
	return format;
    }

    /**
     * Sets the current format options.
     * @param format the format settings to apply
     */
    public void setFormat(int format)
    {
	// Only bits inside 0x17e decide the branch, so a mask holding just 1 or 0x80 selects nothing.
	// Boxes are only turned on here; earlier selections stay as they are.
	if((format & DebugControl.FORMAT_MASK) == DebugControl.FORMAT_ALL)
	    all.setSelected(true);
	else if((format & DebugControl.FORMAT_MASK) == 0)
	    ;
	else
	{
	    if((format & DebugControl.FORMAT_DATE) != 0)
		date.setSelected(true);

	    if((format & DebugControl.FORMAT_TIME) != 0)
		time.setSelected(true);

	    if((format & DebugControl.FORMAT_PID) != 0)
		processID.setSelected(true);

	    if((format & DebugControl.FORMAT_THREAD) != 0)
		threadID.setSelected(true);

	    if((format & DebugControl.FORMAT_FILE) != 0)
		fileName.setSelected(true);

	    if((format & DebugControl.FORMAT_LINE) != 0)
		line.setSelected(true);

	    if((format & DebugControl.FORMAT_CLASS) != 0)
		className.setSelected(true);

	    if((format & DebugControl.FORMAT_METHOD) != 0)
		method.setSelected(true);

	    if((format & DebugControl.FORMAT_OBJECT) != 0)
		objectName.setSelected(true);
	}
    }	    
}
