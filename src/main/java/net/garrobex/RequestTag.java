package net.garrobex;

/**
 * The log tag stored on each request, read back by the logging interceptors.
 */
public class RequestTag {
    /**
     * Prepended as is to every log line when tagging is on.
     */
    public final String value;

    public RequestTag(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
