/*
 * Stored-procedure statement that rebuilds its parameter list from the columns of the procedure
 * call. A literal argument becomes a named Param carrying the literal's value. A parameter
 * reference is matched to an existing parameter by name or by 1-based position in the procedure
 * metadata, and its type, direction and value are copied. checkProcedureExists runs validate
 * before the base check.
 */
package DortaVio;

class ParameterBinder extends StoredProcedureStatement
{
  ParameterBinder()
  {
  }

  /** A binder for a statement that the remoting daemon runs on the given connection (or none). */
  ParameterBinder(Connection2 connection)
  {
    this.connection = connection;
  }

  /** Readies the statement to run: its columns qualified with a table alias are bound to that table. */
  void bind(JoinVisitable statement, JoinContext context)
  {
    new ParsedStatement(statement).normalizeWith(Rules.of(new String[] { "ResolveTableAlias" }), context);
  }

  @Override
  protected TableRef2 getProcedureName()
  {
    return this.parsedStatement.getProcedureCall().getTableRef();
  }

  @Override
  protected void checkProcedureExists()
    throws Exception
  {
    validate();

    super.checkProcedureExists();
  }

  @Override
  protected void bindParameters()
    throws Exception
  {
     // Metadata is fetched once, on the first column, and reused for the rest.
     ColumnSet metadata = null;
     ColumnList2 bindings = new ColumnList2();

    for (Column position : this.parsedStatement.getProcedureCall().getColumns()) {
       String columnName = null;
      columnName = position.getName();
      // A column without a name must be a ColumnRef; its reference name is used instead.
      if (StringUtils.isNullOrEmpty(columnName))
        columnName = ((ColumnRef)position).getReferenceName();
      if (metadata == null) {
        metadata = getMetadata();
      }
      Param sqlNode = null;
      if (!position.isParameter())
      {
        Range bindValue = position.getLiteral() == null ? null : position.getLiteral().getRange();
         // A missing literal and a NULL-typed literal both bind as a null value.
         Object value = bindValue == null || bindValue.getDataType() == DataType.NULL ? null : bindValue.getValue();

        // A leading '@' is dropped, so "@id" binds as "id".
        if ((columnName != null) && (columnName.startsWith("@")))
          columnName = columnName.substring(1);
        sqlNode = new Param(columnName, value);
      }
      else
      {
        String[] resultName = new String[1];

        // a referenced parameter is looked up by name first, then by its 1-based position
        if ((bindByName(position, resultName)) || (bindByPosition(position, metadata, resultName)))
        {
          if (StringUtils.isNullOrEmpty(resultName[0])) {
            throw ExceptionFactory.create("CommandException", "Unable to bind the parameter: {0}.", new Object[]{columnName});
          }

           // The lookup uses the old parameter list, which stays in place until the loop ends.
           Param parameter = ColumnCatalog.findParameter(this.parameters, resultName[0]);
          sqlNode = new Param(columnName, parameter.getType(), parameter.getDirection(), parameter.getValue());
        }
        else {
          throw ExceptionFactory.create("CommandException", "Unable to bind the parameter: {0}.", new Object[]{columnName});
        }
      }

      // Every Param gets the connection's SourceDatetimeStringFormat option, or null when it is
      // not set.
      sqlNode.setFormat(this.connection.getOptionStringOrDefault(ConnectionProperty.SourceDatetimeStringFormat, (String) null));

      bindings.add(sqlNode);
    }

    // The old list is replaced whole, and the new one follows the order of the call's columns.
    this.parameters = bindings;
  }

  /**
   * Fills columnName[0] with the name without its '@' and returns true only when a parameter of
   * that name exists.
   */
  private boolean bindByName( Column position,  String[] columnName)
  {
     String boundColumn = position.getName();
    if (StringUtils.isNullOrEmpty(boundColumn)) {
      return false;
    }
    if (boundColumn.startsWith("@")) {
      boundColumn = boundColumn.substring(1);
    }
    Param parameter = ColumnCatalog.findParameter(this.parameters, boundColumn);
    if (parameter == null) {
      return false;
    }
    columnName[0] = boundColumn;

    return parameter != null;
  }

  private boolean bindByPosition( Column position,
                                 ColumnSet metadata,
                                  String[] columnName) throws SqlException
  {
     // Example: "@2" with no parameter named "2" gives index 2, and metadata.getColumnName(1)
     // becomes the name to look up.
     boolean flag = true;
     String boundColumn = ((ColumnRef)position).getReferenceName();
    if (boundColumn.startsWith("@")) {
      boundColumn = boundColumn.substring(1);
    }
    if (ColumnCatalog.findParameter(this.parameters, boundColumn) == null) {
      int idx = -1;
     char tok;
      // The first character must be 1 to 9, so index 0 never occurs. A partly numeric text such as
      // "2x" fails to parse and keeps -1.
      if ((boundColumn.length() > 0) && ((tok = boundColumn.charAt(0)) >= '1') && (tok <= '9')) {
        try { idx = Integer.parseInt(boundColumn); } catch (Exception localException) {
        }
        // Out-of-range numbers keep their text: with 3 metadata columns, "4" gives 3 < 3, which is
        // false, so the name stays "4".
        if ((idx != -1) && (idx - 1 < metadata.getColumnCount())) {
          boundColumn = metadata.getColumnName(idx - 1);
        }
      }
      if (ColumnCatalog.findParameter(this.parameters, boundColumn) == null) {
        flag = false;
      }
    }
    if (flag) {
      columnName[0] = boundColumn;
    }
    return flag;
  }
}
