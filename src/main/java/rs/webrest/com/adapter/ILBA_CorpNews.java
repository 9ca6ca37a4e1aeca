/*
 * Binds news items to a RecyclerView, showing a heading, a section, the article body rendered from
 * HTML, a date-and-time line and a read-more link. Tapping read-more looks up the item by the
 * position stored on the link and passes it to the SendNewsDataI callback supplied to the
 * constructor.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.webrest.ar.R;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.screen.GetSetCorpNewsGson;

public class ILBA_CorpNews extends RecyclerView.Adapter<ILBA_CorpNews.ViewHolder> implements View.OnClickListener {

    private ArrayList<GetSetCorpNewsGson> list = new ArrayList<>();

    private Context context;
    private SendNewsDataI sendNewsDataI;
    public ILBA_CorpNews(Context context, List<GetSetCorpNewsGson> list,SendNewsDataI sendNewsDataI) {
        // Copies the given items into the adapter's own list, so later additions or removals in
        // the caller's list do not change the rows.
        this.list.addAll(list);
        this.context = context;
        this.sendNewsDataI = sendNewsDataI;
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag holds the position set in onBindViewHolder. Any failure here, such as a
            // missing tag or a stale index, is reported instead of crashing the click.
            int posi = (int) v.getTag();
            GetSetCorpNewsGson getSetCorpNews = list.get(posi);
            switch (v.getId()) {
                case R.id.tvReadMore:
                    sendNewsDataI.sendNewsData(getSetCorpNews);
                    break;
            }
        }catch (Exception e){StatMethod.sendCrashlytics(e);}
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeading,tvSectionName,tvDateTime,tvArtText,tvReadMore;
        public ViewHolder(View itemView) {
            super(itemView);

            tvHeading = itemView.findViewById(R.id.tvHeading);
            tvSectionName = itemView.findViewById(R.id.tvSectionName);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvArtText = itemView.findViewById(R.id.tvArtText);
            tvReadMore = itemView.findViewById(R.id.tvReadMore);
        }

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied to the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_corp_news, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {



            GetSetCorpNewsGson getSetCorpNewsGson = list.get(position);

            holder.tvHeading.setText(getSetCorpNewsGson.getHEADING());
            holder.tvSectionName.setText(getSetCorpNewsGson.getSECTIONNAME());
            // Html.fromHtml turns markup in the article text into styled text instead of showing
            // the raw tags.
            holder.tvArtText.setText(Html.fromHtml(getSetCorpNewsGson.getARTTEXT()));


            // DATE is split on spaces, and only its first token is parsed as dd/MM/yyyy and
            // rewritten as dd MMM yyyy, while the time comes from TIME. If parsing fails, the date
            // part stays empty and the line starts with a space.
            String dateString = getSetCorpNewsGson.getDATE();
            String[] dateTime = dateString.split(" ");
            Date date = null;
            String date2 = "";
            try {
                String outputPattern = "dd MMM yyyy";
                String inputPattern = "dd/MM/yyyy";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                date = inputFormat.parse(dateTime[0]);
                date2 = outputFormat.format(date);
            }catch (Exception e){StatMethod.sendCrashlytics(e);}
            holder.tvDateTime.setText(date2+" "+getSetCorpNewsGson.getTIME());

            // Position and listener are set on every bind because a recycled holder's link would
            // otherwise still point at its previous item.
            holder.tvReadMore.setTag(position);
            holder.tvReadMore.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callback that receives the news item whose read-more link was tapped.
     */
    public interface SendNewsDataI {
        void sendNewsData(GetSetCorpNewsGson getSetCorpNewsGson);
    }
}
