package DortaVio;

class VarcharValue extends ValueBase {

    public VarcharValue() {
        this.OPTION_65536 = java.sql.Types.VARCHAR;
    }

    @Override
    public void writeTo(FieldWriter writer) throws CipherStateException {
        writer.write(OPTION_1048576, this.OPTION_65536);
    }
}
