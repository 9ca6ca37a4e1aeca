package rs.webrest.com.custom;

import java.util.Collections;
import java.util.Comparator;

import rs.webrest.com.getset.GetSetSort;

/**
 * A list of sort keys that returns a sorted copy of itself.
 */
public class SortArrayList extends java.util.ArrayList<GetSetSort> {

    /**
     * Returns a new list ordered by name (type 0, ignoring case, a null name as ""), dValue
     * (type 1) or lValue (type 2), ascending or descending. The sort is stable, so equal keys keep
     * their order. Another type returns an unsorted copy. This list is left as it is.
     */
    public SortArrayList sort(final int type, final boolean ascending) {
        SortArrayList sorted = new SortArrayList();
        sorted.addAll(this);
        Comparator<GetSetSort> comparator = new Comparator<GetSetSort>() {
            @Override
            public int compare(GetSetSort a, GetSetSort b) {
                switch (type) {
                    case 0:
                        String n1 = a.getName() == null ? "" : a.getName();
                        String n2 = b.getName() == null ? "" : b.getName();
                        return n1.compareToIgnoreCase(n2);
                    case 1:
                        return Double.compare(a.getdValue(), b.getdValue());
                    case 2:
                        return Long.compare(a.getlValue(), b.getlValue());
                    default:
                        return 0;
                }
            }
        };
        Collections.sort(sorted, ascending ? comparator : Collections.reverseOrder(comparator));
        return sorted;
    }
}
