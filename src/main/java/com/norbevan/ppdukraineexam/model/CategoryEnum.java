/*
 * Driving categories, each flagged real or not and given a sort position. getSynonyms groups a
 * category with its counterpart, and toReal uses that group to swap a non-real category for the
 * real one it belongs to.
 */
package com.norbevan.ppdukraineexam.model;

import java.util.Arrays;
import java.util.List;

public enum CategoryEnum {
    /**
     * Sort indices interleave the two kinds. By index the values run A1, A, B1, B, BE, C1, C1E, C,
     * CE, D1, D1E, D, DE, T, so each non-real category sits just before its real one.
     */
    A1 (false, 0),
    B1 (false, 2),
    C1 (false, 5),
    D1 (false, 9),
    C1E (false, 6),
    D1E (false, 10),
    A (true, 1),
    B (true, 3),
    C (true, 7),
    D (true, 11),
    T (true, 13),
    BE (true, 4),
    CE (true, 8),
    DE (true, 12);

    private boolean isReal;
    private int sortIndex;
    CategoryEnum(boolean isReal, int sortIndex) {
        this.isReal = isReal;
        this.sortIndex = sortIndex;
    }

    /**
     * Both members of a pair return the same two-element list, and T and BE stand alone. Every
     * constant has a case, so null comes back only for a constant added without one.
     */
    public List<CategoryEnum> getSynonyms() {
        switch (this) {
            case A1:
                return Arrays.asList(A, A1);
            case B1:
                return Arrays.asList(B, B1);
            case C1:
                return Arrays.asList(C, C1);
            case D1:
                return Arrays.asList(D, D1);
            case C1E:
                return Arrays.asList(CE, C1E);
            case D1E:
                return Arrays.asList(DE, D1E);

            case A:
                return Arrays.asList(A, A1);
            case B:
                return Arrays.asList(B, B1);
            case C:
                return Arrays.asList(C, C1);
            case D:
                return Arrays.asList(D, D1);
            case T:
                return Arrays.asList(T);
            case BE:
                return Arrays.asList(BE);
            case CE:
                return Arrays.asList(CE, C1E);
            case DE:
                return Arrays.asList(DE, D1E);
        }
        return null;
    }

    public boolean isReal() {
        return isReal;
    }

    /**
     * Example: C1E is not real, its synonyms are CE and C1E, and CE is real, so CE is returned.
     * Real categories return themselves.
     */
    public CategoryEnum toReal() {
        if (isReal) {
            return this;
        }

        for (CategoryEnum ce: getSynonyms()) {
            if (ce.isReal()) {
                return ce;
            }
        }
        return this;
    }

    public int getSortIndex() {
        return sortIndex;
    }
}
