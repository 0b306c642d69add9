/*
 * Holds the content-provider authority string for the address provider.
 */
package by.zenberen.app.data.db;

public interface ProviderAddress {
    String
            AUTHORITY = "by.zenberen.app.data.db.address.release";
}
