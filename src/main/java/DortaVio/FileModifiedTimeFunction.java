/*
 * SQL function FILEMODIFIEDTIME that takes a path or URI argument and returns the last-modified
 * time of that file as a timestamp value.
 */
package DortaVio;

import java.io.File;
import java.sql.Types;

public class FileModifiedTimeFunction extends AbstractFunction {
    public FileModifiedTimeFunction() {
        super("FILEMODIFIEDTIME", Types.TIMESTAMP, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        this.checkArguments(args);

        String rawUrl = Converter.toText(args[0], (String)null);
        if(StringUtils.isNullOrEmpty(rawUrl))
            throw ErrorFactory.create("Function", "The URI is invalid '{0}'.", new Object[]{""});

        String url = StringUtils.toLocalPath(rawUrl);
        File file;
        try {
            file = new File(url);
        } catch(Exception e) {
            throw ErrorFactory.create("Function", "The URI is invalid '{0}'.", new Object[]{url});
        }

        // Missing paths and directories raise the same invalid-URI error; only an existing regular
        // file yields a time.
        if(file == null || !file.exists() || !file.isFile()) {
            throw ErrorFactory.create("Function", "The URI is invalid '{0}'.", new Object[]{url});
        }

        // lastModified gives milliseconds since the epoch, which ClockProvider turns into the
        // returned value.
        return ClockProvider.fromMillis(file.lastModified(), false).toValue();
    }
}
