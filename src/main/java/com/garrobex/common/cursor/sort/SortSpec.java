package com.garrobex.common.cursor.sort;

import android.database.Cursor;
import android.text.TextUtils;

import com.garrobex.common.cursor.comparator.CursorComparator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Compares the current rows of two cursors the way an SQL ORDER BY clause
 * ("col [COLLATE NOCASE|LOCALIZED] [ASC|DESC], ...") orders them, with nulls first.
 * A null or empty order finds every row equal.
 */
public final class SortSpec implements CursorComparator {

    private static final class Term {
        String column;
        boolean descending;
        String collation;
    }

    private final List<Term> terms;

    private SortSpec(List<Term> terms) {
        this.terms = terms;
    }

    @Override
    public int compare(Cursor left, Cursor right) {
        for (Term term : terms) {
            int result = compareColumn(term, left, left.getColumnIndex(term.column),
                    right, right.getColumnIndex(term.column));
            if (result != 0) {
                return term.descending ? -result : result;
            }
        }
        return 0;
    }

    private static int compareColumn(Term term, Cursor left, int leftIndex, Cursor right, int rightIndex) {
        final boolean leftNull = leftIndex < 0 || left.isNull(leftIndex);
        final boolean rightNull = rightIndex < 0 || right.isNull(rightIndex);
        if (leftNull || rightNull) {
            return leftNull == rightNull ? 0 : leftNull ? -1 : 1;
        }
        final int leftType = left.getType(leftIndex);
        final int rightType = right.getType(rightIndex);
        if (isNumber(leftType) && isNumber(rightType)) {
            return Double.compare(left.getDouble(leftIndex), right.getDouble(rightIndex));
        }
        if (isNumber(leftType) != isNumber(rightType)) {
            // SQLite puts numbers before text.
            return isNumber(leftType) ? -1 : 1;
        }
        final String leftText = left.getString(leftIndex);
        final String rightText = right.getString(rightIndex);
        if ("NOCASE".equals(term.collation)) {
            return leftText.compareToIgnoreCase(rightText);
        }
        if ("LOCALIZED".equals(term.collation) || "UNICODE".equals(term.collation)) {
            return Collator.getInstance().compare(leftText, rightText);
        }
        return leftText.compareTo(rightText);
    }

    private static boolean isNumber(int type) {
        return type == Cursor.FIELD_TYPE_INTEGER || type == Cursor.FIELD_TYPE_FLOAT;
    }

    public static final class Builder {
        private String sortOrder;

        public Builder setSortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public SortSpec build() {
            final List<Term> terms = new ArrayList<>();
            if (!TextUtils.isEmpty(sortOrder)) {
                for (String part : sortOrder.split(",")) {
                    final String[] words = part.trim().split("\\s+");
                    if (words[0].isEmpty()) {
                        continue;
                    }
                    final Term term = new Term();
                    term.column = words[0];
                    for (int i = 1; i < words.length; i++) {
                        final String word = words[i].toUpperCase(Locale.ROOT);
                        if ("DESC".equals(word)) {
                            term.descending = true;
                        } else if ("COLLATE".equals(word) && i + 1 < words.length) {
                            term.collation = words[++i].toUpperCase(Locale.ROOT);
                        }
                    }
                    terms.add(term);
                }
            }
            return new SortSpec(terms);
        }
    }
}
