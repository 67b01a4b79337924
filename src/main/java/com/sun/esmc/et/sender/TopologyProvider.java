/*
 * Holds name, vendor, version and description strings and renders them as the provider element
 * that TopologyMessage puts at %PROVIDER%. toXML fills the TOPO_PROVIDER_FORMAT template, or the
 * built-in default, with each field XML-escaped. toString returns the same text.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.Encode;
import com.sun.esmc.util.StringManipulator;

public class TopologyProvider implements Message
{

	private String name;
	private String vendor;
	private String version;
	private String description;

	// Public methods

	public TopologyProvider(String pname, String vend, String ver, String desc)
	{
		name = pname;
		vendor=vend;
		version=ver;
		description=desc;

	}

	public String getDescription() { return description; }
	public String getName()        { return name; }
	public String getVendor()      { return vendor; }
	public String getVersion()     { return version; }


	public String toString()
	{
		return toXML();
	}

	public String toXML()
	{
		ETSenderEnv.getInstance();
		String format= (String) ETSenderEnv.getProperty("TOPO_PROVIDER_FORMAT", "<provider name=\"%NAME%\" vendor=\"%VENDOR%\" version=\"%VERSION%\" description=\"%DESCRIPTION%\"> </provider>");
		StringManipulator man1;

		try {
			man1 = new StringManipulator(format);
			format=man1.replace(format, "%NAME%", Encode.escapeXML(name));
			format=man1.replace(format, "%VENDOR%", Encode.escapeXML(vendor));
			format=man1.replace(format, "%VERSION%", Encode.escapeXML(version));
			format=man1.replace(format, "%DESCRIPTION%", Encode.escapeXML(description));

		} catch(Exception ex) {
			// The failure is logged and the partly filled template is returned, so TopologyMessage
			// gets it without an exception.
			ETSenderEnv.log(0, "toXML() failed.", ex);
		}
		return format;
	}

}
