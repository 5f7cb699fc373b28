/*
 * Lists a stored procedure's parameters as rows of metadata. The procedure is looked up by the
 * "ProcedureName" property, and the parameter names are parsed out of its definition text. Each
 * name produces one row of values set on the query context. An extra "partitionkey" row also
 * carries the procedure's two attribute values.
 */
package DortaVio;

import java.util.Vector;

/**
 * Lister class for procedure parameter meta data.
 */
public class ProcedureParameterLister extends SqlTranslator implements Command {
    /**
      * List parameter metadata for source of list of parameters.
      */
    @Override
    public void execute(QueryContext2 queryContext) throws SqlException {
        initialize(queryContext);
        ProcedureMetadata[] spdefs = null;

        try {
            // Any lookup failure is rethrown as a SqlException with code "500" and the original
            // message.
            spdefs = connection.listProcedures(null, null,
                    properties.getProperty("ProcedureName"));
        } catch (Exception e) {
            throw new SqlException("500", e.getMessage());
        }

        // Only the first returned procedure is used. An empty result raises the "does not exists"
        // error.
        if (spdefs.length > 0) {
            ProcedureMetadata spdef = spdefs[0];
            String responseProducers = spdef.getAttribute("OTHER:SPRID");
            String responseConsumers = spdef.getAttribute("OTHER:SPCOL");
            Vector params = lookupDatabaseRid(spdef.getDefinition());
            // The extra entry always yields a final row that carries the SPRID and SPCOL values.
            params.add("partitionkey");

            for (String fname : (Vector<String>)params) {
                // Empty names are skipped and produce no row.
                if (StringUtils.isEmpty(fname)) {
                    continue;
                }

                if (StringUtils.equalsIgnoreCase(fname,
                            "partitionkey")) {
                    queryContext.setValue("OTHER:SPRID", responseProducers);
                    queryContext.setValue("OTHER:SPCOL", responseConsumers);
                }

                queryContext.setValue("ProcedureName",
                    properties.getProperty("procedurename"));
                queryContext.setValue("BaseSchemaName", spdef.getSchema());
                queryContext.setValue("BaseCatalogName", connection.getCatalog());
                queryContext.setValue("ParameterName", fname);
                queryContext.addRow();
            }
        } else {
            throw ErrorFactory2.create("500",
                "Stored procedure does not exists.", new Object[0]);
        }
    }

    /**
     * Extracts the parameter names from the function definition.
     */
    private Vector<String> lookupDatabaseRid(String definition) {
        // Takes the text between the first '(' after "function" and the next ')', split on commas.
        // For example, "function f(a,b)" gives "a" and "b".
        int start = definition.indexOf('(', definition.indexOf("function")) + 1;

        return StringUtils.toVector(StringUtils.split(definition.substring(start,
                    definition.indexOf(')', start)), ","));
    }

    /**
      * No operations in this class.
      */
    @Override
    public String prepareQuery() {
        return null;
    }
}
