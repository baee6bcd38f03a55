/*
 * Holds integer codes as public compile-time constants, each named CODE_ followed by its own
 * value, with no methods or state. Each value is copied into any class that reads it when that
 * class is compiled, so changing one needs those classes rebuilt. Source order is not numeric
 * order, and a name and its value should stay equal so a name still tells its number.
 */
package com.calverel.library.constants;

/**
 * Source-only annotation that silences unused-member warnings; it has no effect at run time.
 */
@SuppressWarnings("unused")
public class CommandCodes
{
    /**
     * The values 1 to 6 form the lowest run; there is no CODE_0.
     */
    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    /**
     * The 3xx run starts at 302 here; CODE_301 is declared far below, after CODE_205.
     */
    public static final int CODE_302 = 302;

    public static final int CODE_303 = 303;

    public static final int CODE_304 = 304;

    public static final int CODE_305 = 305;

    public static final int CODE_306 = 306;

    public static final int CODE_307 = 307;

    /**
     * 398 and 399 close the 3xx run, leaving 308 to 397 unassigned; the 4xx and 5xx runs below end
     * the same way with 498, 499 and 598, 599.
     */
    public static final int CODE_398 = 398;

    public static final int CODE_399 = 399;

    public static final int CODE_401 = 401;

    public static final int CODE_402 = 402;

    public static final int CODE_403 = 403;

    public static final int CODE_404 = 404;

    public static final int CODE_405 = 405;

    public static final int CODE_498 = 498;

    public static final int CODE_499 = 499;

    public static final int CODE_501 = 501;

    public static final int CODE_502 = 502;

    public static final int CODE_503 = 503;

    public static final int CODE_504 = 504;

    public static final int CODE_598 = 598;

    public static final int CODE_599 = 599;

    /**
     * 601, 701 and 702 stand alone, with no neighbours in their hundreds.
     */
    public static final int CODE_601 = 601;

    public static final int CODE_701 = 701;

    public static final int CODE_702 = 702;

    /**
     * 1901 and 1911 sit apart from the 1921 to 1991 run declared later in the class.
     */
    public static final int CODE_1901 = 1901;

    public static final int CODE_1911 = 1911;

    /**
     * 186 to 199 are consecutive and come after the four-digit codes, so position in the class
     * says nothing about size.
     */
    public static final int CODE_186 = 186;

    public static final int CODE_187 = 187;

    public static final int CODE_188 = 188;

    public static final int CODE_189 = 189;

    public static final int CODE_190 = 190;

    public static final int CODE_191 = 191;

    public static final int CODE_192 = 192;

    public static final int CODE_193 = 193;

    public static final int CODE_194 = 194;

    public static final int CODE_195 = 195;

    public static final int CODE_196 = 196;

    public static final int CODE_197 = 197;

    public static final int CODE_198 = 198;

    public static final int CODE_199 = 199;

    /**
     * 201 to 205 are consecutive; no constant holds 200.
     */
    public static final int CODE_201 = 201;

    public static final int CODE_202 = 202;

    public static final int CODE_203 = 203;

    public static final int CODE_204 = 204;

    public static final int CODE_205 = 205;

    public static final int CODE_301 = 301;

    /**
     * No two constants here share a value, so all of them can serve together as case labels in one
     * switch without a duplicate-label compile error.
     */
    public static final int CODE_257 = 257;

    public static final int CODE_258 = 258;

    /**
     * Steps of ten from 1921 to 1991, except that 1951 to 1957 are consecutive.
     */
    public static final int CODE_1921 = 1921;

    public static final int CODE_1931 = 1931;

    public static final int CODE_1941 = 1941;

    public static final int CODE_1951 = 1951;

    public static final int CODE_1952 = 1952;

    public static final int CODE_1953 = 1953;

    public static final int CODE_1954 = 1954;

    public static final int CODE_1955 = 1955;

    public static final int CODE_1956 = 1956;

    public static final int CODE_1957 = 1957;

    public static final int CODE_1961 = 1961;

    public static final int CODE_1971 = 1971;

    public static final int CODE_1981 = 1981;

    public static final int CODE_1991 = 1991;

    /**
     * 2201 to 2211 are eleven consecutive codes, followed by the runs 2301 to 2308, 2401 to 2402
     * and 2501 to 2508.
     */
    public static final int CODE_2201 = 2201;

    public static final int CODE_2202 = 2202;

    public static final int CODE_2203 = 2203;

    public static final int CODE_2204 = 2204;

    public static final int CODE_2205 = 2205;

    public static final int CODE_2206 = 2206;

    public static final int CODE_2207 = 2207;

    public static final int CODE_2208 = 2208;

    public static final int CODE_2209 = 2209;

    public static final int CODE_2210 = 2210;

    public static final int CODE_2211 = 2211;

    public static final int CODE_2301 = 2301;

    public static final int CODE_2302 = 2302;

    public static final int CODE_2303 = 2303;

    public static final int CODE_2304 = 2304;

    public static final int CODE_2305 = 2305;

    public static final int CODE_2306 = 2306;

    public static final int CODE_2307 = 2307;

    public static final int CODE_2308 = 2308;

    public static final int CODE_2401 = 2401;

    public static final int CODE_2402 = 2402;

    public static final int CODE_2501 = 2501;

    public static final int CODE_2502 = 2502;

    public static final int CODE_2503 = 2503;

    public static final int CODE_2504 = 2504;

    public static final int CODE_2505 = 2505;

    public static final int CODE_2506 = 2506;

    public static final int CODE_2507 = 2507;

    public static final int CODE_2508 = 2508;
}
