package com.mivaria.operate.im.port.model.report;

/**
 * Report.enabled is read when ReportInstance is first loaded; changing it later does not reach the
 * instance.
 */
public class Report {
    /**
     * Whether the IM session's own reports are sent; off in this build.
     */
    public static boolean enabled = false;
}
