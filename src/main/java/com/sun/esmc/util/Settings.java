package com.sun.esmc.util;

import java.util.ArrayList;

/**
 * getName labels the menu entry; settingsUpdated is called after the sections are edited.
 */
public interface Settings
{
	 /**
	  * Returns the name of the settings for use as a
	  * menu entry in the Settings menu.
	  */

	 public String getName();

	 /**
	  * Returns the list of sections shown in the Settings
	  * menu when this Settings is invoked.
	  */

	 public ArrayList getSections();

	 /**
	  * Notifies the object that the settings have been updated.
	  */
	  
	public void settingsUpdated();
}
