/*
 * Request type that only passes its factory, method and URL to HttpRequest.
 */
package net.garrobex;

public class PostRequest<T> extends HttpRequest<T> {
    public PostRequest(RequestFactory factory, String method, String url) {
        super(factory, method, url);
    }
}
