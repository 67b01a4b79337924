/*
 * Holds six descriptive strings for one module and renders them as an XML element. TopologyNode
 * calls toXML for each module in its vector. toXML takes the TOPO_MODULE_FORMAT template, or the
 * built-in default, and replaces each placeholder with the XML-escaped field. toString returns the
 * same text.
 */
package com.sun.esmc.et.sender;

import com.sun.esmc.util.Encode;
import com.sun.esmc.util.StringManipulator;

public class TopologyModule implements Message
{
	private String name;
	private String vendor;
	private String model;
	private String serial;
	private String version;
	private String description;


	// Public methods

	public TopologyModule(String pname, String mvendor, String mmodel, String mserial, String mversion, String mdescription)
	{
		name = pname;
		vendor = mvendor;
		model = mmodel;
		serial = mserial;
		version = mversion;
		description = mdescription;
	}

	public String getDescription()  { return description; }
	public String getModel()   { return model; }
	public String getName()    { return name; }
	public String getSerial()  { return serial; }
	public String getVendor()  { return vendor; }
	public String getVersion() { return version; }


	public String toString()
	{
		return toXML();
	}


	public String toXML()
	{
		// The return value is discarded; only the static getProperty below supplies the template.
		ETSenderEnv.getInstance();
		String modFormat =(String) ETSenderEnv.getProperty("TOPO_MODULE_FORMAT", "<module name=\"%NAME%\" vendor=\"%VENDOR%\" model=\"%MODEL%\"  serial=\"%SERIAL%\" version=\"%VERSION%\" description=\"%DESCRIPTION%\"> </module>");
		StringManipulator man;

		try{
			man = new StringManipulator(modFormat);
			// Each replacement works on the result of the previous one, so a failure partway
			// leaves the later placeholders in the returned string.
			modFormat = man.replace(modFormat, "%NAME%", Encode.escapeXML(name));
			modFormat = man.replace(modFormat, "%VENDOR%", Encode.escapeXML(vendor));
			modFormat = man.replace(modFormat, "%MODEL%", Encode.escapeXML(model));
			modFormat = man.replace(modFormat, "%SERIAL%", Encode.escapeXML(serial));
			modFormat = man.replace(modFormat, "%VERSION%", Encode.escapeXML(version));
			modFormat = man.replace(modFormat, "%DESCRIPTION%", Encode.escapeXML(description));

		}
		catch(Exception ex)
		{
			// The failure is logged together with every field value and the partly filled
			// template, and that partial text is then returned instead of an exception.
			ETSenderEnv.log(0, "toXML() failed.", ex);
			ETSenderEnv.log(0, new StringBuffer().append("module field values are : name :").append(name).append(" vendor :").append(vendor).append(" model :").append(model).append(" serial :").append(serial).append(" version :").append(version).append(" description :").append(description).toString());
			ETSenderEnv.log(0, new StringBuffer().append("returning format is :").append(modFormat).toString());
		}
		return modFormat;
	}
}
