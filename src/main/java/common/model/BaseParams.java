package common.model;

/**
 * Base of the request parameter beans; their instance fields are what a request sends.
 */
public class BaseParams implements java.io.Serializable {
}
