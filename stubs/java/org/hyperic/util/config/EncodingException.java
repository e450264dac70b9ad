/*
 * Stand-in for the utility library's EncodingException.
 */
package org.hyperic.util.config;

public class EncodingException extends Exception {
    public EncodingException(String msg) {
        super(msg);
    }
}
