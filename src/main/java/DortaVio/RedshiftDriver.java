/*
 * A dialect bound to a fixed driver class name, which it registers on construction, reports by
 * name and reuses for new instances.
 */
package DortaVio;

class RedshiftDriver extends RedshiftDialect {
    public static final String DRIVER_CLASS_NAME = "cdata.jdbc.redshift.RedshiftDriver";

    public RedshiftDriver() {
        super.setDriverClassName(DRIVER_CLASS_NAME);
    }

    @Override
    public String getDriverName() {
        return DRIVER_CLASS_NAME;
    }

    @Override
    protected DatabaseDialect createDriver() {
        return new RedshiftDriver();
    }
}
