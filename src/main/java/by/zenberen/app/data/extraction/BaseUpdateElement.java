/*
 * Fieldless base class that the update and delete response classes here extend.
 */
package by.zenberen.app.data.extraction;

public class BaseUpdateElement {

}
