package com.sun.esmc.agentdataacquisition;

/** A factory class which can construct new DataProcessor objects to
 * process specific data types.
 *
 */

public class DataProcessorFactory  {

    private static final String CLASS_PREFIX = "com.sun.esmc.agentdataacquisition.";
    private static final String CLASS_SUFFIX = "Processor";

    /** Default constructor
     *
     */
    public DataProcessorFactory() {
    }

    /**
	* The getDataProcessor() is the main factory method. This method takes
	* as a parameter a type of data, and will return the appropriate processor.
	* The assumption is that there is a DataProcessor subclass per type. if a
	* different mapping strategy is used, this method will have to be changed.
	* @param dataType The type of data for which a processor class is to be determined
	* and constructed.
	* @return A new instance of the DataProcessor which knows how to process the specific
	* data type.
	* @see DataProcessor
	*/
    public DataProcessor getDataProcessor(String dataType) 
	{

		try 
		{
			LocalLog.log(1, "Creating data processor for: " + dataType);
			// For dataType "Explorer" this loads
			// com.sun.esmc.agentdataacquisition.ExplorerProcessor. The class needs a public
			// no-argument constructor.
			Class dataProcessor = Class.forName( CLASS_PREFIX + dataType + CLASS_SUFFIX);
			return (DataProcessor) dataProcessor.newInstance();
		} 
		catch (Exception e) 
		{
			LocalLog.log(0, "Exception trying to get a processing class for data type: " + dataType, e);
		}

		// A missing class, a failed construction, or a class that is not a DataProcessor all end
		// here. Callers must check for null.
		return null;
    }

}// DataProcessorFactory
