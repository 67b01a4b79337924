/*
 * Groups a topology node with its module-information vector and its parent's node data, plus two
 * flags that start false.
 */
package com.sun.esmc.et.sender;

import com.sun.symon.base.client.topology.SMTopologyEntityData;

import java.util.Vector;

class NodeModuleInfo {
	public SMTopologyEntityData node;
	public Vector moduleInfo;
	public SMTopologyEntityData parentData;
	public boolean isNull=false;
	public boolean isMerged=false;

	/**
	 * Stores the given references as they are, without copying the vector.
	 */
	public NodeModuleInfo(SMTopologyEntityData node,Vector moduleInfo,SMTopologyEntityData parentData) {
		this.node=node;
		this.moduleInfo=moduleInfo;
		this.parentData=parentData;
	}
}
