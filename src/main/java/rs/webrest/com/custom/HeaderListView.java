/*
 * Stacks a ListView and a header frame in one FrameLayout, so the frame draws over the top of the
 * list. Each scroll event passes the first visible position to pinHeader. pinHeader asks the
 * adapter for that position's section and puts the section's header view in the frame. setAdapter
 * makes the adapter both the list's data and its item click listener, and resets the pinned
 * header.
 */
package rs.webrest.com.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView for a SectionAdapter whose current section's header stays pinned at the top while
 * the section's rows scroll under it.
 */
public class HeaderListView extends FrameLayout {

    private ListView listView;
    private FrameLayout header;
    private SectionAdapter adapter;
    private View headerView;
    /**
     * The section whose header is in the frame. The value -1 means none, so the first pin always
     * builds a view.
     */
    private int headerSection = -1;

    public HeaderListView(Context context) {
        super(context);
        init(context);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        header = new FrameLayout(context);
        // Added after the list, so it draws on top of it.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                pinHeader(firstVisibleItem);
            }
        });
    }

    public void setAdapter(SectionAdapter adapter) {
        this.adapter = adapter;
        // Cleared so that a new adapter's header is built afresh even when its section number
        // matches the old one.
        headerSection = -1;
        header.removeAllViews();
        headerView = null;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * Shows the header of the section the first visible row belongs to; none while that row is
     * itself the header (it is on screen already) or the section has no header.
     */
    private void pinHeader(int firstVisibleItem) {
        if (adapter == null || adapter.getCount() == 0) {
            header.setVisibility(GONE);
            return;
        }
        int section = adapter.getSection(firstVisibleItem);
        // Hides the frame while the section's own header row is the first child with its top at or
        // below the list's top, that is, fully in view. At a top of -5 the row has begun to scroll
        // off, and the pinned copy takes its place.
        if (section == -1 || !adapter.hasSectionHeaderView(section)
                || (adapter.isSectionHeader(firstVisibleItem) && listView.getChildCount() > 0
                && listView.getChildAt(0).getTop() >= 0)) {
            header.setVisibility(GONE);
            return;
        }
        // The header view is rebuilt only when the section changes. It is inflated with no view to
        // recycle.
        if (section != headerSection) {
            headerView = adapter.getSectionHeaderView(section, null, header);
            header.removeAllViews();
            if (headerView != null) {
                header.addView(headerView);
            }
            headerSection = section;
        }
        // A section that gives a null header view leaves the frame hidden.
        header.setVisibility(headerView == null ? GONE : VISIBLE);
    }
}
