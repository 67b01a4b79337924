/*
 * Combines a provider, groups and top-level nodes into one topology XML document built from a
 * configurable template. toXML fills in the type, then the provider's XML, then the XML of every
 * group and then of every node, each joined in vector order. Unlike the part classes, it logs any
 * failure and rethrows it rather than returning a partial string.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.StringManipulator;

import java.util.Vector;

/*
 * topologyMessage object. It is the composition of all the other types, including
 * topologyGroup, topologyNode, topologyModule, and topologyProvider.
 */

public class TopologyMessage implements Message
{
	private String type;
	private TopologyProvider provider;
	private Vector groups;
	private Vector nodes;

	public TopologyMessage(String ptype, TopologyProvider prov, Vector g, Vector n)
	{
		type = ptype;
		provider = prov;
		groups = g;
		nodes = n;
	}


	public String toString()
	{
		return "theString";
	}


	// XML file realted methods.
	public String toXML() throws Exception
	{
		ETSenderEnv.getInstance();
		String topoFormat=(String) ETSenderEnv.getProperty("TOPOLOGY_MSG_FORMAT", "<topology type=\"%TYPE%\">%PROVIDER% %GROUPS% %NODES% </topology>");
		StringManipulator man;
		try{
			man = new StringManipulator(topoFormat);
			// The type goes in without escaping, unlike the fields of the part classes.
			topoFormat = man.replace(topoFormat, "%TYPE%", type);
			// A null provider, or a null groups or nodes vector, throws here or in the loops
			// below, and the catch rethrows it.
			String prov=provider.toXML();
			topoFormat = man.replace(topoFormat, "%PROVIDER%", prov);

			String grpStr="";
			for(int i=0; i < groups.size(); i++)
			{
				TopologyGroup grp=(TopologyGroup)groups.elementAt(i);
				grpStr += grp.toXML();
			}
			topoFormat=man.replace(topoFormat, "%GROUPS%", grpStr);

			String nodeStr="";
			for(int i=0; i < nodes.size(); i++)
			{
				TopologyNode node=(TopologyNode) nodes.elementAt(i);
				nodeStr += node.toXML();
			}
			topoFormat = man.replace(topoFormat, "%NODES%", nodeStr);
		}
		catch(Exception ex)
		{
			ETSenderEnv.log(0, "toXML() method  failed.", ex);
			throw ex;
		}
		return topoFormat;
	}

}
