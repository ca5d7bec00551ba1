package common.model;

/**
 * The face server's reply envelope. Login and info replies carry data and message; upload
 * replies carry result and msg.
 */
public class BaseResponse<T> implements java.io.Serializable {
    /**
     * code is kept as text, so compare it as a string.
     */
    public String code;
    public String msg;
    public String message;
    public String csrfToken;
    public T data;
    public T result;
}
