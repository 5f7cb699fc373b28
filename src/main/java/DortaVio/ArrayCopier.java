package DortaVio;

/**
 * Copies ranges between byte arrays.
 */
final class ArrayCopier {

    private ArrayCopier() {
    }

    static void copy(byte[] source, int sourcePos, byte[] target, int targetPos, int length) {
        System.arraycopy(source, sourcePos, target, targetPos, length);
    }
}
