/*
 * Turns a list of group labels and a map from each label to its child list into a two-level
 * navigation list, where each group's position also selects its background drawable from a
 * parallel array. getGroupView inflates a row or reuses one through the ViewHolder tag, then picks
 * the icon, text colour, row background and plus/minus indicator from whether the group is
 * expanded and whether it has children. getGroupView also registers the adapter as the list's
 * expand listener, so onGroupExpand can use grp_pos to collapse the previously opened group that
 * has children. Every label in array must be a key of sub_list, because each count and child
 * lookup dereferences the map result.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import rs.webrest.ar.R;

public class ILBA_MainDrawer1 extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener
{
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Group labels in display order; a label's index is its group position and the label itself is
     * the key into sub_list.
     */
    private String[]array;
    private HashMap<String, ArrayList>sub_list;
    /**
     * One background resource per group, read by group position in getGroupView, so it needs at
     * least as many entries as array.
     */
    private int[]drawableArray;
    private ExpandableListView listView;
    /**
     * Position of the most recently expanded group that has children, or -1 before any such group
     * has been expanded.
     */
    private int grp_pos=-1;
    public ILBA_MainDrawer1(Context context, String[] array, HashMap<String, ArrayList> sub_list, int[] draw, ExpandableListView list)
    {
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
        this.array=array;
        this.drawableArray = draw;
        this.sub_list=sub_list;
        this.listView=list;
    }

    @Override
    public int getGroupCount() {
        return array.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A label with no entry in sub_list makes get return null, and size() then throws
        // NullPointerException.
        return sub_list.get(array[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's child list, not its label.
        return sub_list.get(array[groupPosition]);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sub_list.get(array[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, so a child id is unique only within its group and the same number
        // repeats across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder=null;
        if(convertView==null)
        {
            viewHolder=new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.listdraweritem, null);
            viewHolder.listItem = (TextView) convertView.findViewById(R.id.tvListitem);
            viewHolder.ivListItem = (ImageView) convertView.findViewById(R.id.ivListItemLDI);
            viewHolder.imgAddGL = (ImageView) convertView.findViewById(R.id.imgAddGL);
            convertView.setTag(viewHolder);
        }else
        {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The expand listener is set again on every group bind, so onGroupExpand is only connected
        // once at least one group row has been drawn.
        listView.setOnGroupExpandListener(this);
        // Clears the foreground icon first so a recycled row does not keep another group's icon;
        // groups without children, or with unmatched labels, show only the background from
        // drawableArray.
        viewHolder.ivListItem.setImageResource(0);

        if(getChildrenCount(groupPosition)!=0)
        {
            int check=-1;
            String group=array[groupPosition].toLowerCase();
            // Label matching is on the lowercased text, so "Markets" and "MARKETS" both select 0;
            // "investment tool" selects 3, for which the next switch sets no icon.
            switch (group)
            {
                case "markets":
                    check=0;
                    break;
                case "trading":
                    check=1;
                    break;
                case "analytics":
                    check=2;
                    break;
                case "investment tool":
                    check=3;
                    break;
            }
            switch (check)
            {
                case 0:
                    // Example: an expanded "Markets" group gets mkt_yllw and a collapsed one gets
                    // market_white.
                    viewHolder.ivListItem.setImageResource(isExpanded ? R.mipmap.mkt_yllw : R.mipmap.market_white);
                    break;
                case 1:
                    viewHolder.ivListItem.setImageResource(isExpanded ? R.mipmap.trade_yllw : R.mipmap.trade_1);
                    break;
                case 2:
                    viewHolder.ivListItem.setImageResource(isExpanded ? R.mipmap.anly_yllw : R.mipmap.analytics2);
                    break;

            }
        }


        if (isExpanded)
        {
            // Text starts white and is then switched to orange1 for the four named groups when
            // they have children.
            viewHolder.listItem.setTextColor(ContextCompat.getColor(context, R.color.white));
            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
            if(getChildrenCount(groupPosition)!=0)
            {
                int check=-1;
                String group=array[groupPosition].toLowerCase();
                switch (group)
                {
                    case "markets":
                        check=0;
                        break;
                    case "trading":
                        check=1;
                        break;
                    case "analytics":
                        check=2;
                        break;
                    case "investment tool":
                        check=3;
                        break;
                    default: check=-1;
                        break;
                }
                switch (check)
                {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        viewHolder.listItem.setTextColor(ContextCompat.getColor(context, R.color.orange1));
                        break;

                }

            }

            // An expanded group with no children shows a transparent indicator; one with children
            // gets the watch_head_bg background and the minus icon.
            if(getChildrenCount(groupPosition)==0)
            {
                viewHolder.imgAddGL.setImageResource(R.color.transparent);
            }else
            {
                convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.watch_head_bg));
                viewHolder.imgAddGL.setImageResource(R.mipmap.minus_yellow);
            }
        }else
        {
            // Collapsed rows always have white text and a transparent background; only groups with
            // children show the add (plus) icon.
            if(getChildrenCount(groupPosition)==0)
            {
                viewHolder.listItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.imgAddGL.setImageResource(R.color.transparent);
            }else
            {
                viewHolder.listItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.imgAddGL.setImageResource(R.mipmap.add_white);
            }

            convertView.setBackgroundColor(ContextCompat.getColor(context,R.color.transparent));
        }
        viewHolder.listItem.setText(array[groupPosition]);
        viewHolder.ivListItem.setBackgroundResource(drawableArray[groupPosition]);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {

        // Child lists must hold Strings, since each child is cast to String here.
        String child = (String) getChild(groupPosition, childPosition);
        ViewHolder viewHolder=null;
        if(convertView==null)
        {
            viewHolder=new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.draw_list_item,null);
            viewHolder.child_list = (TextView) convertView.findViewById(R.id.expandedListItem);
            viewHolder.llChildLaytMD = (LinearLayout) convertView.findViewById(R.id.llChildLaytMD);
            convertView.setTag(viewHolder);
        }else
        {
            viewHolder=(ViewHolder) convertView.getTag();

        }

        viewHolder.child_list.setText(child);


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public void onGroupExpand(int grp_pos)
    {
        // keep only one group with children expanded at a time
        if (getChildrenCount(grp_pos)!=0) {

            // Example: expanding group 2 and then group 4 collapses group 2 and stores 4;
            // expanding 4 again collapses nothing. Groups without children neither collapse others
            // nor change grp_pos.
            if (this.grp_pos!=-1) {
                if (this.grp_pos!=grp_pos) {
                    listView.collapseGroup(this.grp_pos);
                }
            }
            this.grp_pos=grp_pos;
        }

    }

    /**
     * Shared by both row kinds: group rows fill listItem, ivListItem and imgAddGL, while child
     * rows fill child_list and llChildLaytMD.
     */
    class ViewHolder
    {
        TextView listItem,child_list;
        ImageView ivListItem,imgAddGL;
        LinearLayout llChildLaytMD;
    }
}
