/*
 * Names fixed positions in two attribute-id tables, so that a TypedArray obtained with one table
 * can be read by position instead of by id. styleableIds holds 60 ids and styleableIdsExtended
 * holds 80. Each int constant is only an index, and nothing but its name prefix and its callers
 * ties it to a table. BarrierView passes styleableIds to obtainStyledAttributes and compares
 * TypedArray.getIndex results with barrierTypeIndex and allowsGoneWidgetsIndex. No code here
 * checks the pairing, so an index used with the other table silently reads a different attribute.
 */
package app.barrier;

/**
 * Constants are declared interleaved rather than in value order, so look a position up by its
 * number, not by its place in the list. Names starting with extended index styleableIdsExtended,
 * and the rest index styleableIds.
 */
public final class BarrierAttrs {
    /**
     * Each styleableIndexN simply holds N. Together they cover positions 8 through 59 of
     * styleableIds, and 59 is the last of its 60 entries.
     */
    public static final int styleableIndex26 = 26;
    public static final int extendedRotationXIndex = 21;
    public static final int extendedIndex75 = 75;
    public static final int styleableIndex27 = 27;
    public static final int extendedRotationYIndex = 22;
    public static final int extendedIndex76 = 76;
    public static final int styleableIndex28 = 28;
    public static final int extendedMarginStartIndex = 23;
    public static final int extendedIndex77 = 77;
    public static final int styleableIndex29 = 29;
    public static final int extendedMarginEndIndex = 24;
    public static final int extendedIndex78 = 78;
    public static final int styleableIndex30 = 30;
    public static final int extendedTranslationZIndex = 25;
    public static final int extendedIndex79 = 79;
    public static final int styleableIndex31 = 31;
    /**
     * Holds 26, like styleableIndex26, but the two name different entries because they index
     * different tables. Equal numbers do not imply the same attribute across the two arrays.
     */
    public static final int extendedElevationIndex = 26;
    public static final int styleableIndex32 = 32;
    /**
     * Positions 27 and 28 here hold the same ids as positions 5 and 6 of styleableIds (2130968631
     * and 2130968632). Code that switches tables must also switch from allowsGoneWidgetsIndex and
     * barrierTypeIndex to these constants.
     */
    public static final int extendedAllowsGoneWidgetsIndex = 27;
    public static final int styleableIndex33 = 33;
    public static final int extendedBarrierTypeIndex = 28;
    public static final int styleableIndex34 = 34;
    /**
     * extendedIndexN holds N for 29, 30 and 33 through 79. Positions 9 to 12, 31 and 32 of
     * styleableIdsExtended have no named constant and can only be addressed by number.
     */
    public static final int extendedIndex29 = 29;
    public static final int styleableIndex35 = 35;
    public static final int extendedIndex30 = 30;
    public static final int styleableIndex36 = 36;
    public static final int extendedIndex33 = 33;
    public static final int styleableIndex37 = 37;
    public static final int extendedIndex34 = 34;
    public static final int styleableIndex38 = 38;
    public static final int extendedIndex35 = 35;
    public static final int styleableIndex39 = 39;
    public static final int extendedIndex36 = 36;
    public static final int styleableIndex40 = 40;
    public static final int extendedIndex37 = 37;
    public static final int styleableIndex41 = 41;
    public static final int extendedIndex38 = 38;
    public static final int styleableIndex42 = 42;
    public static final int extendedIndex39 = 39;
    public static final int styleableIndex43 = 43;
    public static final int extendedIndex40 = 40;
    public static final int styleableIndex44 = 44;
    public static final int extendedIndex41 = 41;
    public static final int styleableIndex45 = 45;
    public static final int extendedIndex42 = 42;
    public static final int styleableIndex46 = 46;
    public static final int extendedIndex43 = 43;
    public static final int styleableIndex47 = 47;
    public static final int extendedIndex44 = 44;
    public static final int styleableIndex48 = 48;
    public static final int extendedIndex45 = 45;
    public static final int styleableIndex49 = 49;
    public static final int extendedIndex46 = 46;
    public static final int styleableIndex50 = 50;
    public static final int extendedIndex47 = 47;
    public static final int styleableIndex51 = 51;
    public static final int extendedIndex48 = 48;
    public static final int styleableIndex52 = 52;
    public static final int extendedIndex49 = 49;
    /**
     * orientationIndex through barrierTypeIndex name positions 0 to 6 of styleableIds; position 7
     * has no constant of its own.
     */
    public static final int orientationIndex = 0;
    public static final int styleableIndex53 = 53;
    public static final int extendedIndex50 = 50;
    public static final int maxWidthIndex = 1;
    public static final int styleableIndex54 = 54;
    public static final int extendedIndex51 = 51;
    public static final int maxHeightIndex = 2;
    public static final int styleableIndex55 = 55;
    public static final int extendedIndex52 = 52;
    public static final int minWidthIndex = 3;
    public static final int styleableIndex56 = 56;
    public static final int extendedIndex53 = 53;
    public static final int minHeightIndex = 4;
    public static final int styleableIndex57 = 57;
    public static final int extendedIndex54 = 54;
    /**
     * BarrierView reads a boolean at this position into the Barrier's allowsGoneWidget flag.
     */
    public static final int allowsGoneWidgetsIndex = 5;
    public static final int styleableIndex58 = 58;
    public static final int extendedIndex55 = 55;
    /**
     * BarrierView reads the int at this position and passes it to setType, where 5 and 6 are
     * further resolved by layout direction.
     */
    public static final int barrierTypeIndex = 6;
    public static final int styleableIndex59 = 59;
    public static final int extendedIndex56 = 56;
    public static final int styleableIndex8 = 8;
    public static final int extendedIndex57 = 57;
    public static final int styleableIndex9 = 9;
    /**
     * Both tables begin with the same id, 16842948, so position 0 names the same attribute in
     * either table, unlike most other equal positions.
     */
    public static final int extendedOrientationIndex = 0;
    public static final int extendedIndex58 = 58;
    public static final int styleableIndex10 = 10;
    public static final int extendedIdIndex = 1;
    public static final int extendedIndex59 = 59;
    public static final int styleableIndex11 = 11;
    public static final int extendedVisibilityIndex = 2;
    public static final int extendedIndex60 = 60;
    public static final int styleableIndex12 = 12;
    public static final int extendedLayoutWidthIndex = 3;
    public static final int extendedIndex61 = 61;
    public static final int styleableIndex13 = 13;
    public static final int extendedLayoutHeightIndex = 4;
    public static final int extendedIndex62 = 62;
    public static final int styleableIndex14 = 14;
    public static final int extendedMarginLeftIndex = 5;
    public static final int extendedIndex63 = 63;
    public static final int styleableIndex15 = 15;
    public static final int extendedMarginTopIndex = 6;
    public static final int extendedIndex64 = 64;
    public static final int styleableIndex16 = 16;
    public static final int extendedMarginRightIndex = 7;
    public static final int extendedIndex65 = 65;
    public static final int styleableIndex17 = 17;
    public static final int extendedMarginBottomIndex = 8;
    public static final int extendedIndex66 = 66;
    public static final int styleableIndex18 = 18;
    public static final int extendedAlphaIndex = 13;
    public static final int extendedIndex67 = 67;
    public static final int styleableIndex19 = 19;
    public static final int extendedPivotXIndex = 14;
    public static final int extendedIndex68 = 68;
    public static final int styleableIndex20 = 20;
    public static final int extendedPivotYIndex = 15;
    public static final int extendedIndex69 = 69;
    public static final int styleableIndex21 = 21;
    public static final int extendedTranslationXIndex = 16;
    public static final int extendedIndex70 = 70;
    public static final int styleableIndex22 = 22;
    public static final int extendedTranslationYIndex = 17;
    public static final int extendedIndex71 = 71;
    public static final int styleableIndex23 = 23;
    public static final int extendedScaleXIndex = 18;
    public static final int extendedIndex72 = 72;
    public static final int styleableIndex24 = 24;
    public static final int extendedScaleYIndex = 19;
    public static final int extendedIndex73 = 73;
    public static final int styleableIndex25 = 25;
    public static final int extendedRotationIndex = 20;
    public static final int extendedIndex74 = 74;

    /**
     * Holds 60 ids in ascending order, as obtainStyledAttributes expects of its attribute array. A
     * TypedArray built from it reports positions 0 to 59, and the non-extended constants refer to
     * these positions.
     */
    public static final int[] styleableIds = new int[] {
            16842948, 16843039, 16843040, 16843071, 16843072, 2130968631, 2130968632, 2130968673, 2130968723,
            2130968724, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865,
            2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873,
            2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881,
            2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968889,
            2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130968897,
            2130968898, 2130968899, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906,
            2130968907, 2130968908, 2130968911
    };

    /**
     * Holds 80 ids, also ascending. Shared ids sit at different positions than in styleableIds:
     * for example, 16843039 is at position 1 there and at position 9 here. Only the extended
     * constants are valid with this table.
     */
    public static final int[] styleableIdsExtended = new int[] {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968631, 2130968632,
            2130968673, 2130968724, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864,
            2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871, 2130968872,
            2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880,
            2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888,
            2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896,
            2130968897, 2130968898, 2130968899, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905,
            2130968906, 2130968907, 2130968908
    };
}
