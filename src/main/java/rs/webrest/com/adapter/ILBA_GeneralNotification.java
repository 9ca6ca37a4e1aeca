/*
 * Binds general notification messages to a RecyclerView. Each row shows a formatted date and time,
 * an optional link, an optional image and the message rendered as HTML. Taps on the link or the
 * image pass their URL string to the OnClicker given in the constructor, and taps on a shortened
 * message pass the whole record to sendNewsData. Any exception while binding a row is reported
 * through StatMethod.sendCrashlytics and leaves that row partly filled.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetGenMsgs;
import rs.webrest.com.global.StatMethod;

public class ILBA_GeneralNotification extends RecyclerView.Adapter<ILBA_GeneralNotification.ViewHolder> implements View.OnClickListener {
    private ArrayList<GetSetGenMsgs> list;
    private Context context;
    private OnClicker onClickObj;

    public ILBA_GeneralNotification(final Context context, List<GetSetGenMsgs> list, OnClicker onClicker) {
        // The caller's items are copied into a new list, and the adapter reads only this copy.
        this.list = new ArrayList<GetSetGenMsgs>(list);
        this.context = context;
        this.onClickObj = onClicker;
    }

    /**
     * Callbacks from the host: onClick receives a link or image URL, and sendNewsData receives a
     * record whose message was shortened.
     */
    public interface OnClicker {
        void onClick(String v);

        void sendNewsData(GetSetGenMsgs pojo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_generalnoti, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final GetSetGenMsgs pojo = list.get(position);

            // RMDATE is split at "T" into date and time. An hour of 12 or more gets "PM", and the
            // hour is shown in 12-hour form, so "14:05" shows as "02:05 PM".
            String[] momentDatetime = pojo.getRMDATE().split("T");
            // Takes the hour text before the first colon; for example, "09:30:00" gives "09",
            // which becomes 9 and AM, while "00" becomes 12 AM.
            String rmtime = momentDatetime[1].split(":")[0];
            String amPm = "AM";
            if (Integer.valueOf(rmtime) >= 12)
                amPm = "PM";
            int hour12 = Integer.valueOf(rmtime) % 12 == 0 ? 12 : Integer.valueOf(rmtime) % 12;

            String formattedString = "";
            try {
                // A date part that does not match yyyy-MM-dd is reported and leaves the date text
                // empty, while the time is still shown.
                Date newdt = new SimpleDateFormat("yyyy-MM-dd").parse(momentDatetime[0]);
                formattedString = new SimpleDateFormat("dd MMM yyyy").format(newdt);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }

            // Characters 2 to 4 of the time part supply ":mm", so the time must start with a
            // two-digit hour; "09:30:00" yields "09:30 AM".
            holder.tvDate.setText(formattedString + " " + (hour12 < 10 ? "0" : "") + hour12 + momentDatetime[1].substring(2, 5) + " " + amPm);

            final String subjectLink = pojo.getRMWEBURL();
            final String rnmmediafileURL = pojo.getRNMMEDIAFILE();

            // An empty URL hides the view. A non-empty one is stored as the tag, so the click
            // handler reads the URL of the current binding.
            if (!subjectLink.equals("")) {
                holder.tvSubMsgLN.setTag(subjectLink);
                holder.tvSubMsgLN.setVisibility(View.VISIBLE);
                holder.tvSubMsgLN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickObj.onClick(holder.tvSubMsgLN.getTag().toString());
                    }
                });
            } else {
                holder.tvSubMsgLN.setVisibility(View.GONE);
            }

            if (!rnmmediafileURL.equals("")) {
                holder.imLN.setTag(rnmmediafileURL);
                holder.imLN.setVisibility(View.VISIBLE);

                // fit() scales the loaded image to the ImageView's measured size.
                Picasso.with(context).load(rnmmediafileURL).fit().into(holder.imLN);
                holder.imLN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickObj.onClick(holder.imLN.getTag().toString());
                    }
                });
            } else {
                holder.imLN.setVisibility(View.GONE);
            }

            String RMMSG = pojo.getRMMSG();
            // Only messages longer than 300 characters are cut to their first 300 and given a bold
            // Read More; only these make the text tappable.
            if (RMMSG.length() > 300) {
                RMMSG = RMMSG.substring(0, 300) + "... <b>Read More</b>";
                holder.tvMain.setTag(position);
                holder.tvMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position comes from the tag set at bind time and indexes this
                        // adapter's own list.
                        int position = Integer.parseInt(view.getTag().toString());
                        GetSetGenMsgs pojo = list.get(position);

                        onClickObj.sendNewsData(pojo);
                    }
                });
            } else {
                // A recycled holder must not keep the listener of a previous long message
                holder.tvMain.setOnClickListener(null);
            }

            // Renders the message and any HTML markup it contains.
            holder.tvMain.setText(Html.fromHtml(RMMSG));
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View view) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMain, tvDate, tvSubMsgLN;
        private ImageView imLN;

        public ViewHolder(View itemView) {
            super(itemView);

            tvMain = (TextView) itemView.findViewById(R.id.tvMain);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);

            imLN = (ImageView) itemView.findViewById(R.id.imLN);
            tvSubMsgLN = (TextView) itemView.findViewById(R.id.tvSubMsgLN);
        }
    }
}
