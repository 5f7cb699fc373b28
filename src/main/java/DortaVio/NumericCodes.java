/*
 * Declares named int constants and no behavior. The values run from 143 to 291 with gaps, and two
 * pairs share a value: CODE_M and CODE_N are both 280, and CODE_Q and CODE_R are both 283. A
 * comparison against one name of a pair therefore also matches the other, and a switch cannot list
 * both names.
 */
package DortaVio;

/**
 * Numeric code constants
 */
public class NumericCodes
{
    public static final int CODE_A = 143;
    public static final int CODE_B = 144;
    public static final int CODE_C = 221;
    public static final int CODE_D = 222;
    public static final int CODE_E = 270;
    public static final int CODE_F = 271;
    public static final int CODE_G = 272;
    public static final int CODE_H = 273;
    public static final int CODE_I = 274;
    public static final int CODE_J = 275;
    public static final int CODE_K = 276;
    public static final int CODE_L = 279;
    public static final int CODE_M = 280;
    public static final int CODE_N = 280;
    public static final int CODE_O = 281;
    public static final int CODE_P = 282;
    public static final int CODE_Q = 283;
    public static final int CODE_R = 283;
    public static final int CODE_S = 284;
    public static final int CODE_T = 285;
    public static final int CODE_U = 286;
    public static final int CODE_V = 287;
    public static final int CODE_W = 288;
    public static final int CODE_X = 289;
    public static final int CODE_Y = 290;
    public static final int CODE_Z = 291;
}
