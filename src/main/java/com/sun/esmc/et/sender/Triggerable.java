/*
 * Declares one callback, trigger(), which TopologyFetcher implements by queuing a fetch.
 */
package com.sun.esmc.et.sender;

public interface Triggerable
{
	public void trigger();
}
