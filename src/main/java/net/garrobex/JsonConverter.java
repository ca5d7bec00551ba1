package net.garrobex;

/**
 * Each instance holds its own parser, created when the instance is built.
 */
public class JsonConverter implements Converter {
    public c.s.b.g.a_2 parser;

    {
        parser = new c.s.b.g.a_2();
    }

    @Override
    public <T> T fromJson(String json, Class<T> type) throws c.s.b.g.b_2 {
        return parser.b(json, type);
    }

    @Override
    public <T> String toJson(T t) {
        return parser.t(t);
    }


}
