/*
 * Holds one node's action, address, name, model and serial, plus its module vector, and renders
 * them as a nested XML element. toXML fills the TOPO_NODE_FORMAT template with the escaped fields,
 * then joins each module's XML in vector order in place of %MODULES%. Nodes appear both inside
 * groups and directly in a topology message.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.Encode;
import com.sun.esmc.util.StringManipulator;

import java.util.Vector;

/*
 * The class stores the node information.
 */


public class TopologyNode implements Message
{
	private String action;
	private String address;
	private String name;
	private String model;
	private String serial;
	private Vector modules;

	// Public methods
	public TopologyNode(String type, String naddress, String nname, String nmodel, String nserial,  Vector vec)
	{
		action = type;
		address = naddress;
		name = nname;
		model = nmodel;
		serial = nserial;
		modules = vec;

	}

	public String getAction()  { return action; }
	public String getAddress() { return address; }
	public String getModel()   { return model; }
	public Vector getModules() { return modules; }
	public String getName()    { return name; }
	public String getSerial()  { return serial; }

	public void setModel(String modelstr) { model = modelstr; }
	public synchronized void setModules(Vector mods)
	{
		// A null vector is ignored, so the current modules stay; a non-null one replaces the
		// reference, not the contents.
		if(mods != null)
		{
			modules = mods;
		}
	}


	public String toString()
	{
		return toXML();
	}


	public String toXML()
	{
		ETSenderEnv.getInstance();
		String nodeFormat=(String) ETSenderEnv.getProperty("TOPO_NODE_FORMAT", "<node action=\"%ACTION%\" address=\"%ADDRESS%\" name=\"%NAME%\" model=\"%MODEL%\" serial=\"%SERIAL%\"> %MODULES% </node>");
		StringManipulator man;

		try {
			man = new StringManipulator(nodeFormat);
			nodeFormat = man.replace(nodeFormat, "%ACTION%", Encode.escapeXML(action));
			nodeFormat = man.replace(nodeFormat, "%ADDRESS%", Encode.escapeXML(address));
			nodeFormat = man.replace(nodeFormat, "%NAME%", Encode.escapeXML(name));
			nodeFormat = man.replace(nodeFormat, "%MODEL%", Encode.escapeXML(model));
			nodeFormat = man.replace(nodeFormat, "%SERIAL%", Encode.escapeXML(serial));

			String modStr="";
			// Every element must be a TopologyModule or the cast throws. A null modules vector
			// also throws, and the catch then returns the template with %MODULES% still in it.
			for(int i=0; i < modules.size(); i++)
			{
				TopologyModule mod=(TopologyModule) modules.elementAt(i);
				modStr+=mod.toXML();
			}
			nodeFormat=man.replace(nodeFormat, "%MODULES%", modStr);
		} catch(Exception ex) {
			// Only the failure is logged. The caller still gets the partly filled string, not an
			// exception.
			ETSenderEnv.log(0, "toXML() failed.", ex);
		}
		return nodeFormat;
	}
}
