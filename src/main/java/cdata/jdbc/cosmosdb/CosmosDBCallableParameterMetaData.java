/*
 * Wraps a ColumnSet that describes callable-statement parameters; the constructor passes it
 * straight to ParameterMetadataBase and adds no behaviour of its own.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.ColumnSet;
import DortaVio.ParameterMetadataBase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class CosmosDBCallableParameterMetaData extends ParameterMetadataBase implements ParameterMetaData {
  public CosmosDBCallableParameterMetaData(ColumnSet columnSet) throws SQLException {
    super(columnSet);
  }

  // All methods are implemented in ParameterMetadataBase.
}
