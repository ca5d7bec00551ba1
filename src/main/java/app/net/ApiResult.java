package app.net;

/**
 * The server's answer envelope: {"success": true, "message": "...", "data": {...}}.
 */
public class ApiResult<T> {
    /**
     * Java defaults apply: false and null until an answer fills them.
     */
    public boolean success;
    public String message;
    public T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
