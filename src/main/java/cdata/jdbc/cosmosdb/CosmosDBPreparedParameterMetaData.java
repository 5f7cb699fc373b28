/*
 * Describes prepared-statement parameters by passing the parameter column definitions and a
 * ColumnLocator to PreparedParameterMetadataBase. The class adds only this constructor.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.ColumnDefinition;
import DortaVio.ColumnLocator;
import DortaVio.PreparedParameterMetadataBase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

public class CosmosDBPreparedParameterMetaData extends PreparedParameterMetadataBase implements ParameterMetaData {
  public CosmosDBPreparedParameterMetaData(List<ColumnDefinition> params, ColumnLocator locator) throws SQLException {
    super(params, locator);
  }

  // All methods are implemented in PreparedParameterMetadataBase.
}
