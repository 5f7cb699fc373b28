/*
 * Supplies SQL type names and feature flags for a SQLite-style dialect by overriding
 * DatabaseDialect, mostly with fixed strings. The name given to the constructor is returned as the
 * driver class name, and createInstance passes it on to each new copy. render formats a parsed
 * statement through an ExpressionFormatter chosen for "Sqlite" and set up with this dialect's type
 * info.
 */
package DortaVio;

import java.sql.SQLException;

class SqliteTypeNames extends DatabaseDialect
{
    /**
     * Driver class name given at construction and carried into each copy made by createInstance.
     */
    private String name;
    
    public SqliteTypeNames(final String name) {
        this.name = name;
    }
    
    @Override
    public String defaultDriverClassName() {
        return this.name;
    }
    
    @Override
    public String getIntegerType() {
        return "INTEGER";
    }
    
    @Override
    public String getBigIntType() {
        return "BIGINT";
    }
    
    @Override
    public String getDoubleType() {
        return "DOUBLE";
    }
    
    @Override
    public String getStringType() {
        return "VARCHAR";
    }
    
    @Override
    public String getDateTimeType() {
        return "TIMESTAMP";
    }
    
    @Override
    public String getBlobType() {
        return "BINARY";
    }
    
    @Override
    public String getIdentifierQuote() {
        return "DATE";
    }
    
    @Override
    public String getVarcharType() {
        return "VARCHAR(255)";
    }
    
    @Override
    public String getClobType() {
        return "VARCHAR";
    }
    
    @Override
    public String getNumberType(final boolean flag, final int length) {
        // Picks the narrowest integer type by length and ignores flag: length 2 gives SMALLINT, 3
        // or 4 give INTEGER, 5 or more give BIGINT, and zero or negative lengths also give
        // SMALLINT.
        return length <= 2 ? "SMALLINT" : length <= 4 ? "INTEGER" : "BIGINT";
    }
    
    @Override
    public String decimalType(final int precision, final int scale) {
        // Fills the placeholders in order, so precision 10 and scale 2 give "DECIMAL(10, 2)".
        return StringUtils.format("{0}({1}, {2})", new String[] { "DECIMAL", precision + "", scale + "" });
    }
    
    @Override
    public boolean supportsSchemas() {
        return true;
    }
    
    @Override
    public boolean supportsLimit() {
        return true;
    }
    
    @Override
    public boolean supportsOffset() {
        return true;
    }
    
    @Override
    public String quotePattern() {
        // The pattern puts an identifier between square brackets in place of %s.
        return "[%s]";
    }
    
    @Override
    public int mapType(final int type) {
        // Type codes pass through unchanged, just as convertValue returns values unchanged.
        return type;
    }
    
    @Override
    public Object convertValue(final Object value, final int type) throws SQLException {
        return value;
    }
    
    @Override
    public String render(final ParsedStatement parsedStatement) throws Exception {
        final ExpressionFormatter formatter = ExpressionFormatter.forDialect("Sqlite");
        // Identifier rules come from this dialect's type info and are set on the formatter before
        // the statement is formatted.
        formatter.setIdentifierRules(this.getTypeInfo());
        return formatter.format(parsedStatement.getStatement());
    }
    
    @Override
    protected DatabaseDialect createInstance() {
        return new SqliteTypeNames(this.name);
    }
    
    @Override
    protected int getMaxPrecision() {
        return 0;
    }
    
    @Override
    public String buildSql(final String first, final String second) throws Exception {
        return null;
    }
    
    @Override
    public DialectSupport getFormatter() {
        return null;
    }
}
