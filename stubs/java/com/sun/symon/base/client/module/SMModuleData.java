// Stand-in for the management server's client API: one loaded module instance of an agent.
package com.sun.symon.base.client.module;

public class SMModuleData {

    private String module;
    private String instance;
    private String description;

    SMModuleData(String module, String instance, String description) {
        this.module = module;
        this.instance = instance;
        this.description = description;
    }

    public String getModule() {
        return module;
    }

    public String getModuleInstance() {
        return instance;
    }

    /**
     * Null when the data file gives none.
     */
    public String getModuleDescription() {
        return description;
    }
}
