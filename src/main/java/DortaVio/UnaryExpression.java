package DortaVio;

class UnaryExpression extends ExpressionNode
{

    private int                      m_op;

    private ExpressionNode m_operand;

    public UnaryExpression(int op, ExpressionNode operand, int resultType)
    {
        super(resultType);
        m_op      = op;
        m_operand = operand;
    }


    @Override
    protected Object evaluate(String[] records)
            throws EvaluationException
    {
        Object    operand      = m_operand.evaluate(records);
        double    d_operand    = 0;

        if (isNumeric(operand))
        {
            d_operand = toDouble(operand);
            switch (m_op)
            {
              case 11 :
                  return 0 - d_operand;
              case 12 :
                  return (d_operand > 0)
                      ? Integer.valueOf(0)
                      : Integer.valueOf(1);
              case 13 :
                  return Integer.valueOf(~(int)d_operand);
            }
        }
        else if (m_op == 12 && isStringType() && (operand != null)) { //not on a string
            if (StringUtils.equalsIgnoreCase(((String)operand), "true")) {
                return false;
            } else if (StringUtils.equalsIgnoreCase(((String)operand), "false")) {
                return true;
            }
        }

        return "#Error!";
    }

    /**
      *
      * @return  the arity
      */
    @Override
    public int getArity()
    {
        return m_operand.getArity();
    }
}
