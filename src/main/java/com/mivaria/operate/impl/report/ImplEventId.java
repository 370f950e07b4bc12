package com.mivaria.operate.impl.report;

public class ImplEventId {

    /**
     * One value for the whole process; while it is null, reports carry no trigger.
     */
    public static class EventAttribute {
        /**
         * What started the current speed-up, sent with the game tool's reports.
         */
        public static String trigger;
    }
}
