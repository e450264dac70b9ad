/*
 * Names the agent command set: four command strings sharing the "rt:" prefix, collected in
 * commandSet, plus configuration property keys and a default naming provider URL. The constructor
 * reports API version 0.0.1 to AgentAPIInfo, and LegacyRtCommandsClientImpl sends that version
 * with every command it issues.
 */
package com.pelrazo.hq.rt.agent;

import org.hyperic.hq.agent.AgentAPIInfo;

public final class RtCommandsAPI
    extends AgentAPIInfo {

    private static final byte MAJOR_VER  = 0,
                              MINOR_VER  = 0,
                              BUGFIX_VER = 1;

    //Default property
    private static final String PROP_PREFIX = "covalent.rt.";
    /**
     * Unlike PROP_SPOOLDIR, this key carries no PROP_PREFIX.
     */
    public static final String PROP_SCANCONFIG = "scanConfig";
    public static final String PROP_NAMING_PROVIDER =
        "covalent.namingProviderURL";
    public static final String DEFAULT_NAMING_PROVIDER = "jnp://127.0.0.1";
    /**
     * Resolves to "covalent.rt.rtSpoolDir".
     */
    public static final String PROP_SPOOLDIR = PROP_PREFIX + "rtSpoolDir";

    private static final String commandPrefix = "rt:";
    public static final String command_scheduleRt   = commandPrefix +
                                                      "scheduleRt";
    public static final String command_unscheduleRt = commandPrefix +
                                                      "unscheduleRt";
    public static final String command_reScheduleRt  = commandPrefix +
                                                       "reScheduleRt";
    public static final String command_isEnabled   = commandPrefix +
                                                     "isEnabled";

    /**
     * Groups all four command names declared above in one array.
     */
    public static final String[] commandSet = new String[] {
        command_scheduleRt,
        command_unscheduleRt,
        command_reScheduleRt,
        command_isEnabled
    };


    public RtCommandsAPI() {
        super(MAJOR_VER, MINOR_VER, BUGFIX_VER);
    }
}
