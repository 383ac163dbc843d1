/*
 * Converts between strings and ByteBuffers in UTF-8, the encoding EmptyClient uses for every
 * binary WebSocket frame it sends and parses.
 */
package com.example.coastredwoodtech.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class MessageTurnTool {

    /**
     * 将String转换成ByteBuffer
     */
    public static ByteBuffer convertStringToByte(String message) {
        return ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 将ByteBuffer转换成String
     */
    public static String convertByteToString(ByteBuffer byteBuffer) {
        // Decoding reads from the buffer's position to its limit and leaves the buffer fully
        // consumed.
        return Charset.forName("utf-8").decode(byteBuffer).toString();
    }
}
