/*
 * Renders the order book as expandable rows and relays the user's row actions to listeners as
 * broadcasts. getView binds each GetSetOrderbook into a cached ViewHolder. It shows rejection
 * details or order details depending on the status, and offers modify and cancel controls only for
 * orders still pending. One shared field, open, records which row is expanded; clicks toggle it
 * and redraw the list. A Filter replaces the visible list with a subset of originList chosen by
 * status. Button clicks, star toggles and the validated modify form all send Intents that carry
 * the row's position in the list currently shown.
 */
package rs.webrest.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

import rs.webrest.ar.R;
import rs.webrest.com.getset.GetSetOrderbook;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;

public class ILBA_Orderbook extends BaseAdapter implements Filterable {

	private LayoutInflater layoutInflater;

	private Context context;
	private ArrayList<GetSetOrderbook> list;
	/**
	 * The unfiltered orders. The filter always selects from this list and never from the current
	 * list, so successive filters do not narrow each other.
	 */
	private ArrayList<GetSetOrderbook> originList;
	// position of the expanded row, -1 when none
	private int open = -1;
	/**
	 * Used after a row is expanded, to scroll that row into view.
	 */
	private ListView listView;

	public ILBA_Orderbook(Context context, ArrayList<GetSetOrderbook> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView=listView;
		// Both fields start as the same list object; only publishResults later points list
		// elsewhere.
		originList = list;
		layoutInflater = LayoutInflater.from(context);
	}

	public ArrayList<GetSetOrderbook> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current, possibly filtered, list, so a given order's id
		// changes after filtering.
		return position;
	}

	@SuppressLint({"SetTextI18n", "ResourceAsColor"})
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View vi = convertView;
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			vi = layoutInflater.inflate(R.layout.list_orders, null);

			viewHolder.tradingSym = (TextView) vi.findViewById(R.id.tradingSym);
			viewHolder.exchange = (TextView) vi.findViewById(R.id.exchange);
			viewHolder.product = (TextView) vi.findViewById(R.id.tvProdLO);
			viewHolder.filledQty = (TextView) vi.findViewById(R.id.filledQty);
			viewHolder.totalQty = (TextView) vi.findViewById(R.id.totalQty);
			viewHolder.status = (TextView) vi.findViewById(R.id.tvStatusLO);
			viewHolder.imgbuySell = (ImageView) vi.findViewById(R.id.tvBuySellLO);

			viewHolder.odOrderNo = (TextView) vi.findViewById(R.id.tvOrderNoOD);
			viewHolder.odExchOrder = (TextView) vi.findViewById(R.id.tvExchOrdNoOD);
			viewHolder.odOrderType = (TextView) vi.findViewById(R.id.tvOrdTypeOD);
			viewHolder.odTriggerPrice = (TextView) vi.findViewById(R.id.tvTrigPrcOD);
			viewHolder.odDQQty = (TextView) vi.findViewById(R.id.tvDQOD);
			viewHolder.odValidity = (TextView) vi.findViewById(R.id.tvValidOD);
			viewHolder.odOrderTime = (TextView) vi.findViewById(R.id.tvOrdDateTimeOD);

			viewHolder.orderMore = (LinearLayout) vi.findViewById(R.id.llorderMain);

			viewHolder.rejReason = (TextView) vi.findViewById(R.id.tvRejRsnOD);
			viewHolder.remarks = (TextView) vi.findViewById(R.id.tvRemarksOD);
			viewHolder.mrktPrt = (TextView) vi.findViewById(R.id.tvMrktPrtOD);
			viewHolder.llDetails = (LinearLayout) vi.findViewById(R.id.llDetailOD);
			viewHolder.llRejection = (LinearLayout) vi.findViewById(R.id.llRejRsnOD);
			viewHolder.llModify = (LinearLayout) vi.findViewById(R.id.llModifyOD);
			viewHolder.llCancel = (LinearLayout) vi.findViewById(R.id.llCancelOD);

			viewHolder.validDate = (TextView) vi.findViewById(R.id.tvValidDtOD);
			viewHolder.llValidDate = (LinearLayout) vi.findViewById(R.id.llValidDateOD);
			viewHolder.btnModify = (Button) vi.findViewById(R.id.btnModifyOD);

			viewHolder.btnCancel = (Button) vi.findViewById(R.id.btnCancelOD);
			viewHolder.btnTrail = (Button) vi.findViewById(R.id.btnTrailOD);

			viewHolder.viewSwitchStarOrder = (ViewSwitcher) vi.findViewById(R.id.viewSwitchStarOrder);

			// One listener instance serves all clickable views of the row and tells them apart by
			// view id.
			BtnClick btn_click = new BtnClick();
			viewHolder.orderMore.setOnClickListener(btn_click);
			viewHolder.btnTrail.setOnClickListener(btn_click);
			viewHolder.btnCancel.setOnClickListener(btn_click);
			viewHolder.btnModify.setOnClickListener(btn_click);
			viewHolder.viewSwitchStarOrder.setOnClickListener(btn_click);

			vi.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) vi.getTag();
		}

		// Tags are reset on every bind because a recycled row may now show a different position.
		// Click handlers read the position from these tags.
		viewHolder.orderMore.setTag(position);
		viewHolder.viewSwitchStarOrder.setTag(position);

		// Both states set the colours and the llModifyLO visibility. This is needed because a
		// recycled row may carry the expanded look from a different position.
		if (open == position) {
			vi.findViewById(R.id.llorderMain).setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
			vi.setBackgroundColor(ContextCompat.getColor(context, R.color.header_dark));
			vi.findViewById(R.id.llModifyLO).setVisibility(View.VISIBLE);
		} else {
			vi.findViewById(R.id.llorderMain).setBackgroundColor(ContextCompat.getColor(context, R.color.watch_bg));
			vi.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			vi.findViewById(R.id.llModifyLO).setVisibility(View.GONE);
		}

		GetSetOrderbook m = list.get(position);

		viewHolder.tradingSym.setText(m.getTradingsymbol());
		// Selecting the text views lets them scroll text that is too long, where the layout
		// enables marquee.
		viewHolder.tradingSym.setSelected(true);
		viewHolder.filledQty.setText(m.getFilledqty());
		viewHolder.filledQty.setSelected(true);
		viewHolder.totalQty.setText(m.getTotalqty());
		viewHolder.totalQty.setSelected(true);
		viewHolder.exchange.setText(m.getExchange());
		viewHolder.odOrderNo.setText(m.getNestordernumber());

		String prd = m.getProductcode();
		viewHolder.product.setText(m.getProductcode());
		// A "co" product sets the button to Execute here. The pending-status branch below can then
		// overwrite it with the exit label for co and bo.
		if (prd.equalsIgnoreCase("co"))
			viewHolder.btnCancel.setText("Execute");
		else
			viewHolder.btnCancel.setText("Cancel");

		String ordType = m.getOrdertype().toLowerCase();
		String status = StatMethod.toTitleCase(m.getStatus());

		// Market and SL-M orders have no limit price, so the status line reads, for example, "Open
		// at MKT". Other order types read "Open at" followed by the rupee sign and the price, such
		// as "Open at ₹ 250.5".
		String at = ordType.equalsIgnoreCase("market") || ordType.equalsIgnoreCase("sl-m") ? "MKT"
				: context.getString(R.string.rupee) + " " + m.getPrice();
		String text = status + " " + context.getString(R.string.at) + " " + at;
		viewHolder.status.setText(text);
		viewHolder.status.setSelected(true);

		String amo = m.getOrderGenType();

		viewHolder.btnTrail.setTag(position);

		// The title-cased status is lowered once so the comparisons below can use exact lowercase
		// strings.
		status = status.toLowerCase();
		// Rejected orders hide the details, modify and cancel sections and show only the rejection
		// reason in red.
		if (status.equals("rejected")) {
			viewHolder.llDetails.setVisibility(View.GONE);
			viewHolder.llModify.setVisibility(View.GONE);
			viewHolder.llCancel.setVisibility(View.GONE);
			viewHolder.llRejection.setVisibility(View.VISIBLE);
			viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.red));
			viewHolder.rejReason.setText(m.getRejReason());
		} else {
			viewHolder.llDetails.setVisibility(View.VISIBLE);
			viewHolder.llRejection.setVisibility(View.GONE);
			viewHolder.status.setTextColor(ContextCompat.getColor(context, R.color.dull_gray));

			viewHolder.odExchOrder.setText(m.getExchangeorderno());

			String orderType = m.getOrdertype().toUpperCase();
			viewHolder.odOrderType.setText(orderType);

			// The trigger price applies to every type except LIMIT. For LIMIT it is cleared, so a
			// recycled row does not keep another order's value.
			if (!orderType.equalsIgnoreCase("LIMIT")) {
				String trigPrice = context.getString(R.string.rupee) + " " + m.getTriggerprice();
				viewHolder.odTriggerPrice.setText(trigPrice);
			} else
				viewHolder.odTriggerPrice.setText("");

			viewHolder.odDQQty.setText(m.getDislcosedqty());
			viewHolder.odValidity.setText(m.getOrdervalidity());

			viewHolder.mrktPrt.setVisibility(View.VISIBLE);
			viewHolder.mrktPrt.setText(m.getMarketprotectionpercentage());

			viewHolder.odOrderTime.setText(m.getOrderentrytime());
			viewHolder.remarks.setText(m.getRejReason());

			// Only pending orders can be changed. An "amo" order also counts as pending unless its
			// status starts with cancelled or complete. Example: amo with status "after market
			// order req received" shows the controls; amo with "complete" hides them.
			if (status.equals("open") || status.equals("open pending") || status.equals("modify pending")
					|| status.equals("trigger pending") || (amo.equals("amo") && !status.startsWith("cancelled") && !status.startsWith("complete"))) {
				viewHolder.llModify.setVisibility(View.VISIBLE);
				viewHolder.btnModify.setTag(position);
				viewHolder.llCancel.setVisibility(View.VISIBLE);
				viewHolder.btnCancel.setTag(position);
				String productcode = m.getProductcode();
				if (productcode.equalsIgnoreCase("co") || productcode.equalsIgnoreCase("bo")){
					viewHolder.btnCancel.setText(context.getString(R.string.exit));
				}
			} else {
				viewHolder.llModify.setVisibility(View.GONE);
				viewHolder.llCancel.setVisibility(View.GONE);
			}

			// The valid-until date row is shown only for GTD validity and is hidden otherwise,
			// again so recycled rows do not keep it.
			if (m.getOrdervalidity().equalsIgnoreCase("gtd")) {
				viewHolder.llValidDate.setVisibility(View.VISIBLE);
				viewHolder.validDate.setText(m.getValidDate());
			} else
				viewHolder.llValidDate.setVisibility(View.GONE);
		}

		if (m.getTransactiontype().equalsIgnoreCase("b"))
			viewHolder.imgbuySell.setBackgroundResource(R.mipmap.b_green);
		else
			viewHolder.imgbuySell.setBackgroundResource(R.mipmap.s_red);

		// ViewSwitcher child 1 shows the favourite state and child 0 the plain one.
		if (m.isfav())
			viewHolder.viewSwitchStarOrder.setDisplayedChild(1);
		else
			viewHolder.viewSwitchStarOrder.setDisplayedChild(0);

		return vi;
	}

	private class ViewHolder {

		private TextView tradingSym, exchange, product, status, buySell, totalQty, filledQty;
		private ImageView imgbuySell;

		private TextView validDate, odOrderNo, odExchOrder, odOrderType, odTriggerPrice, odDQQty, odValidity, odOrderTime, mrktPrt, rejReason, remarks;
		private LinearLayout llDetails, llRejection, llModify, llCancel, llValidDate;
		private LinearLayout orderMore;

		private Button btnModify, btnCancel, btnTrail;
		private ViewSwitcher viewSwitchStarOrder;

	}

	@Override
	public Filter getFilter() {
		return orderFilter;
	}

	private Filter orderFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence searchText) {
			FilterResults filterResult = new FilterResults();
			String text;
			ArrayList<GetSetOrderbook> tempList = new ArrayList<>();

			// A null or empty search restores originList itself (not a copy) and shows every
			// order.
			if (searchText != null && searchText.length() != 0) {
				text = searchText.toString().trim();

				// The trimmed text is not lowercased, while statuses are. A search only matches
				// when it is already lowercase, for example "open" or "rejected". The keyword
				// "amo" instead matches any status containing "after market".
				switch (text) {
					case "amo":
						for (GetSetOrderbook m : originList)
							if (m.getStatus().toLowerCase().contains("after market"))
								tempList.add(m);
						break;
					default:
						for (GetSetOrderbook m : originList)
							if (m.getStatus().toLowerCase().equals(text))
								tempList.add(m);
						break;
				}

			} else tempList = originList;

			filterResult.values = tempList;
			filterResult.count = tempList.size();

			return filterResult;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence sequence, FilterResults filterResults) {
			// Runs on the UI thread: it swaps the list that getCount, getItem and getView read,
			// then redraws.
			list = (ArrayList<GetSetOrderbook>) filterResults.values;
			notifyDataSetChanged();
		}
	};

	private class BtnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.btnModifyOD:
					// Each action broadcast carries the row position in the current list. A
					// receiver has to resolve it against that same list, which getList exposes.
					int pos = (int) view.getTag();

					context.sendBroadcast(new Intent("orderbook").putExtra("action", "modify").putExtra("pos", pos));
					break;

				case R.id.btnCancelOD:
					pos = (int) view.getTag();
					context.sendBroadcast(new Intent("orderbook").putExtra("action", "cancel").putExtra("pos", pos));
					break;

				case R.id.btnTrailOD:
					pos = (int) view.getTag();
					context.sendBroadcast(new Intent("orderbook").putExtra("action", "trail").putExtra("pos", pos));
					break;

				case R.id.llorderMain:
					pos = (int) view.getTag();
					View parentRow = (View) view.getParent();
					parentRow.findViewById(R.id.llModifyLO);

					// toggle the expanded row
					if(open==pos)
						open=-1;
					else
						open=pos;
					notifyDataSetChanged();
					listView.setSelection(pos);

					break;

				case R.id.tvConfirmOM:
					pos = (int) view.getTag();
					// The confirm view sits two levels below the modify form, so the form root is
					// found through two getParent calls.
					View parent = (View) view.getParent().getParent();
					validateModify(parent, pos);
					break;

				case R.id.viewSwitchStarOrder:
					pos = (int) view.getTag();

					ViewSwitcher viewSwitchStarOrder = (ViewSwitcher) view.findViewById(R.id.viewSwitchStarOrder);
					// The displayed child is the current favourite state. The model flag, the
					// visible child and an add or remove broadcast on the "order" action are
					// updated together.
					if (viewSwitchStarOrder.getDisplayedChild() == 0) {
						list.get(pos).setIsfav(true);
						((ViewSwitcher) view.findViewById(R.id.viewSwitchStarOrder)).setDisplayedChild(1);
						context.sendBroadcast(new Intent("order").putExtra("type", "fav").putExtra("pos", pos).putExtra("function", "add"));
					} else {
						list.get(pos).setIsfav(false);
						((ViewSwitcher) view.findViewById(R.id.viewSwitchStarOrder)).setDisplayedChild(0);
						context.sendBroadcast(new Intent("order").putExtra("type", "fav").putExtra("pos", pos).putExtra("function", "remove"));
					}

					notifyDataSetChanged();
					break;
			}
		}
	}

	@SuppressWarnings("unused")

	private void validateModify(View view, int pos) {
		Intent broadcast = new Intent("orderbook");

		GetSetOrderbook m = list.get(pos);

		// The quantity is rejected when it is empty or equals the pending quantity as text, so a
		// modify must change it. Example: pending "10" and input "10" shows the dialog and stops.
		String totalQty = ((EditText) view.findViewById(R.id.etQtyOM)).getText().toString().trim();
		if (totalQty.equals("") || totalQty.equalsIgnoreCase(m.getPendingQty())) {
			createDialog("Please enter valid quantity !");
			return;
		}
		broadcast.putExtra("totalQty", totalQty);

		Spinner spinner = (Spinner) view.findViewById(R.id.spOrdTypeOM);
		broadcast.putExtra("ordType", spinner.getSelectedItem().toString());

		String price = "", trigPrc = "";
		double iPrc = 0.0, eTrigPrc = 0.0, ePrc = 0.0;

		// Spinner positions follow the order-type list: 0 needs no price (market), 1 limit, 2
		// SL-L, 3 SL-M. Every failed check shows a dialog and returns before the broadcast is
		// sent.
		switch (spinner.getSelectedItemPosition()) {
			case 1: // Limit
				price = ((EditText) view.findViewById(R.id.etPriceOM)).getText().toString().trim();
				if (price.equals("")) {
					createDialog("Please enter Price !");
					return;
				}
				// Commas are stripped before parsing, so "1,250.50" becomes 1250.5. A value of 0,
				// or one equal to the current price, is refused.
				if (price.contains(",")) price = price.replace(",", "");

				ePrc = Double.parseDouble(price);
				iPrc = Double.parseDouble(m.getPrice());

				if (ePrc == 0 || ePrc == iPrc) {
					createDialog("New price cannot be equal to Old price !");
					return;
				}
				broadcast.putExtra("price", price);
				break;

			case 2: // SL-L
				trigPrc = ((EditText) view.findViewById(R.id.etTrigPrcOM)).getText().toString().trim();
				if (trigPrc.equals("")) {
					createDialog("Please enter Trigger Price !");
					return;
				}

				// Unlike the price, the trigger text is passed to parseDouble without removing
				// commas.
				eTrigPrc = Double.parseDouble(trigPrc);
				iPrc = Double.parseDouble(m.getTriggerprice());

				if (eTrigPrc == 0 || eTrigPrc == iPrc) {
					createDialog("New trigger price cannot be equal to Old trigger price !");
					return;
				}
				broadcast.putExtra("trigPrc", trigPrc);

				price = ((EditText) view.findViewById(R.id.etPriceOM)).getText().toString().trim();
				if (price.equals("")) {
					createDialog("Please enter Price !");
					return;
				}
				if (price.contains(",")) price = price.replace(",", "");

				ePrc = Double.parseDouble(price);
				iPrc = Double.parseDouble(m.getPrice());

				if (ePrc == 0 || ePrc == iPrc) {
					createDialog("New price cannot be equal to Old price !");
					return;
				}
				broadcast.putExtra("price", price);
				break;

			case 3: // SL-M
				trigPrc = ((EditText) view.findViewById(R.id.etTrigPrcOM)).getText().toString().trim();
				if (trigPrc.equals("")) {
					createDialog("Please enter Trigger Price !");
					return;
				}

				eTrigPrc = Double.parseDouble(trigPrc);
				iPrc = Double.parseDouble(m.getTriggerprice());

				if (eTrigPrc == 0 || eTrigPrc == iPrc) {
					createDialog("New triggger price cannot be equal to Old trigger price !");
					return;
				}
				broadcast.putExtra("trigPrc", trigPrc);
		}

		String dqty = ((EditText) view.findViewById(R.id.etDQOM)).getText().toString().trim();
		// The disclosed quantity is optional and is put in the broadcast only when entered.
		if (!dqty.equals("")) broadcast.putExtra("dqty", dqty);

		String product = ((Spinner) view.findViewById(R.id.spProdOM)).getSelectedItem().toString();
		broadcast.putExtra("product", product);

		// Only when every check has passed is the collected form sent as a modify action for this
		// position.
		broadcast.putExtra("action", "modify");
		broadcast.putExtra("pos", pos);
		context.sendBroadcast(broadcast);
	}

	private void createDialog(String msg) {
		// Shows a one-button dialog with the message. Validation uses it to report the first
		// failed check.
		new StatUI(context).createOneBtnDialog(true, msg).show();
	}

	private class OnItemSelect implements android.widget.AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner's tag must hold the row position, which is used to prefill the current
			// price for limit orders.
			int pos = (int) parent.getTag();

			// Each order type enables only the inputs it uses and clears the others. Market
			// disables both, limit enables price with the current price filled in, SL-L enables
			// both empty, SL-M enables only the trigger.
			switch (position) {
				case 0:
					View p = (View) parent.getParent();
					View parent2 = (View) p.getParent();
					TextView tvPrice = (TextView) parent2.findViewById(R.id.etPriceOM);
					tvPrice.setEnabled(false);
					tvPrice.setText("");

					TextView tvTrigPrc = (TextView) parent2.findViewById(R.id.etTrigPrcOM);
					tvTrigPrc.setText("");
					tvTrigPrc.setEnabled(false);
					break;

				case 1:
					p = (View) parent.getParent();
					parent2 = (View) p.getParent();
					tvPrice = (TextView) parent2.findViewById(R.id.etPriceOM);
					tvPrice.setEnabled(true);
					tvPrice.setText(list.get(pos).getPrice());
					break;

				case 2: // SL-L
					p = (View) parent.getParent();
					parent2 = (View) p.getParent();
					tvPrice = (TextView) parent2.findViewById(R.id.etPriceOM);
					tvPrice.setEnabled(true);
					tvPrice.setText("");

					tvTrigPrc = (TextView) parent2.findViewById(R.id.etTrigPrcOM);
					tvTrigPrc.setText("");
					tvTrigPrc.setEnabled(true);
					break;

				case 3: // SL-M
					p = (View) parent.getParent();
					parent2 = (View) p.getParent();
					tvPrice = (TextView) parent2.findViewById(R.id.etPriceOM);
					tvPrice.setEnabled(false);
					tvPrice.setText("");

					tvTrigPrc = (TextView) parent2.findViewById(R.id.etTrigPrcOM);
					tvTrigPrc.setText("");
					tvTrigPrc.setEnabled(true);
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
