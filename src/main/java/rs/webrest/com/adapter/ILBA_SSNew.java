/*
 * One ViewHolder per row view wires every tap to itself and resolves the row through
 * getAdapterPosition, so a tap acts on the item bound at that position. The adapter field openPos
 * is the only state the taps change. A tap on a row's main area moves openPos and asks
 * RecyclerView to rebind just the old and new rows, and onBindViewHolder reads openPos back to
 * show or hide the actions and to colour the row. All other taps go straight to the listener with
 * the bound symbol.
 */
package rs.webrest.com.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetSymbol;

/**
 * Search results, recents and favourites of the search screen. Each row shows the symbol, its
 * contract or company name and exchange; its actions (add, trade, quote, chart) are handed to the
 * screen through ILBA_SSNewI.sendSelectedObj with "add", "trade", "snapquote" or "chart".
 * Saved rows (recents/favourites) show their actions at once; in a result list a tap on a row
 * opens its actions, one row at a time. Opened from the chartist menu, a row tap opens the chart.
 */
public class ILBA_SSNew extends RecyclerView.Adapter<ILBA_SSNew.ViewHolder> {

    public interface ILBA_SSNewI {
        void sendSelectedObj(GetSetSymbol obj, String doType);
    }

    private Activity context;
    private ArrayList<GetSetSymbol> list;
    private ILBA_SSNewI listener;
    private boolean isSaved;
    private boolean showAdd;
    private String from;
    private LayoutInflater inflater;
    /**
     * Position of the row whose actions are open; -1 means none.
     */
    private int openPos = -1;

    public ILBA_SSNew(Activity context, ArrayList<GetSetSymbol> list, ILBA_SSNewI listener,
                      boolean isSaved, boolean showAdd, String from) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.isSaved = isSaved;
        this.showAdd = showAdd;
        // A null origin becomes empty, so the equalsIgnoreCase check on a row tap never meets
        // null.
        this.from = from == null ? "" : from;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_search_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetSetSymbol obj = list.get(position);
        // The instrument is matched by prefix without regard to case: "FUTIDX" and "futstk" show
        // as futures, "OPTSTK" as an option, and anything else as a plain symbol.
        String inst = obj.getInst().toUpperCase();

        if (inst.startsWith("FUT")) {
            holder.tvSym.setText(obj.getUnderlying());
            holder.tvName.setText(obj.getExpDate() + " FUT");
        } else if (inst.startsWith("OPT")) {
            holder.tvSym.setText(obj.getUnderlying());
            // The option name reads expiry, option type, then the rupee sign joined to the strike,
            // with single spaces between.
            holder.tvName.setText(obj.getExpDate() + " " + obj.getOptnType() + " "
                    + context.getString(R.string.rupee) + obj.getStrkPrc());
        } else {
            holder.tvSym.setText(obj.getSymShort());
            holder.tvName.setText(obj.getSymLong());
        }
        holder.tvExch.setText(obj.getExch());

        // showAdd is separate from isSaved, so either kind of list can show or hide the add
        // action.
        holder.tvAdd.setVisibility(showAdd ? View.VISIBLE : View.GONE);

        // Saved lists show actions on every row, yet only the row at openPos gets the dark
        // background. Since taps on saved rows never move openPos, those rows stay on the normal
        // background.
        boolean open = isSaved || openPos == position;
        holder.llNav.setVisibility(open ? View.VISIBLE : View.GONE);
        holder.llMain.setBackgroundColor(ContextCompat.getColor(context,
                openPos == position ? R.color.header_dark : R.color.watch_bg));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View llMain, llNav;
        TextView tvSym, tvName, tvExch, tvAdd;

        ViewHolder(View view) {
            super(view);

            llMain = view.findViewById(R.id.llMainLSN);
            llNav = view.findViewById(R.id.llNavLSN);
            tvSym = (TextView) view.findViewById(R.id.tvSymLSN);
            tvName = (TextView) view.findViewById(R.id.tvNameLSN);
            tvExch = (TextView) view.findViewById(R.id.tvExchLSN);
            tvAdd = (TextView) view.findViewById(R.id.tvAddLSN);

            llMain.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
            view.findViewById(R.id.tvTradeLSN).setOnClickListener(this);
            view.findViewById(R.id.tvQuoteLSN).setOnClickListener(this);
            view.findViewById(R.id.tvChartLSN).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the row is being removed or before a pending layout
            // binds it, and the tap is ignored then.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return ;

            GetSetSymbol obj = list.get(pos);

            switch (v.getId()) {
                case R.id.llMainLSN:
                    // Checked before isSaved, so from the chartist menu every row tap, saved or
                    // not, goes to the chart.
                    if (from.equalsIgnoreCase("chartist")) {
                        listener.sendSelectedObj(obj, "chart");
                        break;
                    }
                    if (isSaved)
                        break;

                    // Tapping the open row again closes it.
                    int oldPos = openPos;
                    // Example: with openPos 2, tapping row 5 sets openPos to 5 and rebinds rows 2
                    // and 5. Tapping row 5 again sets it to -1 and rebinds row 5 closed.
                    openPos = (openPos == pos) ? -1 : pos;
                    if (oldPos != -1)
                        notifyItemChanged(oldPos);
                    notifyItemChanged(pos);
                    break;
                case R.id.tvAddLSN:
                    listener.sendSelectedObj(obj, "add");
                    break;
                case R.id.tvTradeLSN:
                    listener.sendSelectedObj(obj, "trade");
                    break;
                case R.id.tvQuoteLSN:
                    listener.sendSelectedObj(obj, "snapquote");
                    break;
                case R.id.tvChartLSN:
                    listener.sendSelectedObj(obj, "chart");
                    break;
            }
        }
    }
}
