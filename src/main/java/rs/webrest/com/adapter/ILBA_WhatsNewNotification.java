/*
 * Shows general messages in a RecyclerView. Each card shows a date and time taken from the
 * message's RMDATE, an optional link, an optional image loaded with Picasso, and the message text
 * rendered as HTML. Text over 300 characters is cut with a bold "Read More" marker. The link, the
 * image and the Read More header report clicks to the OnClickerW callback given at construction,
 * passing either a string or the whole message. Any exception while binding is reported through
 * StatMethod.sendCrashlytics instead of being thrown.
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

public class ILBA_WhatsNewNotification extends RecyclerView.Adapter<ILBA_WhatsNewNotification.ViewHolder> implements View.OnClickListener {

    /**
     * The messages are copied into this adapter's own list, and nothing in the adapter updates it
     * after construction.
     */
    private ArrayList<GetSetGenMsgs> list = new ArrayList<>();
    private Context context;
    private OnClickerW onClickObjW;
    public ILBA_WhatsNewNotification(Context context, List<GetSetGenMsgs> getSetLNList, OnClickerW onClickObjW) {
        this.list.addAll(getSetLNList);
        this.context = context;
        this.onClickObjW = onClickObjW;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_whatsnewnoti, parent, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A malformed message (for example RMDATE with no "T", or a time shorter than five
        // characters) throws inside this block. The error is reported and the rest of that card is
        // left unbound.
        try
        {
            final GetSetGenMsgs getSet=list.get(position);
            // RMDATE is split at "T" into a date part and a time part. For a time part "14:30:00",
            // the hour is 14, so the suffix becomes " PM" and the text shows "14:30 PM". The hour
            // is not converted to a 12-hour clock.
            String date[]=getSet.getRMDATE().split("T");

            String AM_PM=" AM";
            String hour[]=date[1].split(":");
            int h = Integer.valueOf(hour[0]);
            if(h>=12)
                AM_PM=" PM";

            // If the date part fails to parse, RM_Date stays empty, the error is reported, and the
            // card still shows the time.
            String RM_Date="";
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date rmdate = sdf.parse(date[0]);

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                RM_Date=dateFormat.format(rmdate);
            }
            catch (Exception e)
            {
                StatMethod.sendCrashlytics(e);
            }
            holder.tvDate1.setText(RM_Date+" "+date[1].substring(0,5)+AM_PM);
            String rmweburl=getSet.getRMWEBURL();
            String rmmediafile=getSet.getRNMMEDIAFILE();

            // An empty web URL hides the link view, and a non-empty one shows it again. Visibility
            // is set both ways because holders are reused.
            if(!(rmweburl).equals("")) {
                holder.tvSubMsgLN1.setTag(rmweburl);
                holder.tvSubMsgLN1.setVisibility(View.VISIBLE);
                holder.tvSubMsgLN1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read back from the view's tag at click time, so it always
                        // matches the message last bound to this holder.
                        onClickObjW.onClickW(holder.tvSubMsgLN1.getTag().toString());

                    }
                });
            }
            else
            {
                holder.tvSubMsgLN1.setVisibility(View.GONE);
            }

            if(!(rmmediafile).equals("")) {
                holder.imLN1.setTag(rmmediafile);
                holder.imLN1.setVisibility(View.VISIBLE);
                // The image is loaded asynchronously and scaled with fit() to the ImageView's
                // size; tapping it passes the media file string to onClickW.
                Picasso.with(context).load(rmmediafile).fit().into(holder.imLN1);
                holder.imLN1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickObjW.onClickW(holder.imLN1.getTag().toString());

                    }
                });
            }
            else
            {
                holder.imLN1.setVisibility(View.GONE);
            }

            String str=getSet.getRMMSG();

            // For example, a 450-character message becomes its first 300 characters plus "...
            // <b>Read More</b>", and tapping the header passes the full message object to
            // sendNewsDataW.
            if(str.length()>300)
            {
                str=str.substring(0, 300) +"... <b>Read More</b>";
                holder.tvHeader.setTag(position);
                holder.tvHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the tag set at bind time and is looked up in the
                        // list when the header is tapped.
                        int position=(int)v.getTag();
                        GetSetGenMsgs getSet=list.get(position);
                        onClickObjW.sendNewsDataW(getSet);
                    }
                });
            }
            else
            {
                // Short messages clear both the tag and the listener, so a recycled holder cannot
                // keep a Read More handler from a longer message it showed before.
                holder.tvHeader.setTag(null);
                holder.tvHeader.setOnClickListener(null);
            }

            // Html.fromHtml renders any markup in the message, including the bold Read More added
            // above.
            holder.tvHeader.setText(Html.fromHtml(str));


        }
        catch (Exception e)
        {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Callback for card clicks: onClickW receives the link URL or the media file string, and
     * sendNewsDataW receives the whole message when its truncated header is tapped.
     */
    public interface OnClickerW
    {
        void onClickW(String url);
        void sendNewsDataW(GetSetGenMsgs msg);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeader,tvDate1,tvSubMsgLN1;
        private ImageView imLN1;
        public ViewHolder(View itemView) {
            super(itemView);

            tvHeader=(TextView) itemView.findViewById(R.id.tvHeader);
            tvDate1=(TextView) itemView.findViewById(R.id.tvDate1);
            tvSubMsgLN1=(TextView) itemView.findViewById(R.id.tvSubMsgLN1);
            imLN1=(ImageView) itemView.findViewById(R.id.imLN1);
        }
    }
}
