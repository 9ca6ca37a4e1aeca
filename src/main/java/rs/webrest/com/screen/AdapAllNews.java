/*
 * Shows a list of news items as cards in a RecyclerView, each with title, optional description,
 * source, time, date-time and optional image. The adapter keeps its own list, which datasetChange
 * replaces and appendAll extends, each followed by a full refresh. While binding, each card's
 * position is stored as a tag on its main layout. The adapter itself handles the click, reads that
 * tag back and passes the matching item to the OnClickInterface callback. Exceptions in
 * construction and binding are logged to Crashlytics rather than rethrown.
 */
package rs.webrest.com.screen;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rs.webrest.com.global.StatMethod;

public class AdapAllNews extends RecyclerView.Adapter<AdapAllNews.Holder> implements View.OnClickListener
{
    public interface OnClickInterface
    {
        void OnClickInterface(GetSetNewsNew getSetNewsNew);
    }


    private LayoutInflater inflater;
    private ArrayList<GetSetNewsNew> list;
    private Context context;

    private String TAG="adapter.AdapAllNews";
    private int sourceMenuID=30,symbolMenuID=10;
    private OnClickInterface clickInterface;

    public AdapAllNews(Context context, List<GetSetNewsNew> list, OnClickInterface onClickInterface)
    {
        try
        {
            this.context = context;
            // The caller's list is copied, so later edits to it do not reach the adapter. A null
            // list throws here, and the exception is logged, not rethrown.
            this.list = new ArrayList<>(list);
            this.inflater = LayoutInflater.from(context);
            clickInterface=onClickInterface;

        }catch(Exception E)
        {
            Crashlytics.logException(E);
        }
    }

    public void datasetChange(List<GetSetNewsNew> list)
    {
        try
        {
            // Contents are replaced in place, so the list object created in the constructor stays
            // the one the adapter reads.
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }catch(Exception E)
        {
            Crashlytics.logException(E);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)//return row class
    {
        View view=inflater.inflate(R.layout.list_card, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        try
        {
            String updatedTime="";
            String formatTime  = "h";
            // Pattern used to parse the stored item time, a local timestamp with no zone part;
            // formatTime is the output pattern passed alongside.
            String formatDate  = "yyyy-MM-dd'T'HH:mm:ss";
            GetSetNewsNew gsnn = list.get(position);

            holder.tvTitleLC.setText(gsnn.getRnTitle().trim());

            // The description is hidden when it is null, empty, or the text "null" or "na" in any
            // case. Visibility is set in both branches because a recycled holder keeps whatever
            // state its last item left.
            if(gsnn.getRnDescription()==null || gsnn.getRnDescription().equalsIgnoreCase("null") || gsnn.getRnDescription().equalsIgnoreCase("na") || gsnn.getRnDescription().equalsIgnoreCase(""))
            {
                holder.tvDescripLC.setVisibility(View.GONE);
            }
            else
            {
                holder.tvDescripLC.setVisibility(View.VISIBLE);
                holder.tvDescripLC.setText(gsnn.getRnDescription().trim());
            }


            holder.tvSrcLC.setText(gsnn.getRnSource().trim());

            updatedTime = TimeUtil.utcFormatter(gsnn.getRnTime(),formatDate ,formatTime);
            holder.tvTimeLC.setText(updatedTime);

            // The date-time text has its own try block, so a failure here is reported but still
            // lets the click tag and image below be bound.
            try
            {
                updatedTime = TimeUtil.utcFormatterTimeDate(gsnn.getRnTime(),formatDate ,formatTime);
                holder.tvDateTime.setText(updatedTime);
            }
            catch (Exception e)
            {
                StatMethod.sendCrashlytics(e);
            }

            gsnn.getRnSymbol();

            // Storing the adapter position as the tag lets the single shared listener in onClick
            // find the item again.
            holder.llMainNews.setTag(position);
            holder.llMainNews.setOnClickListener(this);


            // Only links starting with "http", which includes "https", are loaded; anything else
            // hides the image.
            if(gsnn.getRnImageLink().trim().startsWith("http"))
            {
                holder.ivLC.setVisibility(View.VISIBLE);
                Picasso.with(context).load(gsnn.getRnImageLink()).fit().centerCrop().into(holder.ivLC);
            }
            else
            {
                holder.ivLC.setVisibility(View.GONE);
            }

        } catch(Exception E)
        {
            Crashlytics.logException(E);
        }
    }

    @Override
    public int getItemCount()
    {
        return  list.size();
    }

    public void appendAll(List<GetSetNewsNew> list)
    {
        try
        {
            // Inserting at index size() adds the new items after the current ones.
            // notifyDataSetChanged then redraws every row, not just the added ones.
            this.list.addAll(this.list.size(),list);
            notifyDataSetChanged();
        }catch(Exception E)
        {
            Crashlytics.logException(E);
        }
    }

    /**
     * Each card's child views are looked up once, when the holder is created, and reused on every
     * bind.
     */
    public class Holder extends RecyclerView.ViewHolder
    {
        private TextView tvTitleLC,tvDescripLC,tvSrcLC,tvTimeLC,tvDescription,tvSymbolLC,tvDateTime;
        private LinearLayout llMainNews;
        private ImageView ivBookMarkLC,ivShareLC,ivSentiLC,tvOptionsLC,ivDotLC,ivLC;

        public Holder(View itemView)
        {
            super(itemView);
            try
            {
                tvTitleLC=(TextView)itemView.findViewById(R.id.tvTitleLC);
                tvDescripLC=(TextView)itemView.findViewById(R.id.tvDescripLC);
                tvSrcLC=(TextView)itemView.findViewById(R.id.tvSrcLC);
                tvSymbolLC=(TextView) itemView.findViewById(R.id.tvSymbolLC);
                tvTimeLC=(TextView)itemView.findViewById(R.id.tvTimeLC);
                llMainNews=(LinearLayout)itemView.findViewById(R.id.llMainNews);
                tvDateTime=(TextView)itemView.findViewById(R.id.tvDateTime);
                ivLC=(ImageView)itemView.findViewById(R.id.ivLC);
            }catch(Exception E)
            {
                Crashlytics.logException(E);
            }
        }
    }

    /**
     * Builds a menu with one entry per "|"-separated symbol, then one for the source, all in group
     * position. Ids and orders step by two. For example, "A|B" gives ids 1 and 3 with orders 2 and
     * 4, and the source entry gets id 5 with order 6.
     */
    private void createPopup(Holder holder, int position)
    {
        GetSetNewsNew getSetNewsNew = list.get(position);
        String symbol = getSetNewsNew.getRnSymbol();
        PopupMenu popupMenu  = new PopupMenu(this.context, holder.tvOptionsLC);
        String[] symbolAr;
        String sourceVal;
        int i =0;

        if(!isSymbolBlank(symbol))
        {
            symbolAr = symbol.split("\\|");

            for (String symVal : symbolAr)
            {
                popupMenu.getMenu().add(position, i+1, i+2, this.context.getString(R.string.more_symbol) + " " + symVal);
                i=i+2;
            }
        }

        sourceVal = getSetNewsNew.getRnSource();
        popupMenu.getMenu().add(position, i+1, i+2, this.context.getString(R.string.more_source) + " "+ sourceVal);
        popupMenu.show();
    }

    @Override
    public void onClick(View v)
    {
        // Only clicks on the main card layout are handled. The Object tag is unboxed back to the
        // int stored while binding.
        if(v.getId()==R.id.llMainNews)
        {
            GetSetNewsNew getSetNewsNew;
            int pos=(int)v.getTag();
            getSetNewsNew=list.get(pos);
            clickInterface.OnClickInterface(getSetNewsNew);
        }
    }

    /**
     * A symbol counts as blank if it is null, empty or exactly "NA". This check is case-sensitive,
     * unlike the description check.
     */
    private boolean isSymbolBlank(String symbol)
    {
        if(symbol == null || symbol.equals("") || symbol.equals("NA"))
        {
            return true;
        }
        else return false;
    }
}
