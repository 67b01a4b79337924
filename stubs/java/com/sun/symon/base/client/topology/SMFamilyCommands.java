// Stand-in for the management server's client API: the commands of an entity's family, here only
// its navigate spec ("navspec" line of the data file, null if none).
package com.sun.symon.base.client.topology;

public class SMFamilyCommands {

    private String navigateSpec;

    SMFamilyCommands(String navigateSpec) {
        this.navigateSpec = navigateSpec;
    }

    public String getNavigateSpec() {
        return navigateSpec;
    }
}
