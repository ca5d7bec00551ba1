/*
 * Static entry point that delegates to one shared RequestFactory, whose lazily created
 * ClientConfig backs every GET and POST request made here.
 */
package net.garrobex;

public class Http {
    public static RequestFactory factory = new RequestFactory();

    public static ClientConfig getConfig() {
        return factory.getConfig();
    }

    public static <T> GetRequest<T> get(String url) {
        return factory.newGet(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return factory.newPost(url);
    }
}
