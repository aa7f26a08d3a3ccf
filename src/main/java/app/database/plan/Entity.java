/*
 * Empty marker interface that declares no methods or constants.
 */
package app.database.plan;

public interface Entity {
}
