package DortaVio;

import java.io.IOException;

/**
 * A value that writes itself to a binary writer.
 */
interface ValueNode {

    void writeTo(BinaryWriter writer) throws IOException, ArchiveException;
}
