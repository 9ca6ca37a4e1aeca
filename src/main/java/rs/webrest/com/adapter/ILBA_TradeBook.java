/*
 * Shows trade-book entries with symbol, buy/sell icon, exchange, times, trade and order numbers,
 * quantity, price, value and product. Tapping a row toggles its convert panel through the shared
 * open position, and a star toggle marks a trade as favourite. Clicks are handled by OnClick,
 * which either changes state in this adapter and rebinds, or sends a broadcast carrying the row
 * position. The adapter holds the caller's list itself rather than a copy, so favourite flags set
 * here are visible to the caller, and the caller's changes show after notifyDataSetChanged.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetTradeBook;

public class ILBA_TradeBook extends BaseAdapter
{
    private ArrayList<GetSetTradeBook>	list;
    private Context				        context;
    private LayoutInflater				layoutInflater;

    /**
     * Position of the row whose convert panel is shown, or -1 for none.
     */
    private int							open			= -1;
    private ListView					listView;

    /**
     * The list is stored by reference, so it must not be replaced without rebinding, and positions
     * in broadcasts index the caller's list directly.
     */
    public ILBA_TradeBook(Context context, ArrayList<GetSetTradeBook> list, ListView listView)
    {
        this.context = context;
        this.list = list;
        this.listView = listView;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int i)
    {
        return list.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {

        ViewHolder holder;

        if (convertView == null)
        {

            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.list_tradebook, null);

            holder.llMain = (LinearLayout) convertView.findViewById(R.id.llMainLT);
            holder.symName = (TextView) convertView.findViewById(R.id.tvTradeSymLT);
            holder.imgbuySell = (ImageView) convertView.findViewById(R.id.tvBuySellLT);
            holder.exch = (TextView) convertView.findViewById(R.id.tvExchLT);
            holder.dateTime = (TextView) convertView.findViewById(R.id.tvDateTimeTD);
            holder.time = (TextView) convertView.findViewById(R.id.tvTradeTimeTD);
            holder.tradeno = (TextView) convertView.findViewById(R.id.tvTradeNoTD);
            holder.nestOrdNo = (TextView) convertView.findViewById(R.id.tvOrdNoTD);
            holder.quantity = (TextView) convertView.findViewById(R.id.tvQtyLT);
            holder.price = (TextView) convertView.findViewById(R.id.tvOrdTypeLT);
            holder.tradeValue = (TextView) convertView.findViewById(R.id.tvTradeValTD);
            holder.product = (TextView) convertView.findViewById(R.id.tvProdLT);
            holder.exchOrdNo = (TextView) convertView.findViewById(R.id.tvExchOrdNoTD);
            holder.convert = (Button) convertView.findViewById(R.id.btnConvTD);
            holder.viewSwitchStarTrade = (ViewSwitcher) convertView.findViewById(R.id.viewSwitchStarTrade);

            // One listener per inflated row is shared by its main layout, its convert button and
            // its star switcher.
            OnClick onClick = new OnClick();
            holder.llMain.setOnClickListener(onClick);
            holder.convert.setOnClickListener(onClick);
            holder.viewSwitchStarTrade.setOnClickListener(onClick);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are stored in tags on every bind because recycled rows keep the tags from
        // their previous position.
        holder.llMain.setTag(i);
        holder.convert.setTag(i);
        holder.viewSwitchStarTrade.setTag(i);

        // The highlight and the convert panel are set in both branches, so a recycled row never
        // shows another row's open state.
        if (open == i)
        {
            convertView.findViewById(R.id.llMainLT).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));

            convertView.findViewById(R.id.llConvertLT).setVisibility(View.VISIBLE);
        }
        else
        {
            convertView.findViewById(R.id.llMainLT).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

            convertView.findViewById(R.id.llConvertLT).setVisibility(View.GONE);
        }

        String price;

        GetSetTradeBook tb = list.get(i);

        holder.symName.setText(tb.getTradingSym());
        holder.symName.setSelected(true);
        holder.nestOrdNo.setText(tb.getNestOrdNum());
        holder.exch.setText(tb.getExch());
        holder.dateTime.setText(tb.getDateTime());
        holder.tradeno.setText(tb.getTradeID());
        holder.quantity.setText(tb.getQty());
        holder.product.setText(tb.getProduct());
        holder.exchOrdNo.setText(tb.getExchOrdNum());
        holder.time.setText(tb.getTime());

        // The price is prefixed with the rupee string resource and a space: a price of "125.50"
        // becomes that symbol followed by " 125.50".
        price = context.getString(R.string.rupee) + " " + tb.getPrice();
        holder.price.setText(price);
        holder.price.setSelected(true);
        holder.quantity.setSelected(true);

        // Only "b" in either case gets the green buy icon; any other value, "s" included, gets the
        // red sell icon.
        if (tb.getBuySell().equalsIgnoreCase("b"))
            holder.imgbuySell.setBackgroundResource(R.mipmap.b_green);
        else
            holder.imgbuySell.setBackgroundResource(R.mipmap.s_red);

        holder.tradeValue.setText(tb.getTradeValue());
        // Child 1 of the switcher marks a favourite and child 0 a normal trade; binding from isfav
        // keeps recycled rows in line with the model.
        if (tb.isfav())
            holder.viewSwitchStarTrade.setDisplayedChild(1);
        else
            holder.viewSwitchStarTrade.setDisplayedChild(0);

        return convertView;

    }

    private class ViewHolder
    {
        LinearLayout	llMain;
        ImageView	imgbuySell;
        TextView	symName, quantity, exch, dateTime, tradeno, nestOrdNo, time, tradeValue, price, product, exchOrdNo, buySell;
        Button		convert;
        ViewSwitcher viewSwitchStarTrade;
    }

    /**
     * Sends convert requests, toggles the expanded row, and flips favourite state while telling
     * listeners about it.
     */
    private class OnClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            int pos;
            switch (v.getId())
            {

            // The convert broadcast carries only the position and no "type" extra.
            case R.id.btnConvTD:
                pos = (Integer) v.getTag();
                context.sendBroadcast(new Intent("tradebook").putExtra("pos", pos));
                break;

            case R.id.llMainLT:
                pos = (Integer) v.getTag();
                View llConvert = (View) v.getParent();
                llConvert = llConvert.findViewById(R.id.llConvertLT);

                // Tapping the expanded row collapses it, and tapping another row moves the
                // expansion there, so at most one convert panel is visible.
                if (open == pos)
                {
                    open = -1;
                }
                else
                {
                    open = pos;
                }
                notifyDataSetChanged();
                listView.setSelection(pos);

                break;

            // The switcher is itself the clicked view, so the lookup on v returns v.
            case R.id.viewSwitchStarTrade:
                pos = (Integer) v.getTag();
                ViewSwitcher viewSwitchStarTrade = (ViewSwitcher) v.findViewById(R.id.viewSwitchStarTrade);
                // The displayed child is read as the current state: 0 turns the trade into a
                // favourite, and 1 removes it.
                if (viewSwitchStarTrade.getDisplayedChild() == 0)
                {
                    // The model flag, the visible star and an "order" broadcast with type "fav"
                    // and function "add" are all updated together, so the view, the list and any
                    // listeners agree.
                    list.get(pos).setIsfav(true);
                    ((ViewSwitcher) v.findViewById(R.id.viewSwitchStarTrade)).setDisplayedChild(1);
                    context.sendBroadcast(new Intent("order").putExtra("type", "fav").putExtra("pos", pos).
                            putExtra("function", "add"));
                }
                else
                {
                    list.get(pos).setIsfav(false);
                    ((ViewSwitcher) v.findViewById(R.id.viewSwitchStarTrade)).setDisplayedChild(0);
                    context.sendBroadcast(new Intent("order").putExtra("type","fav").putExtra("pos",pos).
                            putExtra("function", "remove"));
                }
                // Rebinding afterwards makes every row show the star again from its model flag.
                ILBA_TradeBook.this.notifyDataSetChanged();

                break;

            }
        }
    }
}
