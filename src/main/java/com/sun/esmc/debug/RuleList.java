package com.sun.esmc.debug;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * The <code>RuleList</code> class impliments a scrollable list
 * of the attributes of a corresponding Debug List.
 */
class RuleList extends JScrollPane 
{
    private DefaultListModel rulesModel;
    private JList rules;

    /**
     * Constructs the <code>RuleList</code>.
     */
    public RuleList()
    {
	super();
	rulesModel = new DefaultListModel();
	rules = new JList();

	rules.setModel(rulesModel);
	// Five rows show before scrolling, and only one row can be selected at a time.
	rules.setVisibleRowCount(5);
	rules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	this.setViewportView(rules);
    }

    /**
     * Adds the debug entries already in the debug list.
     * @param list the head of the debug list
     */
    public void addCurrentDebugEntrys(DebugEntry list)
    {
	DebugEntry de = null;

	// A null head adds nothing; entries are appended in list order.
	for(de = list; de != null; de = de.next)
	    addDebugEntry(de, false);
    }

    /**
     * Adds a debug entry.
     * @param de the debug entry
     * @param first true to add the entry as the first entry
     */
    public void addDebugEntry(DebugEntry de, boolean first)
    {
	// Each row holds the entry's dump string as it was when added; later changes to the entry do
	// not update the row.
	if(first) 
	    rulesModel.add(0, de.toDumpString());
	else
	    rulesModel.addElement(de.toDumpString());
	
	rules.validate();
    }

    /**
     * Adds a list selection listener.
     * @param lsl the ListSelectionListener
     */
    public void addListSelectionListener(ListSelectionListener lsl)
    {
	rules.getSelectionModel().addListSelectionListener(lsl);
    }

    /**
     * Clears any selected entries.
     */
    public void clear()
    {
	// Only the selection is cleared; the rows remain.
	rules.clearSelection();
    }

    /**
     * Removes a debug entry specified by index.
     * @param index the entry index
     */
    public void removeEntry(int index)
    {
	// The index must be below the model's size, or DefaultListModel throws
	// ArrayIndexOutOfBoundsException.
	rulesModel.remove(index);
	rules.validate();
    }
}
