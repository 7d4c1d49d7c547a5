/*
 * Holds device-category codes and, for each IR remote category, a pair of integer key tables: a
 * forward map and a ToThree map that is its exact inverse. Each inverse is built at class load by
 * walking its forward map. A new pair must therefore be declared after the map it inverts. Later
 * changes to a forward map are not carried into its inverse. getDevTpyeWithThree turns a category
 * code into the matching NWDevType value, and keyIdArray looks up numbers by two-character string
 * keys.
 */
package com.valvito.threeinone.Tool;

import java.util.HashMap;

/**
 * 类: GeneralIirTypeInThree <br>
 * 描述: 悟空红外设备类别 <br>
 */
public class GeneralIirTypeInThree {

    /**
     * DIY_TYPE_THREE is 0xFFFF, the same number as NWDevType.IirDIYTelecontroller, while the other
     * codes run from 1 to 10.
     */
    public static final int DIY_TYPE_THREE                          =           0xFFFF;
    public static final int AIR_TYPE_THREE                          =           1;
    public static final int TV_TYPE_THREE                           =           2;
    public static final int JIDINGHE_TYPE_THREE                     =           3;
    public static final int DVD_TYPE_THREE                          =           4;
    public static final int DFS_TYPE_THREE                          =           5;
    public static final int AIR_CLEANER_THREE                       =           6;
    public static final int IPTV_TPYE_THREE                         =           7;
    public static final int PROJECTOR_TPYE_THREE                    =           8;
    public static final int AUD_TPYE_THREE                          =           9;
    public static final int RSQ_TPYE_THREE                          =           10;

    /** 悟空-DVD红外keyValue关联 */
    public static HashMap<Integer, Integer> iirDvdKeyValueLink = new HashMap<Integer, Integer>() {
        {

            // Each put maps one key code to another. All sixteen values are distinct, so the
            // inverse built below loses no entry. A get for a key not listed returns null, and
            // unboxing that into an int throws NullPointerException.
            put(0, 1);
            put(13, 2);
            put(15, 3);
            put(14, 4);
            put(77, 5);
            put(78, 6);
            put(79, 7);
            put(80, 8);
            put(12, 9);
            put(10, 10);
            put(11, 11);
            put(9, 12);
            put(8, 13);
            put(7, 14);
            put(5, 15);
            put(6, 16);

        }
    };
    /** 悟空-DVD红外keyValue关联(反向) */
    public static HashMap<Integer, Integer> iirDvdKeyValueLinkToThree = new HashMap<Integer, Integer>() {
        {
            // Static fields initialize in source order, so iirDvdKeyValueLink is already filled
            // here. Moving this declaration above it would make the loop read a null field and
            // fail at class load. Keys and values swap, so 13→2 in the forward map gives 2→13
            // here.
            for (Integer integer : iirDvdKeyValueLink.keySet()) {
                put(iirDvdKeyValueLink.get(integer), integer);
            }
        }
    };

    /** 悟空-电视红外keyValue关联 */
    public static HashMap<Integer, Integer> irTvKeyValueLink = new HashMap<Integer, Integer>() {
        {
            // The leading zeros in 00 to 04 make these octal literals, which equal their decimal
            // values because every digit is below 8. The values skip 26, so the inverse has no key
            // 26, and its key 27 maps back to 30.
            put(00, 1);
            put(31, 2);
            put(15, 3);
            put(16, 4);
            put(17, 5);
            put(14, 6);
            put(03, 7);
            put(04, 8);
            put(01, 9);
            put(02, 10);
            put(77, 11);
            put(78, 12);
            put(79, 13);
            put(80, 14);
            put(12, 15);
            put(21, 16);
            put(22, 17);
            put(23, 18);
            put(24, 19);
            put(25, 20);
            put(26, 21);
            put(27, 22);
            put(28, 23);
            put(29, 24);
            put(20, 25);
            put(30, 27);

        }
    };
    /** 悟空-电视keyValue关联(反向) */
    public static HashMap<Integer, Integer> irTvKeyValueLinkToThree = new HashMap<Integer, Integer>() {
        {
            // The same ordering rule applies: irTvKeyValueLink must be declared above this map.
            for (Integer integer : irTvKeyValueLink.keySet()) {
                put(irTvKeyValueLink.get(integer), integer);
            }
        }
    };

    /** 悟空-机顶盒红外keyValue关联 */
    public static HashMap<Integer, Integer> iirJingdingheKeyValueLink = new HashMap<Integer, Integer>() {
        {

            // The last entry, 81→14, fills the one value the sequence skips, so the values cover 1
            // to 25 with no repeats.
            put(19, 1);
            put(3, 2);
            put(4, 3);
            put(1, 4);
            put(2, 5);
            put(15, 6);
            put(77, 7);
            put(78, 8);
            put(79, 9);
            put(80, 10);
            put(12, 11);
            put(16, 12);
            put(14, 13);
            put(21, 15);
            put(22, 16);
            put(23, 17);
            put(24, 18);
            put(25, 19);
            put(26, 20);
            put(27, 21);
            put(28, 22);
            put(29, 23);
            put(20, 24);
            put(30, 25);
            put(81, 14);

        }
    };
    /** 悟空-机顶盒红外keyValue关联(反向) */
    public static HashMap<Integer, Integer> iirJingdingheKeyValueLinkToThree = new HashMap<Integer, Integer>() {
        {
            for (Integer integer : iirJingdingheKeyValueLink.keySet()) {
                put(iirJingdingheKeyValueLink.get(integer), integer);
            }
        }
    };

    /** 悟空-IPTV关联 */
    public static HashMap<Integer, Integer> iirIptvKeyValueLink = new HashMap<Integer, Integer>() {
        {
            // Eleven entries with values 1 to 11, all distinct.
            put(0, 1);
            put(77, 2);
            put(78, 3);
            put(79, 4);
            put(80, 5);
            put(12, 6);
            put(15, 7);
            put(17, 8);
            put(16, 9);
            put(3, 10);
            put(4, 11);
        }
    };
    /** 悟空-IPTV关联(反向) */
    public static HashMap<Integer, Integer> iirIptvKeyValueLinkToThree = new HashMap<Integer, Integer>() {
        {
            for (Integer integer : iirIptvKeyValueLink.keySet()) {
                put(iirIptvKeyValueLink.get(integer), integer);
            }
        }
    };

    /** 悟空-AUD关联 */
    public static HashMap<Integer, Integer> iirAudKeyValueLink = new HashMap<Integer, Integer>() {
        {
            // Ten entries with values 1 to 10, all distinct.
            put(0, 1);
            put(15, 2);
            put(14, 3);
            put(77, 4);
            put(78, 5);
            put(79, 6);
            put(80, 7);
            put(12, 8);
            put(3, 9);
            put(4, 10);

        }
    };
    /** 悟空-AUD关联(反向) */
    public static HashMap<Integer, Integer> iirAudKeyValueLinkToThree = new HashMap<Integer, Integer>() {
        {
            for (Integer integer : iirAudKeyValueLink.keySet()) {
                put(iirAudKeyValueLink.get(integer), integer);
            }
        }
    };

    /** 悟空-ACL关联 */
    public static HashMap<Integer, Integer> iirAclKeyValueLink = new HashMap<Integer, Integer>() {
        {
            // Nine entries with values 1 to 9. Keys that also occur in other tables, such as 0, 3
            // and 4, map separately in each table.
            put(0, 1);
            put(83, 2);
            put(3, 3);
            put(82, 4);
            put(86, 5);
            put(87, 6);
            put(85, 7);
            put(4, 8);
            put(84, 9);

        }
    };
    /** 悟空-ACL关联(反向) */
    public static HashMap<Integer, Integer> iirAclKeyValueLinkToThree = new HashMap<Integer, Integer>() {
        {
            for (Integer integer : iirAclKeyValueLink.keySet()) {
                put(iirAclKeyValueLink.get(integer), integer);
            }
        }
    };

    /**
     * Keys are two-character strings, so a lookup must use the exact text, such as "01" and not
     * "1"; a missing key returns null.
     */
    public static HashMap<String, Integer> keyIdArray = new HashMap<String, Integer>() {
        {
            put("00", 33);
            put("01", 34);
            put("10", 44);
            put("11", 40);
            put("12", 42);
            put("13", 41);
            put("14", 35);
            put("30", 32);
            put("31", 36);
            put("32", 37);
            put("33", 38);
        }
    };

    /**
     * Any code without a branch returns 0, including DFS_TYPE_THREE (5), PROJECTOR_TPYE_THREE (8),
     * RSQ_TPYE_THREE (10) and unknown numbers. No NWDevType constant has the value 0. For example,
     * DVD_TYPE_THREE (4) gives 0xFEE.
     */
    public static int getDevTpyeWithThree(int tpye) {
        int iType = 0;
        if (tpye == DVD_TYPE_THREE) {
            iType = NWDevType.IirDvdTelecontroller.getTypeValue();

        } else if (tpye == TV_TYPE_THREE) {
            iType = NWDevType.IirTvTelecontroller.getTypeValue();

        } else if (tpye == AIR_TYPE_THREE) {
            iType = NWDevType.IirAirTelecontroller.getTypeValue();

        } else if (tpye == 0) {
            // Code 0 has no named constant here but maps to IirDefindTelecontroller, 0xFEF.
            iType = NWDevType.IirDefindTelecontroller.getTypeValue();
        } else if (tpye == DIY_TYPE_THREE) {
            iType = NWDevType.IirDIYTelecontroller.getTypeValue();
        } else if (tpye == JIDINGHE_TYPE_THREE) {
            iType = NWDevType.IirJidingheTelecontroller.getTypeValue();
        } else if (tpye == AIR_CLEANER_THREE) {
            iType = NWDevType.IirAclTelecontroller.getTypeValue();
        } else if (tpye == IPTV_TPYE_THREE) {
            iType = NWDevType.IirIptvTelecontroller.getTypeValue();
        } else if (tpye == AUD_TPYE_THREE) {
            iType = NWDevType.IirAudTelecontroller.getTypeValue();
        }

        return iType;

    }
}
