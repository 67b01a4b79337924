/*
 * Holds a named, typed group of topology nodes and renders it as XML by filling a configurable
 * template. toXML escapes the name and type, then puts each node's own XML, in vector order, in
 * place of %NODES%. toString returns the same text.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.Encode;
import com.sun.esmc.util.StringManipulator;

import java.util.Vector;

public class TopologyGroup implements Message
{
	private String name;
	private String type;
	private Vector nodes;


	// Public methods
	public TopologyGroup(String pname, String mtype, Vector nvec)
	{
		name = pname;
		type = mtype;
		nodes = nvec;
	}

	public String getName()  { return name; }
	public Vector getNodes()  { return nodes; }
	public String getType()  { return type; }

	/**
	 * Returns false for a null node without touching the vector; otherwise it reports whether
	 * Vector.remove found an equal element.
	 */
	public synchronized boolean removeNode(TopologyNode node)
	{
		boolean status = false;
		if(node != null)
		{
			status = nodes.remove(node);
		}
		return status;
	}



	public String toString()
	{
		return toXML();
	}


	public String toXML()
	{
		ETSenderEnv.getInstance();
		String grpFormat = (String) ETSenderEnv.getProperty("TOPO_GROUP_FORMAT", "<group name=\"%NAME%\" type=\"%TYPE%\"> %NODES% </group>");
		StringManipulator man1;

		try {
			man1 = new StringManipulator(grpFormat);
			grpFormat = man1.replace(grpFormat, "%NAME%", Encode.escapeXML(name));
			grpFormat = man1.replace(grpFormat, "%TYPE%", Encode.escapeXML(type));

			String nodesStr="";
			for( int i=0; i < nodes.size(); i++)
			{
				TopologyNode nd = (TopologyNode) nodes.elementAt(i);
				nodesStr += nd.toXML();
			}
			// The node XML goes in unescaped because each TopologyNode already escapes its own
			// fields.
			grpFormat = man1.replace(grpFormat, "%NODES%", nodesStr);
		}
		catch(Exception ex) {
			// Each replacement works on the previous result, so a failure partway returns the
			// template with later placeholders still in it.
			ETSenderEnv.log(0, "Exception occured :", ex);
		}
		return grpFormat;
	}
}
