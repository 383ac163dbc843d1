/*
 * Checked exception with an optional message; the message constructor is package-private, so only
 * util code can supply one.
 */
package com.example.coastredwoodtech.util;

public class MyException extends Exception {
    public MyException() {
        super();
    }

    MyException(String message) {
        super(message);
    }
}
