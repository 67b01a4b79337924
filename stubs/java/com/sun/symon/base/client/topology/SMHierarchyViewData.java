// Stand-in for the management server's client API: one entry of a topology search. Its name is the
// entity's host name, or its description when it has none; views ("aview") are branches.
package com.sun.symon.base.client.topology;

public class SMHierarchyViewData {

    private String[] f;
    private SMFamilyCommands commands;

    SMHierarchyViewData(String[] fields, String navigateSpec) {
        f = fields;
        commands = new SMFamilyCommands(navigateSpec);
    }

    public String getObjectId() {
        return f[7];
    }

    public String getName() {
        return f[4].equals("") ? f[8] : f[4];
    }

    public boolean getIsBranch() {
        return f[1].equals("aview");
    }

    public String getTargetUrl() {
        return f[2];
    }

    public SMFamilyCommands getFamilyCommands() {
        return commands;
    }
}
