/*
 * Contract for sending a prepared message, given a caller's token. SmsMessageSender reports bad
 * input by throwing.
 */
package com.brimetia.mms.transaction;

public interface MessageSender {
    boolean sendMessage(long token) throws Exception;
}
