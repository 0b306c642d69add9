/*
 * Supplies the authority from which TransportContentProvider builds its content URIs.
 */
package by.zenberen.app.data.db;

public interface ProviderTransport {

    String
            AUTHORITY = "by.zenberen.app.data.db.transport.release";
}
