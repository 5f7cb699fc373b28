/*
 * Gives PaddedCipherBase a package-private subtype without adding any members.
 */
package DortaVio;

class PaddedBlockCipher extends PaddedCipherBase {

}
