/*
 * Holds the integer command codes carried in the cmd field of the WebSocket JSON messages, the
 * heartbeat interval and the server base URLs. EmptyClient compares incoming cmd values against
 * these codes and stamps outgoing messages with them. HeartbeatService uses SEND_HEARTBEAT_TIME as
 * an alarm offset.
 */
package com.example.coastredwoodtech.util;

public class CmdContent {

	public static final int NMT_MOIST = 1;
	public static final int NMT_EC = 2;
	public static final int PLANT_LONG_TOUCH = 5;
	public static final int PLANT_DOUBLE_TOUCH = 6;
	public static final int PLANT_SELECT = 7;
	public static final int UPGRADE_ONE_PLANT_PROGRAM = 8;
	public static final int NMT_WATERBOX_EC = 9;
	public static final int WATER_LIST = 29;
	public static final int EMERGENCY_STOP_WATERING = 30;
	public static final int SET_SYSTEM_SETTINGS = 40;
	public static final int GET_SYSTEM_SETTING = 41;
	public static final int UPDATE_PLANT_STATE = 21;
	public static final int NMT_UPDATE_SOFTWARE = 103;
	public static final int NMT_RESTART_PROGRAM = 104;
	public static final int NMT_REBOOT = 105;


	/**
	 * Milliseconds: 10*1000 is 10 seconds, added to SystemClock.elapsedRealtime() and passed to
	 * Thread.sleep, both of which work in milliseconds.
	 */
	public static final int SEND_HEARTBEAT_TIME = 10*1000;

	public static final int PI_STATUS_MESSAGE = 200;
	public static final int PLANT_ONLINE_STATE = 201;

	public static final int ALTER_DEVICE_NAME = 301;

	public static final int PI_LOG_MESSAGE = 10000;

	/**
	 * Package-private, so only util code such as EmptyClient's login can use it.
	 */
	static final int NMT_LOGIN = 20000;

	static final int HEARTBEAT_CMD = 102;
	public static final int HEARTBEAT_DELAY_MAX = 50 * 1000;

	public static final int NMT_RETURN = 12000;

    /**
     * The system property, if set, replaces the default when the class loads; EmptyClient appends
     * /cws to this WebSocket base.
     */
    static final String WS_SERVER_URL = System.getProperty("coastredwoodtech.ws", "ws://203.0.113.1:9001");
    public static final String HTTP_SERVER_URL = System.getProperty("coastredwoodtech.http", "http://203.0.113.1:9001");
}
