/*
 * Declares only static final int constants and no methods, so nothing here runs beyond class
 * initialization and there is no mutable state to share. The first block assigns decimal literals
 * whose field names spell the same value in hexadecimal; for example, 2131361949 is 0x7F0A009D.
 * The second block gives readable names to values read from same-named fields under R.id, listed
 * in case-sensitive character order. Callers read either block through the class name, and neither
 * block refers to the other.
 */
package app.res2;

import com.elsadex.instaxminiLink.R;

/**
 * Being abstract with no declared constructor, the class cannot be created with new but can still
 * be subclassed, and a subclass inherits every constant. The fields are static, so reading them
 * never needs an instance.
 */
public abstract class ResourceIds {
    /**
     * Worked check of the naming: 0x7F0A0000 is 2131361792 in decimal and 0x9D is 157, so
     * 2131361792 + 157 = 2131361949, which matches the name. Anyone adding or editing an entry in
     * this block must keep the name and the literal in that agreement, because nothing in the code
     * checks it.
     */
    public static final int ID_7F0A009D = 2131361949;
    /**
     * Declaration order is not numeric order. The entries run in interleaved ascending runs: here
     * 0x9D, 0xEF, 0x13B and so on up to 0x5E0 a few lines down, then the sequence restarts lower
     * at 0xA0. Code that needs these values sorted must sort them itself.
     */
    public static final int ID_7F0A00EF = 2131362031;
    public static final int ID_7F0A013B = 2131362107;
    public static final int ID_7F0A01BB = 2131362235;
    public static final int ID_7F0A0287 = 2131362439;
    public static final int ID_7F0A0396 = 2131362710;
    public static final int ID_7F0A043C = 2131362876;
    public static final int ID_7F0A0507 = 2131363079;
    /**
     * At 2131363296 (0x7F0A0000 plus 0x5E0, which is 1504) this is the largest literal in the
     * block. It is still below Integer.MAX_VALUE of 2147483647, so it stays a positive int.
     */
    public static final int ID_7F0A05E0 = 2131363296;
    /**
     * A new run starts here at 0xA0, just above the first entry's 0x9D, so neighbouring lines do
     * not hold neighbouring values. The decimal gap 2131361952 − 2131361949 = 3 matches 0xA0 −
     * 0x9D.
     */
    public static final int ID_7F0A00A0 = 2131361952;
    public static final int ID_7F0A00F0 = 2131362032;
    public static final int ID_7F0A013C = 2131362108;
    public static final int ID_7F0A01BC = 2131362236;
    public static final int ID_7F0A0294 = 2131362452;
    public static final int ID_7F0A03AC = 2131362732;
    public static final int ID_7F0A043E = 2131362878;
    public static final int ID_7F0A050A = 2131363082;
    public static final int ID_7F0A00A4 = 2131361956;
    public static final int ID_7F0A00F1 = 2131362033;
    public static final int ID_7F0A0140 = 2131362112;
    public static final int ID_7F0A01C9 = 2131362249;
    public static final int ID_7F0A0295 = 2131362453;
    public static final int ID_7F0A03AD = 2131362733;
    public static final int ID_7F0A0440 = 2131362880;
    public static final int ID_7F0A0513 = 2131363091;
    public static final int ID_7F0A00AA = 2131361962;
    public static final int ID_7F0A00F2 = 2131362034;
    public static final int ID_7F0A0141 = 2131362113;
    public static final int ID_7F0A01CC = 2131362252;
    public static final int ID_7F0A0296 = 2131362454;
    public static final int ID_7F0A03AE = 2131362734;
    public static final int ID_7F0A0441 = 2131362881;
    public static final int ID_7F0A0514 = 2131363092;
    /**
     * To find the constant for a decimal value, subtract 2131361792 and read the remainder in hex.
     * For example, 2131361968 − 2131361792 = 176 = 0xB0, which gives the name ID_7F0A00B0 on this
     * line.
     */
    public static final int ID_7F0A00B0 = 2131361968;
    public static final int ID_7F0A00F3 = 2131362035;
    public static final int ID_7F0A0145 = 2131362117;
    public static final int ID_7F0A01CF = 2131362255;
    public static final int ID_7F0A0297 = 2131362455;
    public static final int ID_7F0A03B4 = 2131362740;
    public static final int ID_7F0A0445 = 2131362885;
    public static final int ID_7F0A0517 = 2131363095;
    /**
     * Each field here is static final int with a literal initializer, so Java treats it as a
     * compile-time constant. It can serve as a switch case label, and its value is copied into the
     * classes that use it when they compile. An edited literal therefore takes effect in those
     * classes only after they are recompiled.
     */
    public static final int ID_7F0A00B1 = 2131361969;
    public static final int ID_7F0A00F4 = 2131362036;
    public static final int ID_7F0A0148 = 2131362120;
    public static final int ID_7F0A01D0 = 2131362256;
    public static final int ID_7F0A029B = 2131362459;
    public static final int ID_7F0A03B5 = 2131362741;
    public static final int ID_7F0A0447 = 2131362887;
    public static final int ID_7F0A0518 = 2131363096;
    public static final int ID_7F0A00B2 = 2131361970;
    public static final int ID_7F0A00F5 = 2131362037;
    public static final int ID_7F0A0149 = 2131362121;
    public static final int ID_7F0A01D2 = 2131362258;
    public static final int ID_7F0A029C = 2131362460;
    public static final int ID_7F0A03C2 = 2131362754;
    public static final int ID_7F0A0449 = 2131362889;
    public static final int ID_7F0A052A = 2131363114;
    public static final int ID_7F0A00B3 = 2131361971;
    public static final int ID_7F0A00F6 = 2131362038;
    public static final int ID_7F0A014A = 2131362122;
    public static final int ID_7F0A01E6 = 2131362278;
    public static final int ID_7F0A029D = 2131362461;
    public static final int ID_7F0A03C3 = 2131362755;
    public static final int ID_7F0A044A = 2131362890;
    public static final int ID_7F0A052C = 2131363116;
    public static final int ID_7F0A00B4 = 2131361972;
    public static final int ID_7F0A00F7 = 2131362039;
    public static final int ID_7F0A014B = 2131362123;
    public static final int ID_7F0A01F4 = 2131362292;
    public static final int ID_7F0A02A4 = 2131362468;
    public static final int ID_7F0A03C4 = 2131362756;
    public static final int ID_7F0A044B = 2131362891;
    public static final int ID_7F0A052F = 2131363119;
    public static final int ID_7F0A00B5 = 2131361973;
    public static final int ID_7F0A00F8 = 2131362040;
    public static final int ID_7F0A014D = 2131362125;
    public static final int ID_7F0A01F6 = 2131362294;
    public static final int ID_7F0A02A6 = 2131362470;
    public static final int ID_7F0A03C5 = 2131362757;
    public static final int ID_7F0A044D = 2131362893;
    public static final int ID_7F0A0545 = 2131363141;
    public static final int ID_7F0A00B6 = 2131361974;
    public static final int ID_7F0A00FC = 2131362044;
    public static final int ID_7F0A014E = 2131362126;
    public static final int ID_7F0A01FA = 2131362298;
    public static final int ID_7F0A02A7 = 2131362471;
    public static final int ID_7F0A03C6 = 2131362758;
    public static final int ID_7F0A0450 = 2131362896;
    public static final int ID_7F0A0546 = 2131363142;
    public static final int ID_7F0A00B7 = 2131361975;
    public static final int ID_7F0A00FE = 2131362046;

    /**
     * Declarations after the blank line continue the same interleaved pattern. 0x150 here is 336,
     * so 2131361792 + 336 = 2131362128.
     */
    public static final int ID_7F0A0150 = 2131362128;
    public static final int ID_7F0A01FB = 2131362299;
    public static final int ID_7F0A02AC = 2131362476;
    public static final int ID_7F0A03C7 = 2131362759;
    public static final int ID_7F0A0452 = 2131362898;
    public static final int ID_7F0A0548 = 2131363144;
    public static final int ID_7F0A00B8 = 2131361976;
    public static final int ID_7F0A00FF = 2131362047;
    public static final int ID_7F0A0152 = 2131362130;
    public static final int ID_7F0A01FC = 2131362300;
    public static final int ID_7F0A02B1 = 2131362481;
    public static final int ID_7F0A03C8 = 2131362760;
    public static final int ID_7F0A0453 = 2131362899;
    public static final int ID_7F0A0554 = 2131363156;
    public static final int ID_7F0A00BA = 2131361978;
    public static final int ID_7F0A0100 = 2131362048;
    public static final int ID_7F0A0153 = 2131362131;
    public static final int ID_7F0A0202 = 2131362306;
    public static final int ID_7F0A02B4 = 2131362484;
    public static final int ID_7F0A03C9 = 2131362761;
    public static final int ID_7F0A0455 = 2131362901;
    public static final int ID_7F0A0567 = 2131363175;
    public static final int ID_7F0A00BB = 2131361979;
    public static final int ID_7F0A0101 = 2131362049;
    public static final int ID_7F0A0154 = 2131362132;
    public static final int ID_7F0A0208 = 2131362312;
    public static final int ID_7F0A02C0 = 2131362496;
    public static final int ID_7F0A03CA = 2131362762;
    public static final int ID_7F0A0456 = 2131362902;
    public static final int ID_7F0A0568 = 2131363176;
    public static final int ID_7F0A00BC = 2131361980;
    public static final int ID_7F0A0102 = 2131362050;
    public static final int ID_7F0A0155 = 2131362133;

    /**
     * If two fields in this block ever held the same value, both would still compile, but a switch
     * using both as case labels would be rejected as a duplicate label. 0x20F here is 527, which
     * gives 2131362319.
     */
    public static final int ID_7F0A020F = 2131362319;
    public static final int ID_7F0A02C1 = 2131362497;
    public static final int ID_7F0A03CB = 2131362763;
    public static final int ID_7F0A0458 = 2131362904;
    public static final int ID_7F0A0571 = 2131363185;
    public static final int ID_7F0A00C1 = 2131361985;
    public static final int ID_7F0A0103 = 2131362051;
    public static final int ID_7F0A0159 = 2131362137;
    public static final int ID_7F0A0218 = 2131362328;
    public static final int ID_7F0A02D9 = 2131362521;
    public static final int ID_7F0A03CC = 2131362764;
    public static final int ID_7F0A0459 = 2131362905;
    public static final int ID_7F0A0572 = 2131363186;
    public static final int ID_7F0A00C2 = 2131361986;
    public static final int ID_7F0A0104 = 2131362052;
    public static final int ID_7F0A015A = 2131362138;
    public static final int ID_7F0A021A = 2131362330;
    public static final int ID_7F0A02E1 = 2131362529;
    public static final int ID_7F0A03CD = 2131362765;
    public static final int ID_7F0A045C = 2131362908;
    public static final int ID_7F0A0573 = 2131363187;
    public static final int ID_7F0A00C3 = 2131361987;
    public static final int ID_7F0A0105 = 2131362053;
    public static final int ID_7F0A015B = 2131362139;
    public static final int ID_7F0A021B = 2131362331;
    public static final int ID_7F0A02F5 = 2131362549;
    public static final int ID_7F0A03CE = 2131362766;
    public static final int ID_7F0A045D = 2131362909;
    public static final int ID_7F0A0574 = 2131363188;
    public static final int ID_7F0A00C6 = 2131361990;
    public static final int ID_7F0A0107 = 2131362055;
    public static final int ID_7F0A015E = 2131362142;
    public static final int ID_7F0A021D = 2131362333;
    public static final int ID_7F0A02FD = 2131362557;
    public static final int ID_7F0A03CF = 2131362767;
    public static final int ID_7F0A045F = 2131362911;
    public static final int ID_7F0A0576 = 2131363190;
    public static final int ID_7F0A00C9 = 2131361993;
    public static final int ID_7F0A0109 = 2131362057;
    public static final int ID_7F0A015F = 2131362143;
    public static final int ID_7F0A021F = 2131362335;
    public static final int ID_7F0A0301 = 2131362561;
    public static final int ID_7F0A03D0 = 2131362768;
    public static final int ID_7F0A0460 = 2131362912;
    public static final int ID_7F0A0578 = 2131363192;
    public static final int ID_7F0A00CA = 2131361994;
    public static final int ID_7F0A010A = 2131362058;
    public static final int ID_7F0A0160 = 2131362144;
    public static final int ID_7F0A0220 = 2131362336;
    public static final int ID_7F0A031C = 2131362588;
    public static final int ID_7F0A03D1 = 2131362769;

    /**
     * 0x472 is 1138, so 2131361792 + 1138 = 2131362930. The hexadecimal name makes the offset
     * readable at a glance, while the decimal literal is the value Java actually stores.
     */
    public static final int ID_7F0A0472 = 2131362930;
    public static final int ID_7F0A057B = 2131363195;
    public static final int ID_7F0A00CB = 2131361995;
    public static final int ID_7F0A010B = 2131362059;
    public static final int ID_7F0A0161 = 2131362145;
    public static final int ID_7F0A0221 = 2131362337;
    public static final int ID_7F0A031E = 2131362590;
    public static final int ID_7F0A03D2 = 2131362770;
    public static final int ID_7F0A0475 = 2131362933;
    public static final int ID_7F0A0581 = 2131363201;
    public static final int ID_7F0A00CC = 2131361996;
    public static final int ID_7F0A010D = 2131362061;
    public static final int ID_7F0A0162 = 2131362146;
    public static final int ID_7F0A0222 = 2131362338;
    public static final int ID_7F0A0320 = 2131362592;
    public static final int ID_7F0A03D6 = 2131362774;
    public static final int ID_7F0A0477 = 2131362935;
    public static final int ID_7F0A0583 = 2131363203;
    public static final int ID_7F0A00CD = 2131361997;
    public static final int ID_7F0A0111 = 2131362065;
    public static final int ID_7F0A0163 = 2131362147;

    public static final int ID_7F0A0223 = 2131362339;
    public static final int ID_7F0A0321 = 2131362593;
    public static final int ID_7F0A03E5 = 2131362789;
    public static final int ID_7F0A047C = 2131362940;
    public static final int ID_7F0A0588 = 2131363208;
    public static final int ID_7F0A00CE = 2131361998;
    public static final int ID_7F0A0112 = 2131362066;
    public static final int ID_7F0A0169 = 2131362153;
    public static final int ID_7F0A0224 = 2131362340;
    public static final int ID_7F0A0326 = 2131362598;
    public static final int ID_7F0A03ED = 2131362797;
    public static final int ID_7F0A047D = 2131362941;
    public static final int ID_7F0A0589 = 2131363209;
    /**
     * 0x31 is 49, so 2131361792 + 49 = 2131361841. This is the smallest literal in the block even
     * though it appears after many larger ones, so a search for the minimum has to cover every
     * line.
     */
    public static final int ID_7F0A0031 = 2131361841;
    public static final int ID_7F0A00CF = 2131361999;
    public static final int ID_7F0A0113 = 2131362067;
    public static final int ID_7F0A016B = 2131362155;
    public static final int ID_7F0A0225 = 2131362341;
    public static final int ID_7F0A0328 = 2131362600;
    public static final int ID_7F0A03EE = 2131362798;
    public static final int ID_7F0A0492 = 2131362962;
    public static final int ID_7F0A058A = 2131363210;
    /**
     * 0x4A (74) gives 2131361866. Low offsets such as this one and 0x31 on the line group above
     * first appear deep in the block, after runs that began at 0x9D.
     */
    public static final int ID_7F0A004A = 2131361866;
    public static final int ID_7F0A00D0 = 2131362000;
    public static final int ID_7F0A0114 = 2131362068;
    public static final int ID_7F0A016D = 2131362157;
    public static final int ID_7F0A0226 = 2131362342;
    public static final int ID_7F0A0337 = 2131362615;
    public static final int ID_7F0A03EF = 2131362799;
    public static final int ID_7F0A0499 = 2131362969;
    public static final int ID_7F0A058B = 2131363211;
    public static final int ID_7F0A0050 = 2131361872;
    public static final int ID_7F0A00D1 = 2131362001;
    public static final int ID_7F0A0116 = 2131362070;
    public static final int ID_7F0A016E = 2131362158;
    public static final int ID_7F0A0227 = 2131362343;
    public static final int ID_7F0A033E = 2131362622;
    public static final int ID_7F0A03FC = 2131362812;
    public static final int ID_7F0A049A = 2131362970;
    public static final int ID_7F0A058C = 2131363212;
    public static final int ID_7F0A0051 = 2131361873;
    public static final int ID_7F0A00D2 = 2131362002;
    public static final int ID_7F0A0118 = 2131362072;
    public static final int ID_7F0A016F = 2131362159;
    public static final int ID_7F0A0228 = 2131362344;
    public static final int ID_7F0A0343 = 2131362627;
    public static final int ID_7F0A03FF = 2131362815;
    public static final int ID_7F0A049B = 2131362971;
    public static final int ID_7F0A058D = 2131363213;
    public static final int ID_7F0A0052 = 2131361874;
    public static final int ID_7F0A00D3 = 2131362003;
    public static final int ID_7F0A0119 = 2131362073;
    public static final int ID_7F0A0170 = 2131362160;

    /**
     * 0x22F is 559, so the literal is 2131361792 + 559 = 2131362351. It follows 0x170 on the line
     * before the blank line, in keeping with the interleaved runs.
     */
    public static final int ID_7F0A022F = 2131362351;
    public static final int ID_7F0A0350 = 2131362640;
    public static final int ID_7F0A0401 = 2131362817;
    public static final int ID_7F0A049C = 2131362972;
    public static final int ID_7F0A058E = 2131363214;
    public static final int ID_7F0A0053 = 2131361875;
    public static final int ID_7F0A00D4 = 2131362004;
    public static final int ID_7F0A011A = 2131362074;
    public static final int ID_7F0A0171 = 2131362161;
    public static final int ID_7F0A0233 = 2131362355;
    public static final int ID_7F0A0351 = 2131362641;
    public static final int ID_7F0A0402 = 2131362818;
    public static final int ID_7F0A049D = 2131362973;
    public static final int ID_7F0A058F = 2131363215;
    public static final int ID_7F0A0054 = 2131361876;
    public static final int ID_7F0A00D5 = 2131362005;
    public static final int ID_7F0A011D = 2131362077;
    public static final int ID_7F0A0178 = 2131362168;
    public static final int ID_7F0A0234 = 2131362356;
    public static final int ID_7F0A0352 = 2131362642;
    public static final int ID_7F0A0405 = 2131362821;
    public static final int ID_7F0A049E = 2131362974;
    public static final int ID_7F0A0598 = 2131363224;
    public static final int ID_7F0A005A = 2131361882;
    public static final int ID_7F0A00D6 = 2131362006;
    public static final int ID_7F0A0120 = 2131362080;
    public static final int ID_7F0A017B = 2131362171;
    public static final int ID_7F0A0235 = 2131362357;
    public static final int ID_7F0A0353 = 2131362643;

    /**
     * 0x407 is 1031, giving 2131362823. It sits right after 0x353 in declaration order.
     */
    public static final int ID_7F0A0407 = 2131362823;
    public static final int ID_7F0A049F = 2131362975;
    public static final int ID_7F0A0599 = 2131363225;
    public static final int ID_7F0A005E = 2131361886;
    public static final int ID_7F0A00D7 = 2131362007;
    public static final int ID_7F0A0124 = 2131362084;
    public static final int ID_7F0A017D = 2131362173;
    public static final int ID_7F0A0236 = 2131362358;
    public static final int ID_7F0A0356 = 2131362646;
    public static final int ID_7F0A041C = 2131362844;
    public static final int ID_7F0A04A0 = 2131362976;
    public static final int ID_7F0A059A = 2131363226;
    public static final int ID_7F0A0060 = 2131361888;
    public static final int ID_7F0A00D8 = 2131362008;
    public static final int ID_7F0A0125 = 2131362085;
    public static final int ID_7F0A017E = 2131362174;
    public static final int ID_7F0A0237 = 2131362359;
    public static final int ID_7F0A035A = 2131362650;
    public static final int ID_7F0A041D = 2131362845;
    public static final int ID_7F0A04A1 = 2131362977;
    public static final int ID_7F0A05A3 = 2131363235;
    public static final int ID_7F0A0061 = 2131361889;
    public static final int ID_7F0A00D9 = 2131362009;
    public static final int ID_7F0A0126 = 2131362086;
    public static final int ID_7F0A017F = 2131362175;
    public static final int ID_7F0A0238 = 2131362360;
    public static final int ID_7F0A035D = 2131362653;

    public static final int ID_7F0A041E = 2131362846;
    public static final int ID_7F0A04A4 = 2131362980;
    public static final int ID_7F0A05A8 = 2131363240;
    public static final int ID_7F0A0062 = 2131361890;
    public static final int ID_7F0A00DA = 2131362010;
    public static final int ID_7F0A0127 = 2131362087;
    public static final int ID_7F0A018D = 2131362189;
    public static final int ID_7F0A0239 = 2131362361;
    public static final int ID_7F0A035E = 2131362654;
    public static final int ID_7F0A0421 = 2131362849;
    public static final int ID_7F0A04A5 = 2131362981;
    public static final int ID_7F0A05B1 = 2131363249;
    public static final int ID_7F0A0063 = 2131361891;
    public static final int ID_7F0A00DB = 2131362011;
    public static final int ID_7F0A0128 = 2131362088;
    public static final int ID_7F0A018E = 2131362190;
    public static final int ID_7F0A023C = 2131362364;
    public static final int ID_7F0A035F = 2131362655;
    public static final int ID_7F0A0422 = 2131362850;
    public static final int ID_7F0A04A6 = 2131362982;
    public static final int ID_7F0A05BA = 2131363258;
    public static final int ID_7F0A0064 = 2131361892;
    public static final int ID_7F0A00DC = 2131362012;
    public static final int ID_7F0A0129 = 2131362089;
    public static final int ID_7F0A018F = 2131362191;
    public static final int ID_7F0A023D = 2131362365;
    public static final int ID_7F0A0361 = 2131362657;
    public static final int ID_7F0A0423 = 2131362851;
    public static final int ID_7F0A04A7 = 2131362983;

    /**
     * 0x5BF is 1471, so the literal is 2131363263. Its distance to the largest entry, 0x5E0 −
     * 0x5BF = 33, equals 2131363296 − 2131363263.
     */
    public static final int ID_7F0A05BF = 2131363263;
    public static final int ID_7F0A0065 = 2131361893;
    public static final int ID_7F0A00DD = 2131362013;
    public static final int ID_7F0A012B = 2131362091;
    public static final int ID_7F0A0193 = 2131362195;
    public static final int ID_7F0A024C = 2131362380;
    public static final int ID_7F0A0367 = 2131362663;
    public static final int ID_7F0A0427 = 2131362855;
    public static final int ID_7F0A04A9 = 2131362985;
    public static final int ID_7F0A05C1 = 2131363265;
    public static final int ID_7F0A0066 = 2131361894;
    public static final int ID_7F0A00E0 = 2131362016;
    public static final int ID_7F0A012C = 2131362092;
    public static final int ID_7F0A0199 = 2131362201;
    public static final int ID_7F0A024E = 2131362382;
    public static final int ID_7F0A036A = 2131362666;
    public static final int ID_7F0A0428 = 2131362856;
    public static final int ID_7F0A04AD = 2131362989;
    public static final int ID_7F0A05CA = 2131363274;
    public static final int ID_7F0A0067 = 2131361895;
    public static final int ID_7F0A00E1 = 2131362017;
    public static final int ID_7F0A012D = 2131362093;
    public static final int ID_7F0A019A = 2131362202;
    public static final int ID_7F0A024F = 2131362383;
    public static final int ID_7F0A036B = 2131362667;
    public static final int ID_7F0A0429 = 2131362857;
    public static final int ID_7F0A04C6 = 2131363014;
    public static final int ID_7F0A05D2 = 2131363282;
    public static final int ID_7F0A0068 = 2131361896;
    public static final int ID_7F0A00E2 = 2131362018;
    public static final int ID_7F0A012E = 2131362094;
    public static final int ID_7F0A019C = 2131362204;
    public static final int ID_7F0A0250 = 2131362384;
    public static final int ID_7F0A037E = 2131362686;
    public static final int ID_7F0A042B = 2131362859;
    public static final int ID_7F0A04C9 = 2131363017;
    public static final int ID_7F0A05D3 = 2131363283;
    public static final int ID_7F0A0069 = 2131361897;
    public static final int ID_7F0A00E3 = 2131362019;
    public static final int ID_7F0A012F = 2131362095;
    public static final int ID_7F0A019D = 2131362205;
    public static final int ID_7F0A0251 = 2131362385;

    public static final int ID_7F0A037F = 2131362687;
    public static final int ID_7F0A042E = 2131362862;
    public static final int ID_7F0A04CA = 2131363018;
    public static final int ID_7F0A05D4 = 2131363284;
    public static final int ID_7F0A007B = 2131361915;
    public static final int ID_7F0A00E5 = 2131362021;
    public static final int ID_7F0A0130 = 2131362096;
    public static final int ID_7F0A01A3 = 2131362211;
    public static final int ID_7F0A0256 = 2131362390;
    public static final int ID_7F0A0380 = 2131362688;
    public static final int ID_7F0A042F = 2131362863;
    public static final int ID_7F0A04D8 = 2131363032;
    public static final int ID_7F0A05D5 = 2131363285;
    public static final int ID_7F0A008B = 2131361931;
    public static final int ID_7F0A00E6 = 2131362022;
    public static final int ID_7F0A0133 = 2131362099;
    public static final int ID_7F0A01AB = 2131362219;
    public static final int ID_7F0A025F = 2131362399;
    public static final int ID_7F0A0381 = 2131362689;
    public static final int ID_7F0A0431 = 2131362865;
    public static final int ID_7F0A04E1 = 2131363041;
    public static final int ID_7F0A05D6 = 2131363286;
    public static final int ID_7F0A0095 = 2131361941;
    public static final int ID_7F0A00E7 = 2131362023;
    public static final int ID_7F0A0134 = 2131362100;
    public static final int ID_7F0A01AE = 2131362222;
    public static final int ID_7F0A027D = 2131362429;

    /**
     * 0x382 is 898, giving 2131362690. The 0x37F entry just before the blank line above is
     * 2131362687, and the difference of 3 again matches the hex names.
     */
    public static final int ID_7F0A0382 = 2131362690;
    public static final int ID_7F0A0432 = 2131362866;
    public static final int ID_7F0A04E2 = 2131363042;
    public static final int ID_7F0A05D7 = 2131363287;
    public static final int ID_7F0A0099 = 2131361945;
    public static final int ID_7F0A00E8 = 2131362024;
    public static final int ID_7F0A0135 = 2131362101;
    public static final int ID_7F0A01B1 = 2131362225;
    public static final int ID_7F0A0283 = 2131362435;
    public static final int ID_7F0A038D = 2131362701;
    public static final int ID_7F0A0433 = 2131362867;
    public static final int ID_7F0A04E3 = 2131363043;
    public static final int ID_7F0A05D8 = 2131363288;
    public static final int ID_7F0A009A = 2131361946;
    public static final int ID_7F0A00E9 = 2131362025;
    public static final int ID_7F0A0136 = 2131362102;
    public static final int ID_7F0A01B2 = 2131362226;
    public static final int ID_7F0A0284 = 2131362436;
    public static final int ID_7F0A0391 = 2131362705;
    public static final int ID_7F0A0436 = 2131362870;
    public static final int ID_7F0A04F3 = 2131363059;
    public static final int ID_7F0A05D9 = 2131363289;
    public static final int ID_7F0A009B = 2131361947;
    public static final int ID_7F0A00EA = 2131362026;
    public static final int ID_7F0A0138 = 2131362104;
    public static final int ID_7F0A01B7 = 2131362231;
    public static final int ID_7F0A0285 = 2131362437;
    public static final int ID_7F0A0392 = 2131362706;
    public static final int ID_7F0A0437 = 2131362871;
    public static final int ID_7F0A0504 = 2131363076;
    public static final int ID_7F0A05DE = 2131363294;
    public static final int ID_7F0A009C = 2131361948;
    public static final int ID_7F0A00ED = 2131362029;
    public static final int ID_7F0A013A = 2131362106;
    public static final int ID_7F0A01B9 = 2131362233;
    public static final int ID_7F0A0286 = 2131362438;
    public static final int ID_7F0A0393 = 2131362707;
    public static final int ID_7F0A0438 = 2131362872;
    public static final int ID_7F0A0505 = 2131363077;
    /**
     * Last literal in the block: 0x5DF is 1503, giving 2131363295. That is one below the 0x5E0
     * entry declared near the top, so the two ends of the declaration order hold adjacent values.
     */
    public static final int ID_7F0A05DF = 2131363295;

    // Names the code looks views up by.
    public static final int albumsArrow = R.id.albumsArrow;
    /**
     * Each field in this block takes its value from the field of the same name under R.id, so the
     * number itself does not appear here. Whether these fields count as compile-time constants,
     * and so can serve as switch case labels, depends on how those source fields are declared.
     */
    public static final int albumsContainer = R.id.albumsContainer;
    /**
     * Fields in this block are listed in case-sensitive character order. Uppercase letters sort
     * before underscore, and underscore sorts before lowercase, which places btnCFlash before
     * btnCamSwitch and button_agree after buttonMenuMainLayout.
     */
    public static final int arrowIndicator = R.id.arrowIndicator;
    public static final int arrowLeft = R.id.arrowLeft;
    public static final int arrowRight = R.id.arrowRight;
    public static final int backButton = R.id.backButton;
    public static final int bluetoothOffText = R.id.bluetoothOffText;
    public static final int btnAccelerationHelp = R.id.btnAccelerationHelp;
    public static final int btnCFlash = R.id.btnCFlash;
    public static final int btnCamSwitch = R.id.btnCamSwitch;
    public static final int btnCamera = R.id.btnCamera;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnChangePassword = R.id.btnChangePassword;
    public static final int btnClose = R.id.btnClose;
    public static final int btnClosePasswordInfo = R.id.btnClosePasswordInfo;
    public static final int btnDate = R.id.btnDate;
    public static final int btnMinus = R.id.btnMinus;
    public static final int btnOk = R.id.btnOk;
    public static final int btnPlus = R.id.btnPlus;
    public static final int btnRight = R.id.btnRight;
    public static final int btnSetPassword = R.id.btnSetPassword;
    public static final int btnTimer = R.id.btnTimer;
    public static final int btnViewLeft = R.id.btnViewLeft;
    public static final int btnViewRight = R.id.btnViewRight;
    public static final int buttonCancel = R.id.buttonCancel;
    public static final int buttonMenuDeleteLayout = R.id.buttonMenuDeleteLayout;
    public static final int buttonMenuMainLayout = R.id.buttonMenuMainLayout;
    public static final int button_agree = R.id.button_agree;
    /**
     * button_disagree here and disagreeBtn further down are separate fields, each assigned from
     * its own same-named source. Changing the source of one leaves the other untouched.
     */
    public static final int button_disagree = R.id.button_disagree;
    public static final int cameraContainer = R.id.cameraContainer;
    public static final int captureOverlay = R.id.captureOverlay;
    public static final int cardView = R.id.cardView;
    public static final int categoryEmoji = R.id.categoryEmoji;
    public static final int categoryLayout = R.id.categoryLayout;
    /**
     * The three numbered sticker fields each read their own source field. Numbering in the name
     * implies no arithmetic link between their values.
     */
    public static final int categorySticker1 = R.id.categorySticker1;
    public static final int categorySticker2 = R.id.categorySticker2;
    public static final int categorySticker3 = R.id.categorySticker3;
    public static final int categoryZenvavel = R.id.categoryZenvavel;
    public static final int checkbox_agree = R.id.checkbox_agree;
    public static final int closeButton = R.id.closeButton;
    public static final int colorDiagnosisLayout = R.id.colorDiagnosisLayout;
    public static final int compatibilityLabel = R.id.compatibilityLabel;
    public static final int connectedDeviceText = R.id.connectedDeviceText;
    public static final int controls_layout = R.id.controls_layout;
    /**
     * Character ordering puts dateDigit10 directly after dateDigit1 and before dateDigit2, so the
     * ten digit fields are not in numeric order here. Code that walks them in digit order must
     * list them explicitly.
     */
    public static final int dateDigit1 = R.id.dateDigit1;
    public static final int dateDigit10 = R.id.dateDigit10;
    public static final int dateDigit2 = R.id.dateDigit2;
    public static final int dateDigit3 = R.id.dateDigit3;
    public static final int dateDigit4 = R.id.dateDigit4;
    public static final int dateDigit5 = R.id.dateDigit5;
    public static final int dateDigit6 = R.id.dateDigit6;
    public static final int dateDigit7 = R.id.dateDigit7;
    public static final int dateDigit8 = R.id.dateDigit8;
    public static final int dateDigit9 = R.id.dateDigit9;
    public static final int dateLabel = R.id.dateLabel;
    public static final int dateLayout = R.id.dateLayout;
    public static final int deleteButton = R.id.deleteButton;
    public static final int deviceList = R.id.deviceList;
    public static final int dialog_message_text = R.id.dialog_message_text;
    public static final int dialog_title_text = R.id.dialog_title_text;
    public static final int disagreeBtn = R.id.disagreeBtn;
    /**
     * dontShowAgain and dontShowAgainCheckBox on the next line are distinct fields with distinct
     * sources. A lookup that uses the wrong one still compiles.
     */
    public static final int dontShowAgain = R.id.dontShowAgain;
    public static final int dontShowAgainCheckBox = R.id.dontShowAgainCheckBox;
    public static final int dotsLayout = R.id.dotsLayout;
    public static final int emojiRecycler = R.id.emojiRecycler;
    public static final int emoji_text = R.id.emoji_text;
    public static final int emptyImage = R.id.emptyImage;
    public static final int fgIconEmptyLayout = R.id.fgIconEmptyLayout;
    public static final int groupSettingsScreen = R.id.groupSettingsScreen;
    public static final int guidePager = R.id.guidePager;
    public static final int headingContainer = R.id.headingContainer;
    public static final int headingTitle = R.id.headingTitle;
    public static final int helpIcon = R.id.helpIcon;
    public static final int helpText = R.id.helpText;
    public static final int iconsRecycler = R.id.iconsRecycler;
    public static final int imageDownloadFailed = R.id.imageDownloadFailed;
    public static final int imageDownloadSuccess = R.id.imageDownloadSuccess;
    public static final int imageTransferAnim = R.id.imageTransferAnim;
    public static final int imageView = R.id.imageView;
    public static final int image_checked_icon = R.id.image_checked_icon;
    public static final int image_thumb = R.id.image_thumb;
    public static final int imgBorder = R.id.imgBorder;
    public static final int imgClose = R.id.imgClose;
    /**
     * imgMiniLink and imgMiniLink2 are independent fields; the trailing 2 is only part of the
     * name.
     */
    public static final int imgMiniLink = R.id.imgMiniLink;
    public static final int imgMiniLink2 = R.id.imgMiniLink2;
    public static final int inputTxtDialogPassword = R.id.inputTxtDialogPassword;
    public static final int inputTxtPassword = R.id.inputTxtPassword;
    public static final int itemContainer = R.id.itemContainer;
    public static final int layoutDots = R.id.layoutDots;
    public static final int layoutHelpLink = R.id.layoutHelpLink;
    public static final int layout_font_crop = R.id.layout_font_crop;
    public static final int layout_font_use = R.id.layout_font_use;
    public static final int linkImage = R.id.linkImage;
    public static final int loading_progress = R.id.loading_progress;
    public static final int menuToggleButton = R.id.menuToggleButton;
    /**
     * nextBtn and nextButton differ only in spelling, yet they are separate fields assigned from
     * separate sources.
     */
    public static final int nextBtn = R.id.nextBtn;
    public static final int nextButton = R.id.nextButton;
    public static final int noDeviceLayout = R.id.noDeviceLayout;
    public static final int oneShotGuide = R.id.oneShotGuide;
    public static final int play_pause = R.id.play_pause;
    public static final int play_time = R.id.play_time;
    public static final int policyScroll = R.id.policyScroll;
    public static final int precisionDiagnosisLayout = R.id.precisionDiagnosisLayout;
    public static final int previousButton = R.id.previousButton;
    public static final int printDateText = R.id.printDateText;
    public static final int progressDownload = R.id.progressDownload;
    public static final int quickDiagnosisLayout = R.id.quickDiagnosisLayout;
    public static final int radioGroup = R.id.radioGroup;
    public static final int radioGroupOptionsList = R.id.radioGroupOptionsList;
    /**
     * Java names are case-sensitive, so recyclerView here and recyclerview two lines below are
     * distinct fields. Picking the wrong one compiles without error.
     */
    public static final int recyclerView = R.id.recyclerView;
    public static final int recyclerViewAlbums = R.id.recyclerViewAlbums;
    public static final int recyclerview = R.id.recyclerview;
    public static final int regionGroup = R.id.regionGroup;
    public static final int regionSwitchDescription = R.id.regionSwitchDescription;
    public static final int reprintButton = R.id.reprintButton;
    public static final int saveButton = R.id.saveButton;
    public static final int searchAnimation = R.id.searchAnimation;
    public static final int searchButton = R.id.searchButton;
    public static final int searchingLayout = R.id.searchingLayout;
    public static final int sectionTitle = R.id.sectionTitle;
    public static final int splashImage = R.id.splashImage;
    public static final int startButton = R.id.startButton;
    public static final int subTitle = R.id.subTitle;
    public static final int submenuLayout = R.id.submenuLayout;
    public static final int submenuOverlay = R.id.submenuOverlay;
    public static final int take_frame_print = R.id.take_frame_print;
    public static final int textDownloadContent = R.id.textDownloadContent;
    public static final int textDownloadPercent = R.id.textDownloadPercent;
    public static final int textDownloadTitle = R.id.textDownloadTitle;
    public static final int textViewCopyCount = R.id.textViewCopyCount;
    public static final int textViewCurrentPassword = R.id.textViewCurrentPassword;
    public static final int textViewMessage = R.id.textViewMessage;
    public static final int textViewPassword = R.id.textViewPassword;
    public static final int timerAnimation = R.id.timerAnimation;
    public static final int timerLabel = R.id.timerLabel;
    /**
     * title is the one field assigned from R.id.title. txtTitle, headingTitle, subTitle and the
     * other title-like names each read their own source.
     */
    public static final int title = R.id.title;
    public static final int topRightIcon = R.id.topRightIcon;
    public static final int twoShotGuide = R.id.twoShotGuide;
    public static final int txtContent = R.id.txtContent;
    public static final int txtDialogDesc = R.id.txtDialogDesc;
    public static final int txtDialogTitle = R.id.txtDialogTitle;
    public static final int txtDuration = R.id.txtDuration;
    public static final int txtProgressDescription = R.id.txtProgressDescription;
    public static final int txtTitle = R.id.txtTitle;
    public static final int txtTransferCancel = R.id.txtTransferCancel;
    public static final int txtViewInfoMsg = R.id.txtViewInfoMsg;
    public static final int txtViewTitle = R.id.txtViewTitle;
    /**
     * Underscored names such as video_frames keep the exact spelling of their source field,
     * because each assignment reads the field of the same name. Renaming one side without the
     * other would leave a reference that no longer compiles.
     */
    public static final int video_frames = R.id.video_frames;
    public static final int video_view = R.id.video_view;
    public static final int viewPager = R.id.viewPager;
    public static final int waitingImage = R.id.waitingImage;
    public static final int walkthroughDescription = R.id.walkthroughDescription;
    public static final int walkthroughTitle = R.id.walkthroughTitle;
    public static final int webView = R.id.webView;
    /**
     * weldevikCardView and weldevikCardViewId on the next line are two separate fields, each
     * assigned from its own same-named source.
     */
    public static final int weldevikCardView = R.id.weldevikCardView;
    public static final int weldevikCardViewId = R.id.weldevikCardViewId;
}
