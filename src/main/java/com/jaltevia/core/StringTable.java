/*
 * Holds the SDK's fixed strings in one array, and other code reads them by position alone.
 * ResponseBuilder uses entries 26 and 27 as the JSON keys for status and body, and HttpUtils.get
 * uses entry 245 as the body of a failed GET. The payment tests read entries 21, 35, 62 and 294 as
 * the keys under which a purchase report carries the user id, order id, trans id and product id.
 */
package com.jaltevia.core;

/**
 * The SDK's string table. Code refers to its keys and messages by index only.
 */
public class StringTable {

    /**
     * An entry has no identity except its index, so inserting, removing or reordering entries
     * shifts every later index and silently changes what each caller reads. Any index past the end
     * throws ArrayIndexOutOfBoundsException at the call site. The field is final, but the array's
     * elements can still be reassigned by any code, and such a change is seen everywhere at once.
     */
    public static final String[] strings = {
            "enWJHO", "YF2EkNq", "d5QdDG2", "tAU6ucP", "QKBi1M", "wjCFm", "I3WTKWA", "dgDoM", "nUZygx0", "cKdWC",
            "Ns0V7", "xXbwk", "jClC21", "WCyIn7", "IaezkRl", "TsCjx", "m7GLUz7", "rVHPh", "l0laZto", "LYEeqi",
            "mGF95D", "hoL3h", "hKQ2q", "WDLnA", "zLeAp", "NRKUR", "MEmn6Fm", "RVwSkeK", "UYqNsM3", "lVSjUC4",
            "kq8PD", "PcwE85", "IaYwIr", "FnIO02t", "I8mSulk", "VH5Ei0", "TLDvst", "Rjg0UN", "cg6e9u", "ba8u9",
            "ivKA0", "T521SF", "ySrUk", "Tz6DM", "PuYap", "AOOYu", "WG3id0Q", "nq8Uu", "BZc4zAs", "z0CZerE",
            "eEdkl", "R8o6j5", "mwBk3b", "Nlbd42", "a1qShvc", "LD83s7", "cHdmfZ", "ZQtb5G9", "eObrn", "taqDm",
            "WXTL9", "eeEnQ", "xbyTw", "cHdqD5f", "rjXqQUX", "KIo5w", "V19mvtJ", "KcPqoY", "l5oP55", "WocHdq0",
            "GjLGV2v", "eKj9abC", "U7Pq9Y", "xN4SA", "Z9rFw", "xOnZ2w", "VFERq", "q1APie6", "neTJ7CN", "RT5g6",
            "Qx2UrF", "WNIbX0V", "Rsk4Ac", "BNXNZW", "oCmXi", "oCGjTN", "Z1v66L", "CXojs9", "jkQFzLR", "MdX1sA4",
            "V1Cum", "BGNO2", "XUwGHs", "pdhS7WI", "M7dplx", "IGLIh8", "zWihW", "BCrQ3", "bz3Qs", "QcJtz",
            "cPKkMgW", "kB0mzqL", "WTDRaF", "zsUaVG", "MXM0eIu", "EVwmZw", "EoxZT", "GnneI0", "S4c9P", "vN58c8I",
            "vuk2a", "OzDJBh", "HTJQnhV", "vIvlS", "t4i9T0f", "ljkvz", "Y1feX", "DcYJxn", "P8JRZtN", "iOwpY",
            "VdhtWzb", "Emj20", "BTVAu", "PgqD6h7", "tdORN4", "XtBzUJ", "Z9pMo", "xs5rCVa", "IgG89b", "FP8sN",
            "rAE9Ag0", "SgbxY", "ANZLt", "QbGL4", "dc84C", "oUkV1", "RRRTJN", "Y3Tdo", "fNsIM", "xntTj",
            "M3fxez", "zUBWu7l", "G1rDpw", "ndhEj", "HiJWmI", "KpnwZdC", "iReqg16", "x7P1F", "jG7AX", "Ky1QWXD",
            "ChPFtZs", "CLtXQ", "nKd9aX", "efjxR8", "qHAxec", "RROkBJ", "aglNPCb", "yFxiiyL", "rJnDD37", "uOPmV7",
            "T7PO3dE", "yFqs68", "un9ab", "TLTfM3w", "bvUBcPn", "HXiHPy", "LtrLs", "hSHpcO", "rnzwS6x", "QiL2Ob",
            "HUy14bn", "cqE80", "AY5uWZR", "m7019H", "BaIQmR", "T8oAq", "hpyNFY4", "pJPhFu3", "pQacgx", "Yk9qk",
            "aA3d3nW", "iAOYZ", "FMVXV3K", "kLmGUKA", "z2SceWM", "r2Nh0", "ch27M2P", "O701kbk", "cixOFnt", "ykcFWE",
            "NoXpA9", "y9ssF6A", "XuL9LpO", "QWJsz", "i0SRHl", "RfXVVx6", "yvyhbh", "gQdGC", "QiPjjA", "s9d8h",
            "Ct6Ly", "imV7J2", "MFY2B7", "ULer9Ms", "xrRDNN", "fz9Ye", "UnrxNOE", "GhtbU", "fHFGKlX", "p6nJy09",
            "Gx6t7m", "ibd6y", "VclGHH", "YEhCx", "pugzmi", "ezOPx", "ryIvj", "u2C06Ni", "JQfXwUc", "EjTaL",
            "AqEJlpe", "sTCA2", "hePVY", "F0e6XYS", "CJanAO", "JTX91Ln", "lwQyD", "iTN7tf", "xrtVfq", "mmnfS",
            "HaQLxD", "PqzWD", "TZU8p", "yI5znLK", "k9r3PCG", "SXGEi", "d8h5V", "CcKz6T", "SvklqkX", "cUZIdkd",
            "tVrT6", "wIL1I", "Ze5X7kS", "GYnQiO", "z77Qq4", "oB6azv", "W4bpc", "fV82ER", "Y9H1c", "qROllL",
            "b36sG7", "D2VRk", "ibbxr", "B7DjhPC", "yoRD3", "JP9tphV", "D8f1E", "eXqFxO", "S0mgY", "Ukf8V",
            "JxODbp", "sTKOgM3", "GljxK", "f8npTVQ", "NH6MZyI", "hSu8k", "PHtQyO0", "jDLj6", "hfoDV", "HhvgNVJ",
            "r93ahp", "X2SSXO", "AnKjwB", "QxrLQN8", "UBJfn", "oCqID", "HoF2hF", "i8Jbbg0", "yDbKrVg", "GwJdu",
            "eqFeTwG", "b4Qq0EN", "LEIrDh", "HxqWP", "AakzW", "nMPf5G6", "oKcX8", "DEAVWL", "h6gpT3", "vC73y",
            "FKIXvq", "wvHmS", "bUPDe0J", "coSzV", "PQOs0A", "fm7iD7f", "B5OPx", "eVxlRju", "pxd7Y", "BG8Ja",
    };
}
