/*
 * Cipher with 8-byte block sizes whose key is expanded once, at construction, into a 32-entry
 * schedule; each workBlock is then processed with that schedule.
 */
package DortaVio;

class DesBlockCipher extends AeadEncryptBase
{

    private int[] keySchedule = new int[32];

    DesBlockCipher(byte[] key, byte[] salt, int method, int macLength, int keySize)
    {
        super(salt, 8, 8, method, macLength, keySize);
        DesKeySchedule.expand(key, 0, keySchedule);
        initialized = true;
        verified = true;
    }

    @Override
    protected void applyKeySchedule() throws Exception
    {
        DesKeySchedule.processBlock(workBlock, keySchedule);
    }

}
