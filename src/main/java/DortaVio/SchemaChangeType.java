/*
 * Eight kinds of table schema change; declaration order fixes each ordinal.
 */
package DortaVio;

public enum SchemaChangeType {
    ADD_COLUMN,
    ALTER_COLUMN,
    DROP_COLUMN,
    RENAME_COLUMN,
    RENAME_TABLE,
    ADD_FOREIGN_KEY,
    DROP_CONSTRAINT,
    ADD_CONSTRAINT
}
