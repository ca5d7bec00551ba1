package net.garrobex;

import c.s.b.a.m;

/**
 * Marker type so a logger can be passed where the client library's m is expected.
 */
public interface HttpLogger extends m {
}
