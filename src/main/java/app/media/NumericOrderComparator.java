/*
 * Orders BookItem objects by their order number strings parsed as integers.
 */
package app.media;

import java.util.Comparator;

public class NumericOrderComparator implements Comparator<BookItem> {

    @Override
    public int compare(BookItem l1, BookItem l2) {

        // If either order number is empty the items compare as equal; otherwise "10" against "9"
        // returns 1 because the values compare numerically, and a non-numeric string makes
        // Integer.valueOf throw NumberFormatException.
        if (!"".equals(l1.getOrderNumber()) && !"".equals(l2.getOrderNumber())) {
            int l1OrderNumber = Integer.valueOf(l1.getOrderNumber());
            int l2OrderNumber = Integer.valueOf(l2.getOrderNumber());
            if (l1OrderNumber > l2OrderNumber) return 1;
            else if (l1OrderNumber < l2OrderNumber) return -1;
        }
        return 0;
    }
}
