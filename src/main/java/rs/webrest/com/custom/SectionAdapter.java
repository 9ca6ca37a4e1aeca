package rs.webrest.com.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * A list adapter in sections: each section is an optional header row followed by its rows.
 * Subclasses say how many sections and rows there are and make their views; positions of the
 * flat list are mapped to (section, row) here. Row view types come first, header view types after
 * them. Used by HeaderListView, which also keeps the current section's header on top.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getRowViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getRowItemViewType(int section, int row) {
        return 0;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    /**
     * Called with the section and the row in it when a row (not a header) is tapped.
     */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
        }
        return count;
    }

    /**
     * The section the flat list position falls in, or -1 past the end.
     */
    public int getSection(int position) {
        for (int section = 0; section < numberOfSections(); section++) {
            int size = numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
            if (position < size) {
                return section;
            }
            position -= size;
        }
        return -1;
    }

    /**
     * The row of the flat list position within its section, or -1 for a section header (or past
     * the end).
     */
    protected int getRowInSection(int position) {
        for (int section = 0; section < numberOfSections(); section++) {
            int header = hasSectionHeaderView(section) ? 1 : 0;
            int size = numberOfRows(section) + header;
            if (position < size) {
                return position - header;
            }
            position -= size;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getSection(position) != -1 && getRowInSection(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getRowItem(getSection(position), getRowInSection(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getRowViewTypeCount() + getSectionHeaderViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSection(position);
        if (isSectionHeader(position)) {
            return getRowViewTypeCount() + getSectionHeaderItemViewType(section);
        }
        return getRowItemViewType(section, getRowInSection(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getRowView(section, getRowInSection(position), convertView, parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isSectionHeader(position)) {
            onRowItemClick(parent, view, getSection(position), getRowInSection(position), id);
        }
    }
}
