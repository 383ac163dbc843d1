package com.example.coastredwoodtech.objectBean;

/**
 * A log entry of the device screen's message list.
 */
public class LogMessage {
}
