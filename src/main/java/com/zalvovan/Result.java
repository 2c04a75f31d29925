package com.zalvovan;

/**
 * The outcome of an SDK call: a code and a message. Code 0 is success.
 */
public class Result {
    public static final int SUCCESS = 0;
    /** No answer from the server, or an answer that is not 2xx. */
    public static final int NETWORK_ERROR = -1;
    /** The server answered something that could not be read. */
    public static final int INVALID_RESPONSE = -2;
    /** The call names a channel that is not connected. */
    public static final int NOT_CONNECTED = -3;

    private final int code;
    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
