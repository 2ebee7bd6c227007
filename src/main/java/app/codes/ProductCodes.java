/*
 * Holds three fixed groups of integer codes as public static arrays; the groups share no value and
 * together cover eighteen consecutive integers, ten primary, six secondary and two tertiary.
 */
package app.codes;

public abstract class ProductCodes {
    public static final int[] primaryCodes = new int[]{
            2113994757,
            2113994758,
            2113994759,
            2113994760,
            2113994763,
            2113994764,
            2113994765,
            2113994766,
            2113994767,
            2113994768,
    };
    public static final int[] secondaryCodes = new int[]{
            2113994752,
            2113994753,
            2113994754,
            2113994755,
            2113994761,
            2113994762,
    };
    public static final int[] tertiaryCodes = new int[]{
            2113994756,
            2113994769,
    };
}
