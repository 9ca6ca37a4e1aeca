/*
 * Binds a list of GetSetPosition rows (prices, quantities and profit and loss) to list rows,
 * expands one row at a time to show details, and turns taps on row buttons into broadcast Intents
 * that carry the row index. The displayed list can be narrowed by three chained filters: the
 * product filter reads the snapshot taken at construction, the exchange filter reads the last
 * product result, and the status filter reads the last exchange result. Each filter publishes into
 * the displayed list. Callers pick a filter with setIsFilter1 before calling getFilter, and should
 * apply them in the order product, exchange, status, because each later filter only sees the list
 * saved by the earlier filter's last run. Most work is wrapped in try blocks that report
 * exceptions to Crashlytics instead of throwing.
 */
package rs.webrest.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.custom.RefreshList;
import rs.webrest.com.getset.GetSetPosition;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.screen.FragPosition;
import rs.webrest.com.screen.Main;

/**
 * Row positions handed to listeners and broadcasts are indexes into list, the currently displayed
 * and possibly filtered list, not into originList.
 */
public class ILBA_Position extends BaseAdapter implements Filterable {

    /**
     * Used for inflating rows, colours, string resources and broadcasts; the filters also cast it
     * to Main.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Rows currently shown; datasetChange and every filter's publishResults replace it with a
     * different object rather than changing it in place.
     */
    private ArrayList<GetSetPosition> list;
    /**
     * Snapshot taken in the constructor and the only input of the product filter; datasetChange
     * does not touch it, so filters keep working from the construction-time data.
     */
    private ArrayList<GetSetPosition> originList;
    /**
     * prodList holds the last published product-filter result and feeds the exchange filter;
     * exchList holds the last exchange-filter result and feeds the status filter. Both start as
     * copies of the constructor list, so a later filter still has input even if an earlier one
     * never ran.
     */
    private ArrayList<GetSetPosition> prodList, exchList;
    /**
     * Index in list of the single expanded row, or -1 when no row is expanded; toggled by taps on
     * a row's main area.
     */
    private int open = -1;
    /**
     * Formatter for the realized and unrealized profit and loss figures, obtained once from
     * StatMethod.decimalFormat(false).
     */
    private DecimalFormat dfPC;
    /**
     * Scrolled with setSelection after a row is expanded or collapsed.
     */
    private ListView listView;
    private DecimalFormat df;
    /**
     * Selects which filter getFilter returns; the empty default selects the status filter.
     */
    private String isFilter1 = "";

    /**
     * Copies the incoming list into four separate ArrayLists, so a later change to the caller's
     * list, or to one of these four, does not show up in the others; the element objects
     * themselves are shared. An exception here, such as one thrown for a null list, is only
     * logged, and the fields not yet assigned stay null.
     */
    public ILBA_Position(Context context, ArrayList<GetSetPosition> list, ListView listView) {
        try {
            this.context = context;
            this.list = new ArrayList<GetSetPosition>();
            this.list.addAll(list);
            this.originList = new ArrayList<GetSetPosition>();
            this.originList.addAll(list);
            this.prodList = new ArrayList<GetSetPosition>();
            this.prodList.addAll(list);
            this.exchList = new ArrayList<GetSetPosition>();
            this.exchList.addAll(list);
            this.listView = listView;
            layoutInflater = LayoutInflater.from(this.context);
            dfPC = StatMethod.decimalFormat(false);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Replaces only the displayed list and redraws. originList, prodList and exchList keep their
     * old contents, so the next filter run shows rows from the construction-time data, not from
     * arrayList.
     */
    public void datasetChange(ArrayList<GetSetPosition> arrayList) {
        try {
            this.list = new ArrayList<GetSetPosition>(arrayList.size());
            this.list.addAll(arrayList);
            notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Swaps the model at index in the displayed list only, then redraws. An index outside
     * 0..size-1 throws IndexOutOfBoundsException, which is caught and logged, and nothing changes.
     */
    public void notifyItem(int index, GetSetPosition model) {
        try {
            this.list.set(index, model);
            notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the live displayed list, not a copy; it is a different object after each
     * datasetChange or filter publish.
     */
    public ArrayList<GetSetPosition> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * The position doubles as the id, so ids do not stay the same across filtering or
     * datasetChange.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Uses the view-holder pattern: view lookups and listeners are set up only when a row is
     * inflated, while tags, colours and text are refreshed on every bind. If any step throws, such
     * as a price string that Double.parseDouble cannot read, the exception is logged and the row
     * is returned partly bound.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        try {
            // A recycled row already carries its ViewHolder from the setTag call below.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.list_position, null);

                viewHolder.llMain = (LinearLayout) view.findViewById(R.id.llMainLP);
                viewHolder.symbol = (TextView) view.findViewById(R.id.symbolLP);

                viewHolder.avgBprice = (TextView) view.findViewById(R.id.avgBpriceLP);
                viewHolder.mtmpl = (TextView) view.findViewById(R.id.mtmLP);

                viewHolder.netQty = (TextView) view.findViewById(R.id.netQtyLP);
                viewHolder.avgSprice = (TextView) view.findViewById(R.id.avgSpriceLP);
                viewHolder.bookedpl = (TextView) view.findViewById(R.id.bookedplLP);
                viewHolder.ltp = (TextView) view.findViewById(R.id.tvLtpPD);
                viewHolder.buyQty = (TextView) view.findViewById(R.id.tvBuyQtyPD);
                viewHolder.buyValue = (TextView) view.findViewById(R.id.tvBuyValPD);
                viewHolder.sellQty = (TextView) view.findViewById(R.id.tvSellQtyPD);
                viewHolder.sellValue = (TextView) view.findViewById(R.id.tvSellValPD);
                viewHolder.product = (TextView) view.findViewById(R.id.tvProdPD);
                viewHolder.exch = (TextView) view.findViewById(R.id.tvExchPD);
                viewHolder.btnSqOff = (Button) view.findViewById(R.id.btnSqOffPD);
                viewHolder.btnAddMore = (Button) view.findViewById(R.id.btnAddMorePD);
                viewHolder.btnConvert = (Button) view.findViewById(R.id.btnConvertPD);
                viewHolder.llButtons = (LinearLayout) view.findViewById(R.id.llBtnsPD);


                viewHolder.foLtp = (TextView) view.findViewById(R.id.tvLtpPDFO);

                viewHolder.tvFullNamePD = (TextView) view.findViewById(R.id.tvFullNamePD);
                viewHolder.tvFullNamePDFNO = (TextView) view.findViewById(R.id.tvFullNamePDFNO);

                viewHolder.foBuyQty = (TextView) view.findViewById(R.id.tvBuyQtyPDFO);
                viewHolder.foBuyValue = (TextView) view.findViewById(R.id.tvBuyValPDFO);
                viewHolder.foSellQty = (TextView) view.findViewById(R.id.tvSellQtyPDFO);
                viewHolder.foSellValue = (TextView) view.findViewById(R.id.tvSellValPDFO);
                viewHolder.foProduct = (TextView) view.findViewById(R.id.tvProdPDFO);
                viewHolder.foExch = (TextView) view.findViewById(R.id.tvExchPDFO);
                viewHolder.foBtnSqOff = (Button) view.findViewById(R.id.btnSqOffPDFO);
                viewHolder.foBtnAddMore = (Button) view.findViewById(R.id.btnAddMorePDFO);
                viewHolder.foBtnConvert = (Button) view.findViewById(R.id.btnConvertPDFO);
                viewHolder.foLlButtons = (LinearLayout) view.findViewById(R.id.llBtnsPDFO);
                viewHolder.cfBQty = (TextView) view.findViewById(R.id.tvCFBQtyPDFO);
                viewHolder.cfBValue = (TextView) view.findViewById(R.id.tvCFBValPDFO);
                viewHolder.cfSQty = (TextView) view.findViewById(R.id.tvCFSellQtyPDFO);
                viewHolder.cfSValue = (TextView) view.findViewById(R.id.tvCFSellValPDFO);
                viewHolder.viewSwitchStarPos = (ViewSwitcher) view.findViewById(R.id.viewSwitchStarPos);

                // Sets the selected state on the value TextViews, which is the state a TextView
                // needs to run marquee scrolling when its layout asks for marquee ellipsizing.
                viewHolder.foBuyValue.setSelected(true);
                viewHolder.foSellValue.setSelected(true);
                viewHolder.sellValue.setSelected(true);
                viewHolder.buyValue.setSelected(true);
                viewHolder.cfSValue.setSelected(true);
                viewHolder.cfBValue.setSelected(true);


                // One listener instance serves every clickable child of this row and dispatches on
                // the view id. It reads the row position from each view's tag, so it never stores
                // a position itself.
                BtnClick btnClick = new BtnClick();
                viewHolder.btnSqOff.setOnClickListener(btnClick);
                viewHolder.btnAddMore.setOnClickListener(btnClick);
                viewHolder.btnConvert.setOnClickListener(btnClick);
                viewHolder.foBtnSqOff.setOnClickListener(btnClick);
                viewHolder.foBtnAddMore.setOnClickListener(btnClick);
                viewHolder.foBtnConvert.setOnClickListener(btnClick);
                viewHolder.llMain.setOnClickListener(btnClick);
                viewHolder.viewSwitchStarPos.setOnClickListener(btnClick);

                (view.findViewById(R.id.ibQuotesPD)).setOnClickListener(btnClick);
                (view.findViewById(R.id.ibChartPD)).setOnClickListener(btnClick);
                (view.findViewById(R.id.ibAddPD)).setOnClickListener(btnClick);
                (view.findViewById(R.id.ibQuotesPDFO)).setOnClickListener(btnClick);
                (view.findViewById(R.id.ibChartPDFO)).setOnClickListener(btnClick);
                (view.findViewById(R.id.ibAddPDFO)).setOnClickListener(btnClick);

                view.setTag(viewHolder);
            }

            // Tags are rewritten on every bind because a recycled row may have shown a different
            // position before. Without this, a tap would report the position the row was first
            // built for.
            viewHolder.llMain.setTag(i);
            viewHolder.btnSqOff.setTag(i);
            viewHolder.btnAddMore.setTag(i);
            viewHolder.btnConvert.setTag(i);
            viewHolder.foBtnSqOff.setTag(i);
            viewHolder.foBtnAddMore.setTag(i);
            viewHolder.foBtnConvert.setTag(i);
            viewHolder.viewSwitchStarPos.setTag(i);
            (view.findViewById(R.id.ibQuotesPD)).setTag(i);
            (view.findViewById(R.id.ibChartPD)).setTag(i);
            (view.findViewById(R.id.ibAddPD)).setTag(i);
            (view.findViewById(R.id.ibQuotesPDFO)).setTag(i);
            (view.findViewById(R.id.ibChartPDFO)).setTag(i);
            (view.findViewById(R.id.ibAddPDFO)).setTag(i);

            GetSetPosition model = list.get(i);

            // Only the expanded row gets the dark background and a visible llDetailFNO_LP panel.
            // The else branch resets both, since a recycled view may come from the row that was
            // expanded earlier.
            if (open == i) {
                view.findViewById(R.id.llMainLP).
                        setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
                view.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.header_dark));
                view.findViewById(R.id.llDetailFNO_LP).setVisibility(View.VISIBLE);

            } else {
                view.findViewById(R.id.llMainLP).
                        setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
                view.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.transparent));
                view.findViewById(R.id.llDetailFNO_LP).setVisibility(View.GONE);
            }

            // The star switcher shows child 1 for favourites and child 0 otherwise, matching the
            // test in BtnClick.
            if (model.isfav()) {
                viewHolder.viewSwitchStarPos.setDisplayedChild(1);
            } else {
                viewHolder.viewSwitchStarPos.setDisplayedChild(0);
            }

            // The average prices are parsed and then shown with Double's default string form, so
            // "150" displays as "150.0".
            double avgBprice = Double.parseDouble(model.getAvgBuyPrc());
            double avgSprice = Double.parseDouble(model.getAvgSellPrc());

            viewHolder.avgBprice.setText("" + avgBprice);
            String mtm = model.getUnRealizedPL();
            Log.e("mtm value before", mtm);
            // The raw unrealized value is reformatted through dfPC; a non-numeric string throws
            // here and stops the rest of the bind.
            mtm = dfPC.format(Double.parseDouble(mtm));
            Log.e("mtm value", mtm);
            viewHolder.mtmpl.setText(mtm);

            // Symbol text is only rewritten when it differs ignoring case, so a rebind for the
            // same symbol leaves the three name views untouched.
            if (!viewHolder.symbol.getText().toString().equalsIgnoreCase(model.getTradingSym())) {
                viewHolder.symbol.setText(model.getTradingSym());
                viewHolder.tvFullNamePD.setText(model.getTradingSym());
                viewHolder.tvFullNamePDFNO.setText(model.getTradingSym());

            }

            // For example, a net quantity of -25 shows as "-25 qty".
            String bQty = model.getNetQty() + " qty";
            viewHolder.netQty.setText(bQty);
            viewHolder.avgSprice.setText("" + avgSprice);

            String bpl = dfPC.format(Double.parseDouble(model.getRealizedPL()));
            viewHolder.bookedpl.setText(bpl);
            viewHolder.product.setText(model.getProduct());
            viewHolder.foProduct.setText(model.getProduct());

            viewHolder.sellQty.setText("" + model.getSellQty());
            viewHolder.buyQty.setText("" + model.getBuyQty());
            viewHolder.foSellQty.setText("" + model.getSellQty());
            viewHolder.foBuyQty.setText("" + model.getBuyQty());

            // Value strings are prefixed with the rupee string resource and only pushed to a view
            // when they differ from its current text, so a rebind with unchanged values does not
            // reset the text.
            String sellData = context.getString(R.string.rupee) + " " + model.getSellValue();
            if (!sellData.equals(viewHolder.sellValue.getText().toString()))
                viewHolder.sellValue.setText(sellData);
            if (!sellData.equals(viewHolder.foSellValue.getText().toString()))
                viewHolder.foSellValue.setText(sellData);

            String buyData = context.getString(R.string.rupee) + " " + model.getBuyValue();
            if (!buyData.equals(viewHolder.buyValue.getText().toString()))
                viewHolder.buyValue.setText(buyData);
            if (!buyData.equals(viewHolder.foBuyValue.getText().toString()))
                viewHolder.foBuyValue.setText(buyData);

            // The first LTP view gets the bare value and the other gets it with the rupee prefix.
            String ltpFO = context.getString(R.string.rupee) + " " + model.getLtp();
            String ltp = model.getLtp();
            viewHolder.ltp.setText(ltp);
            viewHolder.foLtp.setText(ltpFO);

            String exch = model.getExchange();
            viewHolder.exch.setText(exch);
            viewHolder.foExch.setText(exch);

            viewHolder.cfBQty.setText("" + model.getCfBQty());
            viewHolder.cfSQty.setText("" + model.getCfSQty());

            String cfSellData = context.getString(R.string.rupee) + " " + model.getCfSValue();
            if (!cfSellData.equals(viewHolder.cfSValue.getText().toString()))
                viewHolder.cfSValue.setText(cfSellData);

            String cfBuyData = context.getString(R.string.rupee) + " " + model.getCfBValue();
            if (!cfBuyData.equals(viewHolder.cfBValue.getText().toString()))
                viewHolder.cfBValue.setText(cfBuyData);

            viewHolder.symbol.setSelected(true);

            // 1 paints the LTP green, -1 paints it red, and any other value, including 0, paints
            // it white.
            switch (model.getLtpColor()) {
                case 1:
                    viewHolder.ltp.setTextColor(ContextCompat.getColor(context, R.color.green));
                    break;
                case -1:
                    viewHolder.ltp.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
                default:
                    viewHolder.ltp.setTextColor(ContextCompat.getColor(context, R.color.white));
                    break;
            }

            // The colour follows the sign of the raw string, not the formatted one: "-12.5" turns
            // red, while "0" or "12.5" turn green.
            if (model.getUnRealizedPL().startsWith("-")) {
                viewHolder.mtmpl.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                viewHolder.mtmpl.setTextColor(ContextCompat.getColor(context, R.color.green));
            }



            // Booked profit and loss uses the same leading-minus rule.
            if (model.getRealizedPL().startsWith("-")) {
                viewHolder.bookedpl.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                viewHolder.bookedpl.setTextColor(ContextCompat.getColor(context, R.color.green));
            }


        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return view;
    }

    /**
     * Caches a row's child views. Most values appear in two views, a plain one and an fo-prefixed
     * one, and getView writes the same model value into both.
     */
    private class ViewHolder {
        TextView avgBprice, avgSprice, bookedpl, netQty, ltp, symbol, mtmpl,
                sellQty, sellValue, buyQty, buyValue, product, exch, foExch,
                foSellQty, foSellValue, foBuyQty, foBuyValue, foProduct, foLtp,
                cfBQty, cfBValue, cfSQty, cfSValue;
        Button btnSqOff, btnAddMore, btnConvert, foBtnSqOff, foBtnAddMore, foBtnConvert;
        ViewSwitcher viewSwitchStarPos;
        LinearLayout llMain, llButtons, foLlButtons;
        TextView tvFullNamePD, tvFullNamePDFNO;
    }

    /**
     * Dispatches on the clicked view's id. The main-area tap changes adapter state, and the star
     * also updates the model. Every other case only sends a broadcast whose pos extra is the row's
     * index in the displayed list. Receivers must look that index up in the same list, since after
     * filtering it differs from originList.
     */
    private class BtnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.llMainLP:
                        // The position comes from the tag set in getView.
                        int pos = (Integer) v.getTag();

                        GetSetPosition item = list.get(pos);

                        // Tapping the expanded row collapses it, and tapping another row moves the
                        // expansion there. For example, with open = 3, a tap on row 3 sets -1 and
                        // a tap on row 5 sets 5, so at most one row is expanded.
                        if (open == pos) {
                            open = -1;
                        } else {
                            open = pos;
                        }

                        // Redraws so the previously expanded row loses its detail panel, then
                        // scrolls the list to the tapped row.
                        notifyDataSetChanged();
                        ILBA_Position.this.listView.setSelection(pos);
                        break;

                    case R.id.btnSqOffPD:
                    case R.id.btnSqOffPDFO:
                        int position = (Integer) v.getTag();
                        // The square-off, add-more and convert buttons from both button sets share
                        // one broadcast action name and are told apart by the action extra.
                        context.sendBroadcast(new Intent("position")
                                .putExtra("action", "squareOff_pos")
                                .putExtra("pos", position));
                        break;

                    case R.id.btnAddMorePD:
                    case R.id.btnAddMorePDFO:
                        position = (Integer) v.getTag();
                        context.sendBroadcast(new Intent("position")
                                .putExtra("action", "addMore")
                                .putExtra("pos", position));
                        break;

                    case R.id.btnConvertPD:
                    case R.id.btnConvertPDFO:
                        position = (Integer) v.getTag();
                        context.sendBroadcast(new Intent("position")
                                .putExtra("action", "convert")
                                .putExtra("pos", position));
                        break;

                    case R.id.viewSwitchStarPos:
                        position = (Integer) v.getTag();

                        // v is the switcher itself, so findViewById on it returns v; the child it
                        // currently shows decides which way the toggle goes.
                        if (((ViewSwitcher) v.findViewById(R.id.viewSwitchStarPos)).getDisplayedChild() == 0) {
                            // The model, the switcher and the broadcast are updated together, so a
                            // later rebind shows the same star state the receiver was told about.
                            list.get(position).setIsfav(true);
                            ((ViewSwitcher) v.findViewById(R.id.viewSwitchStarPos)).setDisplayedChild(1);
                            context.sendBroadcast(new Intent("netPos")
                                    .putExtra("type", "fav")
                                    .putExtra("pos", position)
                                    .putExtra("function", "add"));
                        } else {
                            list.get(position).setIsfav(false);
                            ((ViewSwitcher) v.findViewById(R.id.viewSwitchStarPos)).setDisplayedChild(0);
                            context.sendBroadcast(new Intent("netPos")
                                    .putExtra("type", "fav")
                                    .putExtra("pos", position)
                                    .putExtra("function", "remove"));
                        }
                        // Redraws so the bound row reads the new isfav value from the model.
                        notifyDataSetChanged();
                        break;

                    case R.id.ibQuotesPD:
                    case R.id.ibQuotesPDFO:
                        position = (Integer) v.getTag();
                        // The quote, chart and add icons use a separate broadcast action, again
                        // keyed by the action extra and the displayed-list position.
                        context.sendBroadcast(new Intent("subAction")
                                .putExtra("action", "snapquote")
                                .putExtra("pos", position));
                        break;

                    case R.id.ibChartPD:
                    case R.id.ibChartPDFO:
                        position = (Integer) v.getTag();
                        context.sendBroadcast(new Intent("subAction")
                                .putExtra("action", "chart")
                                .putExtra("pos", position));
                        break;

                    case R.id.ibAddPD:
                    case R.id.ibAddPDFO:
                        position = (Integer) v.getTag();
                        context.sendBroadcast(new Intent("subAction")
                                .putExtra("action", "add")
                                .putExtra("pos", position));
                        break;
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Must be called before getFilter, because getFilter chooses its filter from this value when
     * it is called; the match is case-insensitive.
     */
    public void setIsFilter1(String s) {
        this.isFilter1 = s;
    }

    public String isFilter1() {
        return "";
    }

    // Filters are chained: product works on the full list, exchange on the
    // product result and position status on the exchange result.
    @Override
    public Filter getFilter() {
        // Any value other than product or exchange, including the empty default, selects the
        // status filter.
        if (isFilter1.equalsIgnoreCase("product"))
            return productFilter;
        else if (isFilter1.equalsIgnoreCase("exchange"))
            return exchFilter;
        else
            return positnFilter;
    }

    /**
     * Keeps rows whose product, lowercased, equals the constraint exactly. The constraint itself
     * is neither lowercased nor trimmed, so callers must pass lower case: "abc" matches a product
     * of "Abc", but "Abc" matches nothing. performFiltering runs on a worker thread and
     * publishResults on the UI thread, as Filter specifies.
     */
    private Filter productFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            try {
                ArrayList<GetSetPosition> tempList = new ArrayList<GetSetPosition>();
                // A null or empty constraint clears this filter by returning originList itself,
                // not a copy.
                if (constraint != null && constraint.length() != 0) {
                    String filterPattern = constraint.toString();

                    for (GetSetPosition olProduct : originList) {
                        if (olProduct.getProduct().toLowerCase().equals(filterPattern))
                            tempList.add(olProduct);
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                } else {
                    filterResults.values = originList;
                    filterResults.count = originList.size();
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // The displayed list and prodList both point to the same result object, so the
                // exchange filter now starts from this result.
                list = (ArrayList<GetSetPosition>) results.values;
                prodList = (ArrayList<GetSetPosition>) results.values;
                notifyDataSetChanged();
                // The context must be the Main activity for this cast. When the fragment in
                // flFrameMain is a FragPosition, it is told to refresh through RefreshList.
                Fragment fragment = ((Main) context).getSupportFragmentManager().
                        findFragmentById(R.id.flFrameMain);
                if(fragment != null && fragment instanceof FragPosition)
                    ((RefreshList) fragment).refreshList();

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    };

    /**
     * Uses the same exact lowercase match as the product filter, but on the exchange name and over
     * prodList, so it narrows whatever the last product filter kept.
     */
    private Filter exchFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            try {
                ArrayList<GetSetPosition> tempList = new ArrayList<GetSetPosition>();
                if (constraint != null && constraint.length() != 0) {
                    String filterPattern = constraint.toString();

                    for (GetSetPosition olProduct : prodList) {
                        if (olProduct.getExchange().toLowerCase().equals(filterPattern))
                            tempList.add(olProduct);
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                } else {
                    // An empty constraint passes the last product result through unchanged.
                    filterResults.values = prodList;
                    filterResults.count = prodList.size();
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                list = (ArrayList<GetSetPosition>) results.values;
                // Saving the result in exchList makes it the input of the status filter.
                exchList = (ArrayList<GetSetPosition>) results.values;
                notifyDataSetChanged();
                Fragment fragment = ((Main) context).getSupportFragmentManager().
                        findFragmentById(R.id.flFrameMain);
                if(fragment != null && fragment instanceof FragPosition)
                    ((RefreshList) fragment).refreshList();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    };

    /**
     * Classifies each row of exchList by net quantity and keeps the rows whose class equals the
     * trimmed constraint. For example, netQty 0 gives closed, 40 gives long and -40 gives short,
     * so the constraint "short" keeps only the last.
     */
    private Filter positnFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            try {
                ArrayList<GetSetPosition> tempList = new ArrayList<GetSetPosition>();
                if (constraint != null && constraint.length() != 0) {
                    String filterPattern = constraint.toString().trim();

                    for (GetSetPosition olProduct : exchList) {
                        long qty = olProduct.getNetQty();
                        String status = qty == 0 ? "closed" : qty > 0 ? "long" : "short";
                        if (status.equals(filterPattern))
                            tempList.add(olProduct);
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                } else {
                    filterResults.values = exchList;
                    filterResults.count = exchList.size();
                }

            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // Only the displayed list changes here, so running the status filter again always
                // starts from the full exchange result rather than from its own previous output.
                list = (ArrayList<GetSetPosition>) results.values;
                notifyDataSetChanged();
                Fragment fragment = ((Main) context).getSupportFragmentManager().
                        findFragmentById(R.id.flFrameMain);
                if(fragment != null && fragment instanceof FragPosition)
                    ((RefreshList) fragment).refreshList();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        }
    };


}
