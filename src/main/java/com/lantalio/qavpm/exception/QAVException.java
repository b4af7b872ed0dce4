/*
 * An unchecked exception, so callers need not declare it, with the four usual constructor forms
 * for message and cause.
 */
package com.lantalio.qavpm.exception;

public class QAVException extends RuntimeException {

    private static final long serialVersionUID = -7430746911498186656L;

    public QAVException() {
    }

    public QAVException(String detailMessage) {
        super(detailMessage);
    }

    public QAVException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public QAVException(Throwable throwable) {
        super(throwable);
    }
}
