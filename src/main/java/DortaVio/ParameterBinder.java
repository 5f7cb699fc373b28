package DortaVio;

class ParameterBinder extends StoredProcedureStatement
{
  @Override
  protected TableName getProcedureName()
  {
    return this.LOG.getProcedureCall().getTableName();
  }

  @Override
  protected void checkProcedureExists()
    throws Exception
  {
    validateStatement();

    super.checkProcedureExists();
  }

  @Override
  protected void bindParameters()
    throws Exception
  {
     ColumnSet metadata = null;
     ColumnList2 bindings = new ColumnList2();

    for (Column position : this.LOG.getProcedureCall().getArguments()) {
       String columnName = null;
      columnName = position.getName();
      if (StringUtils.isNullOrEmpty(columnName))
        columnName = ((ColumnRef)position).getReferenceName();
      if (metadata == null) {
        metadata = getParameterMetadata();
      }
      ColumnDefinition sqlNode = null;
      if (!position.isParameterReference())
      {
        Range bindValue = position.getLiteral() == null ? null : position.getLiteral().toRange();
         Object value = bindValue == null || bindValue.getDataType() == DataType.NULL ? null : bindValue.getValue();

        if ((columnName != null) && (columnName.startsWith("@")))
          columnName = columnName.substring(1);
        sqlNode = new ColumnDefinition(columnName, value);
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

           ColumnDefinition parameter = ColumnCatalog.findParameter(this.bindings, resultName[0]);
          sqlNode = new ColumnDefinition(columnName, parameter.getValue(), parameter.getDataType(), parameter.getDirection());
        }
        else {
          throw ExceptionFactory.create("CommandException", "Unable to bind the parameter: {0}.", new Object[]{columnName});
        }
      }

      sqlNode.setDateTimeFormat(this.OPTION_1048576.getString(ConfigKey.SourceDatetimeStringFormat, (String) null));

      bindings.add(sqlNode);
    }

    this.bindings = bindings;
  }

  private boolean bindByName( Column position,  String[] columnName)
  {
     String boundColumn = position.getName();
    if (StringUtils.isNullOrEmpty(boundColumn)) {
      return false;
    }
    if (boundColumn.startsWith("@")) {
      boundColumn = boundColumn.substring(1);
    }
    ColumnDefinition parameter = ColumnCatalog.findParameter(this.bindings, boundColumn);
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
     boolean flag = true;
     String boundColumn = ((ColumnRef)position).getReferenceName();
    if (boundColumn.startsWith("@")) {
      boundColumn = boundColumn.substring(1);
    }
    if (ColumnCatalog.findParameter(this.bindings, boundColumn) == null) {
      int idx = -1;
     char tok;
      if ((boundColumn.length() > 0) && ((tok = boundColumn.charAt(0)) >= '1') && (tok <= '9')) {
        try { idx = Integer.parseInt(boundColumn); } catch (Exception localException) {
        }
        if ((idx != -1) && (idx - 1 < metadata.getColumnCount())) {
          boundColumn = metadata.getColumnName(idx - 1);
        }
      }
      if (ColumnCatalog.findParameter(this.bindings, boundColumn) == null) {
        flag = false;
      }
    }
    if (flag) {
      columnName[0] = boundColumn;
    }
    return flag;
  }
}
