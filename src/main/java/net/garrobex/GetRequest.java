/*
 * Adds nothing to HttpRequest: the method and URL it gets are passed straight through.
 */
package net.garrobex;

public class GetRequest<T> extends HttpRequest<T> {
    public GetRequest(RequestFactory factory, String method, String url) {
        super(factory, method, url);
    }
}
