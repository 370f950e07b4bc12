package com.m.channel.common;

/**
 * Constants for the channel entries kept in the EOCD comment.
 */
public class ChannelConstant {
    /**
     * Ends the id-value entries that BlockWriter writes into the EOCD comment.
     */
    public static final byte[] V1_MAGIC = {'m', 'c', 'h', 'a', 'n', 'n', 'e', 'l', '_', 'v', '1'};
}
