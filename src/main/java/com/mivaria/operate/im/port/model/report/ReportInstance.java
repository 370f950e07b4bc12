package com.mivaria.operate.im.port.model.report;

public class ReportInstance {
    private static final ReportInstance instance = new ReportInstance();
    /**
     * Copied from Report.enabled when the singleton is made; only stop() changes it afterwards.
     */
    private volatile boolean running = Report.enabled;

    public static ReportInstance getInstance() {
        return instance;
    }

    public void stop() {
        running = false;
    }
}
