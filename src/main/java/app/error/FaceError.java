package app.error;

import java.io.Serializable;

/**
 * Why a face verification failed: the error domain, its code, the message shown to the user
 * (showMsg is the same text) and the detail for the developer.
 */
public class FaceError implements Serializable {
    /**
     * Public fields with default nulls. An error read before its setters run has every field null.
     */
    public String domain;
    public String code;
    public String message;
    public String detail;
    /**
     * description is kept apart from detail. Neither setter touches the other.
     */
    public String description;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Writes the same field as setMessage, so whichever of the two runs last wins.
     */
    public void setShowMsg(String showMsg) {
        this.message = showMsg;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
