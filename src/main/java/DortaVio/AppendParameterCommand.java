package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class AppendParameterCommand extends AbstractDatabaseCommand {

    private final StatementRegistry statements;

    public AppendParameterCommand(ConnectionContext ctx, ServerLogger logger,
        StatementRegistry statements) {
        super(ctx, logger);
        this.statements = statements;
    }

    @Override
    public CommandResult execute(BindPacket p) throws Exception {

        context.log(2, connection.getIdentity(),
            BindPacket.commandTag(p.getCommand()) + " " + p.getHandle());

        // Look up the cached, prepared statement by handle.  
        PreparedStatementEntry entry = statements.getHandle(p.getHandle());
        if (entry == null)
            throw new SqlException("Connection",
                Messages.format("No prepared SQL statement."));

        // Determine the index of the parameter for which data is being appended: the two bytes after the handle.
        byte[] data = p.getData();
        int parameterIndex = data.length < 2 ? -1 : (data[0] & 0xff) | ((data[1] & 0xff) << 8);

        if ((parameterIndex > -1) && (parameterIndex < entry.parameters.length)
            && data != null) {

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // Get the existing parameter data and append the new data to it.
                byte[] pd = (byte[]) entry.parameterData[parameterIndex];
                if (pd != null) bos.write(pd);
                bos.write(data, 2, data.length - 2);

                entry.parameterData[parameterIndex] = bos.toByteArray();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }

        return new EmptyResult();
    }
}
