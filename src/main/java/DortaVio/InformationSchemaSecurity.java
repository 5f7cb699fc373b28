/*
 * Permission provider for INFORMATION_SCHEMA that ignores grants, lists no users and answers every
 * check from fixed rules, whatever the name.
 */
package DortaVio;

final class InformationSchemaSecurity extends BaseDatabaseProvider
{
    private final int permissionMask = 24;
    
    public InformationSchemaSecurity() {
        super("INFORMATION_SCHEMA", "ProviderBase", "database=INFORMATION_SCHEMA");
    }
    
    public InformationSchemaSecurity(final String name) {
        super(name, "ProviderBase", "database=INFORMATION_SCHEMA");
    }
    
    @Override
    public boolean hasPermission(final String name, final int permissions) throws Exception {
        // Returns true when bit 8 or bit 16 is set, e.g. 12 & 24 = 8 passes while 4 fails; 0x18
        // equals permissionMask's 24.
        return (permissions & 0x18) > 0;
    }
    
    @Override
    public void grantPermission(final String name, final int permissions) throws Exception {
    }
    
    @Override
    public void grantPrivilege(final String name, final Privilege privilege) throws Exception {
    }
    
    @Override
    public boolean hasPrivilege(final String name, final Privilege privilege) throws Exception {
        // Only these four privileges pass; every other privilege is refused.
        return privilege == Privilege.Select_priv || privilege == Privilege.Show_db_priv || privilege == Privilege.Show_view_priv || privilege == Privilege.Execute_priv;
    }
    
    @Override
    public String[] getUserNames() {
        return new String[0];
    }
}
