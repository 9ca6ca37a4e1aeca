/*
 * Binds GetSetNewRecom messages to RecyclerView rows showing a date and a message, where a message
 * longer than 300 characters is cut short and gets a more/less toggle. The adapter keeps its own
 * copy of the items, and notifyItem replaces one entry and rebinds every row. moreLess holds the
 * single expanded position, and onClick flips it and rebinds all rows, so expanding one message
 * collapses any other. Exceptions in the constructor, notifyItem, binding and click handling are
 * logged to Crashlytics instead of being thrown.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetNewRecom;

public class ILBA_NewsRecom extends RecyclerView.Adapter<ILBA_NewsRecom.ViewHolder> implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<GetSetNewRecom> list;
    /**
     * Position whose message is shown in full, or -1 when every long message is cut short.
     */
    private int moreLess = -1;
    private ListView listView;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvdate, tvmsg, tvUserID, tvMore;

        public ViewHolder(View itemView) {
            super(itemView);
            try {
                tvdate = (TextView) itemView.findViewById(R.id.tvDateR);
                tvmsg = (TextView) itemView.findViewById(R.id.tvMsgR);
                tvUserID = (TextView) itemView.findViewById(R.id.tvUserID);
                tvMore = (TextView) itemView.findViewById(R.id.tvMore);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    public ILBA_NewsRecom(Context context, List<GetSetNewRecom> list) {
        try {
            this.context = context;
            this.list = new ArrayList<>();
            this.list.addAll(list);
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * An out-of-range pos throws inside the try, so it is only logged and the list stays as it
     * was.
     */
    public void notifyItem(int pos, GetSetNewRecom item) {
        try {
            this.list.set(pos, item);
            notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving the attaching to RecyclerView.
        View view = inflater.inflate(R.layout.rv_news_recom, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;

    }

    /**
     * Returns the adapter's own list, not a copy; edits made through it show only after a notify
     * call.
     */
    public List<GetSetNewRecom> getList() {
        return this.list;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            GetSetNewRecom get = list.get(position);
            String text = get.getText();
            if (text == null)
                text = "";
            // long texts are cut and get a more/less toggle
            boolean isMore = false;
            // A message of exactly 300 characters is shown whole with no toggle, while one of 301
            // is cut to its first 299 characters.
            if (text.length() > 300) {
                isMore = true;
                text = text.substring(0, 299);
            }
            if (isMore) {
                holder.tvMore.setOnClickListener(this);
                // The tag tells onClick which position to expand; it is refreshed on every bind,
                // so a recycled holder reports its current row.
                holder.tvMore.setTag(position);
                holder.tvMore.setSelected(true);
                holder.tvMore.setVisibility(View.VISIBLE);
            } else {
                holder.tvMore.setVisibility(View.GONE);
            }
            if (moreLess == position) {
                // The expanded row shows the untrimmed text and offers "less" to cut it again.
                holder.tvmsg.setText(get.getText());
                holder.tvMore.setText("less");
            } else {
                holder.tvmsg.setText(text);
                holder.tvMore.setText("more");
            }

            try {
                String date = get.getTime();
                holder.tvdate.setText(date);
            } catch (Exception e) {
                holder.tvdate.setText("");
                Crashlytics.logException(e);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tvMore:
                    // A second tap on the expanded row's toggle resets moreLess to -1, cutting
                    // that message back.
                    int pos = (int) v.getTag();
                    if (moreLess == pos) {
                        moreLess = -1;
                    } else {
                        moreLess = pos;
                    }
                    notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
