package com.sun.esmc.debug;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * The level panel is used to alter the level of the dump string.
 */
class LevelPanel extends JPanel
{
    private JCheckBox systemLevel =
	new JCheckBox("System");
    private JCheckBox packageLevel =
	new JCheckBox("Package");
    private JCheckBox classLevel =
	new JCheckBox("Class");
    private JCheckBox methodLevel =
	new JCheckBox("Method");
    private JCheckBox stepLevel =
	new JCheckBox("Step");
    private JCheckBox loopLevel =
	new JCheckBox("Loop");
    private JCheckBox valueLevel =
	new JCheckBox("Value");
    private JCheckBox allLevel =
	new JCheckBox("All");

    /**
     * Constructs the panel.
     */
    public LevelPanel()
    {
	super();

	// Eight boxes fill four rows of two, in the order they are added below.
	setLayout(new GridLayout(4,2, 10, 10));
	setBorder(new TitledBorder(new LineBorder(Color.black),
				   "Level"));
	add(systemLevel);
	add(packageLevel);
	add(classLevel);
	add(methodLevel);
	add(stepLevel);
	add(loopLevel);
	add(valueLevel);
	add(allLevel);
    }

    /**
     * Clears the output panel by unselecting all options.
     */
    public void clear()
    {
	systemLevel.setSelected(false);
	packageLevel.setSelected(false);
	classLevel.setSelected(false);
	methodLevel.setSelected(false);
	stepLevel.setSelected(false);
	loopLevel.setSelected(false);
	valueLevel.setSelected(false);
	allLevel.setSelected(false);	
    }

    /**
     * Returns the integer mask for processing the correct
     * debugging level.
     * @return The correct level mask based on the selected
     *         options.
     */
    public int getLevel()
    {
	int dumpSetting = 0x0;

	// LEVEL_ALL is 0x7f, every level bit from System (1) to Value (0x40), and the other boxes are not
	// read. Class plus Method gives 4 | 8 = 12.
	if(allLevel.isSelected())
	    dumpSetting = DebugControl.LEVEL_ALL;
	else
	{
	    if(systemLevel.isSelected())
		dumpSetting |= DebugControl.SYSTEM;
	    if(packageLevel.isSelected())
		dumpSetting |= DebugControl.PACKAGE;
	    if(classLevel.isSelected())
		dumpSetting |= DebugControl.CLASS;
	    if(methodLevel.isSelected())
		dumpSetting |= DebugControl.METHOD;
	    if(stepLevel.isSelected())
		dumpSetting |= DebugControl.STEP;
	    if(loopLevel.isSelected())
		dumpSetting |= DebugControl.LOOP;
	    if(valueLevel.isSelected())
		dumpSetting |= DebugControl.VALUE;
	}
	
	return dumpSetting;
    }

    /**
     * Sets the current level option to those in the mask.
     * @param level the dumping level
     */
    public void setLevel(int level)
    {
	// Clearing first means levels missing from the mask end up unselected instead of keeping an
	// earlier state.
	clear();

	// Bits above 0x7f are ignored; a full 0x7f ticks only "All".
	if((level & DebugControl.LEVEL_MASK) == DebugControl.LEVEL_ALL)
	    allLevel.setSelected(true);
	else
	{
	    if((level & DebugControl.SYSTEM) != 0)
		systemLevel.setSelected(true);
	    if((level & DebugControl.PACKAGE) != 0)
		packageLevel.setSelected(true);
	    if((level & DebugControl.CLASS) != 0)
		classLevel.setSelected(true);
	    if((level & DebugControl.METHOD) != 0)
		methodLevel.setSelected(true);
	    if((level & DebugControl.STEP) != 0)
		stepLevel.setSelected(true);
	    if((level & DebugControl.LOOP) != 0)
		loopLevel.setSelected(true);
	    if((level & DebugControl.VALUE) != 0)
		valueLevel.setSelected(true);
	}
    }
}
