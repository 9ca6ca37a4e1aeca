package rs.webrest.com.screen;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import rs.webrest.com.adapter.ILBA_FutChain;
import rs.webrest.com.adapter.ILBA_OptnChain;
import rs.webrest.com.connection.HttpFetch;
import rs.webrest.com.getset.GetSetFutSymbols;
import rs.webrest.com.getset.GetSetOptnSymbols;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.getset.GetSetTL;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.utility.ESI_Master;
import rs.webrest.com.utility.JsonReader;

public class SnapQuote extends Activity implements
		android.view.View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private String TAG = "SnapQuote";
	private GetSetOptnSymbols optObj;
	private GetSetFutSymbols futObj;
	private GetSetSymbol symObject;

	private ILBA_OptnChain ocAdapter;
	private ILBA_FutChain futAdapter;

	private Spinner spOptType, spIoFlag;

	private View view;
	
	// Option chain spinner selection listener (expiry, i/o filter, c/p filter)
	private class OnItemSelect_OC implements AdapterView.OnItemSelectedListener {
		View root;

		public OnItemSelect_OC(View root) {
			this.root = root;
		}

		@Override
		public void onItemSelected(AdapterView<?> v, View rv, int pos, long arg3) {
			try {
				// Ignoring onItemSelected execution if previously selected item is same
				int prev = (Integer) v.getTag();
				// The tag must hold an Integer before the first callback. Otherwise the cast
				// throws and is caught below. Repeated callbacks for the same position are
				// ignored.
				if (prev == pos)
					return;

				// The tag is updated only after data exists, so a choice made before loading is
				// handled again on the next selection.
				if (optObj == null)
					return;

				// Setting previous selection
				v.setTag(pos);

				// Stop the internet hit timer
				killOptTimer();

				int id = v.getId();

				// Expiry is sent 1-based, so position 0 becomes "1".
				if (id == R.id.spExpSOC)
					callOptnData(root, (pos + 1) + "");
				else if (id == R.id.spIO_SOC) // filter as per i/o
				{
					// Call/put spinner: 0 is all, 2 is getArray(false), and anything else is
					// getArray(true).
					int filSel = spOptType.getSelectedItemPosition();
					GetSetOptnSymbols.GetSetOptData data[] = optObj
							.getArray(true);

					if (filSel == 2)
						data = optObj.getArray(false);
					else if (filSel == 0)
						data = optObj.getAllDataArray();

					// filtering
					ArrayList<GetSetOptnSymbols.GetSetOptData> dtl = new ArrayList<GetSetOptnSymbols.GetSetOptData>();

					// Position 0 leaves the list unfiltered. 1 keeps "I" rows and 2 keeps "O"
					// rows.
					if (pos == 1) {
						for (int i = 0; i < data.length; i++) {
							GetSetOptnSymbols.GetSetOptData obj = data[i];
							if (obj.getIoFlag().equals("I"))
								dtl.add(obj);
						}

						data = new GetSetOptnSymbols.GetSetOptData[dtl.size()];
						dtl.toArray(data);
					} else if (pos == 2) {
						for (int i = 0; i < data.length; i++) {
							GetSetOptnSymbols.GetSetOptData obj = data[i];
							if (obj.getIoFlag().equals("O"))
								dtl.add(obj);
						}

						data = new GetSetOptnSymbols.GetSetOptData[dtl.size()];
						dtl.toArray(data);
					}

					ocAdapter.datasetChange(data);
					startOptTimer();
				} else if (id == R.id.spOT_SOC) // filter as per c/p
				{
					// Position 1 is getArray(true), 0 is all, and any other position is
					// getArray(false).
					GetSetOptnSymbols.GetSetOptData ocData[] = optObj
							.getArray(false);

					if (pos == 1)
						ocData = optObj.getArray(true);
					else if (pos == 0)
						ocData = optObj.getAllDataArray();

					ocAdapter.datasetChange(ocData);
					// The i/o spinner is reset because the list shown now is unfiltered.
					spIoFlag.setSelection(0, false);
					startOptTimer();
				}

			} catch (Exception e) {
				Crashlytics.logException(e);
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> v) {

		}
	}

	private class OptDataPull extends Thread {
		GetSetOptnSymbols.GetSetOptData optObjArray[];
		String ltpParams[];

		public OptDataPull() {
			try {
				if (ocAdapter == null)
					return;

				// The request is built once from the rows present now. All rows are assumed to
				// share the exchange and segment of the first one.
				optObjArray = ocAdapter.getArray();

				if (optObjArray == null || optObjArray.length == 0)
					return;

				JSONArray json = new JSONArray();

				for (int i = 0; i < optObjArray.length; i++)
					json.put(optObjArray[i].getSecID());

				String exch = optObjArray[0].getExch();
				String seg = optObjArray[0].getSeg();

				ESI_Master esiMaster = new ESI_Master();
				ltpParams = StatMethod.fetchTlParamsStr(
						esiMaster.getExchID(exch), esiMaster.getSegID(exch, seg),
						json);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		public void run() {
			super.run();

			if (ocAdapter == null)
				return;

			optObjArray = ocAdapter.getArray();

			if (optObjArray == null || optObjArray.length == 0)
				return;

			while (true) {
				try {
					if (Thread.currentThread().isInterrupted())
						break;

					Log.e(TAG, "OptDataPull======");

					HttpFetch fetch = new HttpFetch();
					String data = fetch.postJsonUrlI(ltpParams[0],
							ltpParams[1]);

					// An empty or null response ends polling. A new thread is needed to resume.
					if (data == null || data.equals(""))
						break;

					try {
						// The response holds records split by '^' and fields split by '|': 0
						// secID, 1 segID, 2 opID, 3 LTP, 16 OI, 19 LTQ. A record with fewer than
						// 20 fields throws here, which skips the rest of this response, but the
						// list is still refreshed.
						String dataArr[] = data.split("\\^");
						
						DecimalFormat ltpDecPattern = new DecimalFormat("#0.00");
						// Decimal format for premium segment
						if(optObjArray[0].getSeg().equalsIgnoreCase("C"))
							ltpDecPattern = new DecimalFormat("#0.0000");
						
						DecimalFormat volDecPattern = new DecimalFormat("#0.00");

						for (int i = 0; i < dataArr.length; i++) {
							String arr[] = dataArr[i].split("\\|");
							String secID = arr[0];
							String segID = arr[1];
							String opID = arr[2];

							// This must match getKey() of a row, ignoring case. For example,
							// fields "500|D|1" give the key "1-D-500".
							String key = (opID + "-" + segID + "-" + secID);
							
							for (int j = 0; j < optObjArray.length; j++) {
								GetSetOptnSymbols.GetSetOptData obj = optObjArray[j];
								if (obj.getKey().equalsIgnoreCase(key)) {
									String ltp = arr[3];
									String ltq = arr[19];
									String oi = arr[16];

									// The colour compares with the previous LTP: -1 fell, 1 rose,
									// 0 unchanged.
									double ltpPrs = Double.parseDouble(ltp), preLtp = Double.parseDouble(obj.getLtp());
									if (preLtp > ltpPrs)
										obj.setLtpColor(-1);
									else if (preLtp < ltpPrs)
										obj.setLtpColor(1);
									else
										obj.setLtpColor(0);
									obj.setLtp(ltpDecPattern.format(ltpPrs));
									obj.setVolume(ltq);
									// OI is shown divided by 100000 with two decimals. For
									// example, 1234567 shows as "12.35".
									obj.setOi(volDecPattern.format(Double.parseDouble(oi) / 100000));
									optObjArray[j] = obj;
									break;
								}
							}
						}

					} catch (Exception e) {
						Log.e(TAG + "OptDataPull", e.toString());
					}

					(SnapQuote.this).runOnUiThread(new Runnable() {
						public void run() {
							ocAdapter.datasetChange(optObjArray);
						}
					});

					// Sleeps in 1-second steps, about (sleeper + 1000) ms rounded up to whole
					// seconds. For example, a sleeper of 2500 gives 4 sleeps. An interrupt during
					// the sleep throws and ends the loop.
					for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
						Thread.sleep(1000);

				} catch (InterruptedException e) {
					Log.e(TAG, "thread interrupted");
					break;
				} catch (Exception e) {
					// Any other failure stops polling and does not retry.
					Crashlytics.logException(e);
					break;
				}
			}
		}
	}
	
	
	private class FutDataPull extends Thread {
		GetSetFutSymbols.GetSetFutData futArray[];
		String ltpParams[];

		public FutDataPull() {
			try {
				futArray = futObj.getArray();

				if (futArray == null || futArray.length == 0)
					return;

				JSONArray json = new JSONArray();

				for (int i = 0; i < futArray.length; i++)
					json.put(futArray[i].getSecID());

				ESI_Master esiMaster = new ESI_Master();
				String exch = futArray[0].getExch();
				String seg = futArray[0].getSeg();

				ltpParams = StatMethod.fetchTlParamsStr(esiMaster.getExchID(exch), esiMaster.getSegID(exch, seg), json);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		public void run() {
			super.run();

			if (futObj == null)
				return;

			futArray = futObj.getArray();

			if (futArray == null || futArray.length == 0)
				return;

			while (true) {
				try {
					if (Thread.currentThread().isInterrupted())
						break;

					Log.e(TAG, "FutDataPull======");

					HttpFetch fetch = new HttpFetch();
					String data = fetch.postJsonUrlI(ltpParams[0], ltpParams[1]);

					if (data == null || data.equals(""))
						break;

					try {
						String dataArr[] = data.split("\\^");
						
						DecimalFormat ltpDecPattern = new DecimalFormat("#0.00");
						DecimalFormat volDecPattern = new DecimalFormat("#0.00");

						for (int i = 0; i < dataArr.length; i++) {
							String arr[] = dataArr[i].split("\\|");
							String secID = arr[0];
							String segID = arr[1];
							String opID = arr[2];

							String key = (opID + "-" + segID + "-" + secID);
							
							for (int j = 0; j < futArray.length; j++) {
								GetSetFutSymbols.GetSetFutData obj = futArray[j];
								if (obj.getKey().equalsIgnoreCase(key)) {
									// Decimal format for premium segment
									if(segID.equalsIgnoreCase("C"))
										ltpDecPattern = new DecimalFormat("#0.0000");

									String ltp = arr[3];
									String ltq = arr[19];
									String perc = arr[10];
									String oi = arr[16];

									double ltpPrs = Double.parseDouble(ltp);
									double ltpPerc = Double.parseDouble(perc);
									double preLtp = Double.parseDouble(obj.getLtp());
									
									if (preLtp > ltpPrs)
										obj.setLtpColor(-1);
									else if (preLtp < ltpPrs)
										obj.setLtpColor(1);
									else
										obj.setLtpColor(0);
									
									// The percentage change uses the same decimals as the LTP.
									perc = ltpDecPattern.format(ltpPerc);
									ltp = ltpDecPattern.format(ltpPrs);
									
									obj.setLtp(ltp);
									obj.setPercChng(perc);
									obj.setVolume(ltq);
									obj.setOi(volDecPattern.format(Double.parseDouble(oi) / 100000));
									// Rows are written back into futObj, which the UI callback
									// reads again.
									futObj.setDataObj(j, obj);
									break;
								}
							}
						}

					} catch (Exception e) {
						Log.e(TAG + "FutDataPull", e.toString());
					}

					(SnapQuote.this).runOnUiThread(new Runnable() {
						public void run() {
							GetSetFutSymbols.GetSetFutData array[] = futObj.getArray();
							if(futAdapter != null && array != null)
								futAdapter.datasetChange(array);
						}
					});

					for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
						Thread.sleep(1000);

				} catch (InterruptedException e) {
					Log.e(TAG, "thread interrupted");
					break;
				} catch (Exception e) {
					Crashlytics.logException(e);
					break;
				}
			}
		}
	}
	
	
	private class EqDataPull extends Thread {
		String ltpParams[];
		String secID = "";

		public EqDataPull() {
			try {
				// Equity symbols use their own secID and others use the underlying. The request
				// always uses segment "E".
				if(symObject.getSeg().equalsIgnoreCase("E"))
					secID = symObject.getSecID();
				else
					secID = symObject.getUnderlyingSecID();
				JSONArray json = new JSONArray();
				json.put(secID);

				ESI_Master esiMaster = new ESI_Master();
				String exch = symObject.getExch();

				ltpParams = StatMethod.fetchTlParamsStr(esiMaster.getExchID(exch), esiMaster.getSegID(exch, "E"), json);

			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}

		public void run() {
			super.run();
			try {
				while (true) {
					if (Thread.currentThread().isInterrupted())
						break;

					Log.e(TAG, "EqDataPull======");

					HttpFetch fetch = new HttpFetch();
					String data = fetch.postJsonUrlI(ltpParams[0], ltpParams[1]);

					if (data == null || data.equals(""))
						break;

					try {
						DecimalFormat ltpDecPattern = new DecimalFormat("#0.00");
						
						JsonReader jsonReader = new JsonReader();
						GetSetTL tl = (GetSetTL) jsonReader.readMiniTlString(data).get(secID);
						
						// This return leaves the whole thread, so spot polling stops for good once
						// the secID is missing from a response.
						if(tl == null)
							return;
							
						double ltp = Double.parseDouble(tl.getLtp());
						String vol = tl.getVolume();

						double spotPrc = Double.parseDouble(futObj.getSpotPrc());
						if (spotPrc > ltp)
							futObj.setSpotPrcColor(-1);
						else if (spotPrc < ltp)
							futObj.setSpotPrcColor(1);
						else
							futObj.setSpotPrcColor(0);

						String prc = ltpDecPattern.format(ltp);
						futObj.setSpotPrc(prc);
						futObj.setSpotVol(vol);
					} catch (Exception e) {
						Log.e(TAG + "EqDataPull", e.toString());
					}

					(SnapQuote.this).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Filling the spot price details UI
							fillFutSpot();

							GetSetFutSymbols.GetSetFutData array[] = futObj.getArray();
							if (futAdapter != null && array != null)
								futAdapter.datasetChange(array);
						}
					});

					for (int i = 0; i < StatVar.sleeper + 1000; i += 1000)
						Thread.sleep(1000);
				}

			} catch (InterruptedException e) {
				Log.e(TAG, "thread interrupted");
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}
}
