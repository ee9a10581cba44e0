package com.belverio.bl.ble.menggou.utils;

/**
 * Commands of the lock protocol, as hex strings (MGDataUtils parses the replies).
 */
public class CmdConstants {

    /** Token request: function 06, request 01, one payload byte 01, zero fill to 16 bytes. */
    public static final String CMD_GET_TOKEN = "06010101000000000000000000000000";
}
