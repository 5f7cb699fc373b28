/*
 * Rewrites SQL expressions before they reach the base rule. Function names with the "fn " prefix
 * are renamed; for example, UCASE becomes UPPER, and TIMESTAMPADD becomes DATEADD with its unit
 * argument remapped. Comparisons against functions that resolve to a date range are turned into
 * comparisons against the range bounds. When a setting allows, a TIMESTAMP CAST compared with
 * base-date literals is reduced to a comparison of time parts. rewriteFunction reads settings
 * without a null check, so setSettings must be called before it runs.
 */
package DortaVio;

import java.sql.Types;

public class ScalarFunctionRewriter extends ExpressionRule
{
  /**
   * This supplies the configuration flags and the context used to resolve date ranges. copyOf
   * hands the same reference to the copy.
   */
  protected DateRangeContext settings;
  
  public ScalarFunctionRewriter()
  {
  }

  public void setSettings(DateRangeContext dateRangeContext)
  {
    this.settings = dateRangeContext;
  }

  @Override
  protected Column rewriteFunction(Column col) throws Exception
  {
    // Rewriting happens only when AllowScalarFunctions is true (default true) and the column is a
    // function call; anything else goes to the base rewrite unchanged.
    if (this.settings.getBooleanProperty(ConfigKey.AllowScalarFunctions, true)
      && col instanceof ColumnSpec2
      && ((ColumnSpec2)col).isFunction())
    {
      String oriName = col.getName();
      String newName = "";
     
      // mapTimestampUnit may change this argument list in place, and the rebuilt function then
      // reuses the same list.
      ColumnList<AbstractSignatureNode> cols = ((ColumnSpec2) col).getArguments();

      // map functions with the "fn " prefix to their native names
      if (oriName.startsWith("fn "))
      {
        // For example, "fn UCASE" gives "UCASE" and then "UPPER". An unlisted name such as "fn
        // ABS" keeps "ABS", which is non-empty, so the function is still rebuilt without the
        // prefix.
        newName = oriName.substring("fn ".length(), oriName.length());
        if(StringUtils.equalsIgnoreCase("UCASE", newName))
        {
           newName = "UPPER";
        }
        else if(StringUtils.equalsIgnoreCase("LCASE", newName))
        {
          newName = "LOWER";
        }
        else if(StringUtils.equalsIgnoreCase("TIMESTAMPADD", newName))
        {
          newName = "DATEADD";
          mapTimestampUnit(cols);
        }
        else if(StringUtils.equalsIgnoreCase("TIMESTAMPDIFF", newName))
        {
          newName = "DATEDIFF";
          mapTimestampUnit(cols);
        }
      } 
      
      // newName stays empty when the name lacks the "fn " prefix, and the original column is kept.
      if(!StringUtils.isEmpty(newName))
      {
        // rebuild the function with the mapped name
        col = new ColumnSpec2(newName, col.getAlias(), cols, true, ((ColumnSpec2)col).isDistinct());
      } 
         
    }
      
    // The base rewrite runs in every case, on either the rebuilt column or the original one.
    return super.rewriteFunction(col);
  }
 
  @Override
  protected Expression rewriteCondition(Expression condition) throws Exception
  {
    if (condition instanceof BinaryPredicate)
    {
      // stripEpochCast returns a BinaryPredicate, so the cast in the next step still holds. Unlike
      // the date rewrite, this step needs settings to be non-null.
      if(this.settings != null && this.settings.isEnabled("EnablePowerBICriteriaModifier", false))
      {
        condition = stripEpochCast( (BinaryPredicate)condition);
      }
      
       // The result may be a new predicate, an AND of two predicates, or the unchanged input.
       condition = rewriteDateComparison( (BinaryPredicate)condition);
    }
    return super.rewriteCondition(condition);
  }

  /**
   * Rewrites a comparison against a function that resolves to a date range
   * into a comparison against the bounds of that range.
   * @param pred the source BinaryPredicate.
   * @return the rewritten expression, or the source BinaryPredicate if nothing was rewritten.
   */
  protected Expression rewriteDateComparison(BinaryPredicate pred) throws Exception
  {
    // useLeft and useRight mark which sides resolved to a date range; the matching literal then
    // replaces that side.
    Expression expr = null;
    ComparisonOperator op = pred.getOperator();
    AbstractSignatureNode left = pred.getLeft();
    AbstractSignatureNode right = pred.getRight();
    LiteralValue leftLiteral = null;
    LiteralValue rightLiteral = null;
    boolean useLeft = false;
    boolean useRight = false;

    // For "<", a range on the left is replaced by its end and a range on the right by its start.
    if(op == ComparisonOperator.SMALLER)
    {
      if(left instanceof ColumnSpec2)
      {
        DateRangeBase range = DateRangeResolver.resolve((ColumnSpec2)left, this.settings);
        if(range != null)
        {
          leftLiteral = range.getEnd();
          useLeft = true;
        }
      }
      
      if(right instanceof ColumnSpec2)
      {
        DateRangeBase range = DateRangeResolver.resolve((ColumnSpec2)right, this.settings);
        if(range != null)
        {
         rightLiteral = range.getStart();
          useRight = true;
        }
      }
      
      if (useLeft && !useRight)
      {
        // A range on the left turns "range < c" into "end <= c".
        expr = new BinaryPredicate(leftLiteral, ComparisonOperator.SMALLER_EQUAL, pred.getExtra(), right, pred.getExtra2());
      }
      else if (!useLeft && useRight)
      {
        // A range on the right turns "c < range" into "c < start", keeping the strict operator.
        expr = new BinaryPredicate(left, op, pred.getExtra(), rightLiteral, pred.getExtra2());
      } 
      else if (useLeft && useRight)
      {
        // When both sides are ranges, the result is "leftEnd <= rightStart".
        expr = new BinaryPredicate(leftLiteral, ComparisonOperator.SMALLER_EQUAL, pred.getExtra(), rightLiteral, pred.getExtra2());
      }
    }
    else if(op == ComparisonOperator.BIGGER)
    {
      if(left instanceof ColumnSpec2)
      {
        DateRangeBase range = DateRangeResolver.resolve((ColumnSpec2)left, this.settings);
        if(range != null)
        {
          leftLiteral = range.getStart();
          useLeft = true;
        }
      }
      
      if(right instanceof ColumnSpec2)
      {
        DateRangeBase range = DateRangeResolver.resolve((ColumnSpec2)right, this.settings);
        if(range != null)
        {
         rightLiteral = range.getEnd();
          useRight = true;
        }
      }
      
      if (useLeft && !useRight)
      {
        expr = new BinaryPredicate(leftLiteral, op, pred.getExtra(), right, pred.getExtra2());
      }
      else if (!useLeft && useRight)
      {
        // A range on the right turns "c > range" into "c >= end".
        expr = new BinaryPredicate(left, ComparisonOperator.BIGGER_EQUAL, pred.getExtra(), rightLiteral, pred.getExtra2());
      } 
      else if (useLeft && useRight)
      {
        // When both sides are ranges, the result is "leftStart >= rightEnd".
        expr = new BinaryPredicate(leftLiteral, ComparisonOperator.BIGGER_EQUAL, pred.getExtra(), rightLiteral, pred.getExtra2());
      }
    }
    else if (op == ComparisonOperator.EQUAL)
    {
      // equality becomes a half-open range check: start <= value < end
      if( left instanceof ColumnSpec2 )
      {
        DateRangeBase range = DateRangeResolver.resolve((ColumnSpec2)left, this.settings);
        if( range != null ) 
        {
          leftLiteral = range.getStart();
          rightLiteral = range.getEnd();
          useLeft = true;
        }
      }

      if( right instanceof ColumnSpec2 )
      {
        DateRangeBase range = DateRangeResolver.resolve((ColumnSpec2)right, this.settings);
        if( range != null )
        {
          leftLiteral = range.getStart();
          rightLiteral = range.getEnd();
          useRight = true;
        }
      }
      
      if (useLeft && !useRight)
      {
         // For a range [S, E) on the left, "range = c" becomes "c >= S AND c < E".
         BinaryPredicate expr1 = new BinaryPredicate(right, ComparisonOperator.BIGGER_EQUAL, pred.getExtra(), leftLiteral, pred.getExtra2());
         BinaryPredicate expr2 = new BinaryPredicate(right, ComparisonOperator.SMALLER, pred.getExtra(), rightLiteral, pred.getExtra2());
         expr = new LogicalExpr(expr1, LogicalOp.And, expr2);
      }
      else if (!useLeft && useRight)
      {
        // This is the mirror case: for a range on the right, "c = range" becomes "c >= S AND c <
        // E".
        BinaryPredicate expr1 = new BinaryPredicate(left, ComparisonOperator.BIGGER_EQUAL, pred.getExtra(), leftLiteral, pred.getExtra2());
        BinaryPredicate expr2 = new BinaryPredicate(left, ComparisonOperator.SMALLER, pred.getExtra(), rightLiteral, pred.getExtra2());
        expr = new LogicalExpr(expr1, LogicalOp.And, expr2);
      } 
      else if(useLeft && useRight)
      {
        // Comparing two date ranges for equality is rejected with an exception rather than
        // rewritten.
        throw new Exception(SqlErrors.format("Equals is not supported in date literals."));
      }

    }

    // The original predicate is returned when no side resolved to a range or the operator is not
    // <, > or =.
    return expr != null ? expr : pred;
  }

  /**
   * copyOf builds a new object of the source's runtime class through its no-argument constructor,
   * so subclasses need one. Only settings is carried over, and a null source gives null.
   */
  public static ScalarFunctionRewriter copyOf(ScalarFunctionRewriter source) throws Exception
  {
    if(source == null) return null;

    ScalarFunctionRewriter target = (ScalarFunctionRewriter)source.getClass().newInstance();
    target.setSettings(source.settings);
    
    return target;
  }

  // Strips the outer CAST from the left side when the right side holds literals
  // on the 1899-12-30 base date, comparing against their time parts instead.
  private static BinaryPredicate stripEpochCast(BinaryPredicate bpe) throws Exception
  {
    AbstractSignatureNode left = bpe.getLeft();
    AbstractSignatureNode right = bpe.getRight();
    
    if(left instanceof ColumnSpec2 &&
      StringUtils.equalsIgnoreCase("CAST", ((ColumnSpec2)left).getName()) &&
      (right instanceof LiteralValue || right instanceof ArrayLiteral))
    {
      ColumnSpec2 ce = (ColumnSpec2)left;

      // At least two arguments are needed: the value being cast and its target type.
      if(ce.getArguments().size() >= 2)
      {
        // check the type code of the cast target.
        int[] flags = FunctionUtil.getFlags(ce);

        // The first element returned by FunctionUtil.getFlags is compared with the java.sql.Types
        // code for TIMESTAMP.
        if(flags[0] == Types.TIMESTAMP)
        {
          // the expression being cast
          AbstractSignatureNode castBelow = ce.getArguments().get(0);
          AbstractSignatureNode newRightExpr = null;
                    
          if(right instanceof LiteralValue && ((LiteralValue)right).getValue().startsWith("1899-12-30 "))
          {
            // rebuild the literal as a cast of its time part to TIME.
            ColumnList<AbstractSignatureNode> args = new ColumnList<AbstractSignatureNode>();
            // substring(11) drops the 11-character date-and-space prefix. For example,
            // "<prefix>13:45:00" becomes CAST('13:45:00', 'TIME').
            args.add(new LiteralValue(DataType.STRING, ((LiteralValue)right).getValue().substring(11)));
            args.add(new LiteralValue(DataType.STRING, "TIME"));
            newRightExpr = new ColumnSpec2("CAST", args);
          }
          else if(right instanceof ArrayLiteral)
          {
            ArrayLiteral ale = (ArrayLiteral) right;
            AbstractSignatureNode[] values = new AbstractSignatureNode[ale.getValues().length];

            for(int i=0; i < ale.getValues().length; i++)
            {
              AbstractSignatureNode item = ale.getValues()[i];

              // If any array element is not a literal with the prefix, the whole rewrite is
              // abandoned and the original predicate is returned.
              if(!(item instanceof LiteralValue) ||
                !((LiteralValue)item).getValue().startsWith("1899-12-30 "))
              {
                return bpe;
              }

              ColumnList<AbstractSignatureNode> args = new ColumnList<AbstractSignatureNode>();
              args.add(new LiteralValue(DataType.STRING, ((LiteralValue)item).getValue().substring(11)));
              args.add(new LiteralValue(DataType.STRING, "TIME"));
              values[i] = new ColumnSpec2("CAST", args);
            }

            newRightExpr = new ArrayLiteral(values);
          }
          else
          {
            // otherwise, skip rewriting.
            return bpe;
          }
          
          // The cast's inner expression replaces the left side, and the operator and both extras
          // are kept.
          bpe = new BinaryPredicate(castBelow, bpe.getOperator(), bpe.getExtra(), newRightExpr, bpe.getExtra2());
        }
      }
    }
    
    return bpe;
  }

  private void mapTimestampUnit(ColumnList<AbstractSignatureNode> cols)
  {
    // Only a first argument that is a NamedNode is mapped. For example, SQL_TSI_HOUR becomes the
    // string literal "hour", and SQL_TSI_FRAC_SECOND becomes "millisecond".
    if(cols != null && cols.size() > 0 && cols.get(0) instanceof NamedNode)
    {
      String unit = ((NamedNode)cols.get(0)).getName();
      String newUnit = "";

      if (StringUtils.equalsIgnoreCase(unit, "SQL_TSI_FRAC_SECOND"))
      {
         newUnit = "millisecond";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_SECOND"))
      {
         newUnit = "second";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_MINUTE"))
      {
         newUnit = "minute";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_HOUR"))
      {
         newUnit = "hour";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_DAY"))
      {
         newUnit = "day";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_WEEK"))
      {
         newUnit = "week";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_MONTH"))
      {
         newUnit = "month";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_QUARTER"))
      {
         newUnit = "quarter";
      }
      else if(StringUtils.equalsIgnoreCase(unit, "SQL_TSI_YEAR"))
      {
         newUnit = "year";
      }

      // Unrecognized unit names leave newUnit empty, so the argument stays as it was.
      if(!StringUtils.isEmpty(newUnit))
      {
        // This changes the caller's list in place, and rewriteFunction passes that same list to
        // the rebuilt DATEADD or DATEDIFF call.
        cols.set(0, new LiteralValue(DataType.STRING, newUnit));
      }
    }
  }
}
