/*
 * Builds the app's dialogs, toasts, loading indicators and connectivity snackbars for one
 * Activity, and runs the logout flow. Most builders return null early when the bound activity is
 * missing or finishing. createTwoBtnDialog returns a Builder, so showLogoutDialog and
 * showGuestLoginDialog can replace its dismiss-only buttons with their own actions. Logout posts
 * an encrypted request, then calls goToLogin and makePortfolioBlank on both success and failure.
 * The static helpers share state through StatVar fields rather than instance fields.
 */
package rs.webrest.com.global;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import rs.webrest.ar.R;
import rs.webrest.com.custom.RSACrypto;
import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.screen.Login;
import rs.webrest.com.screen.Login_New1;
import rs.webrest.com.screen.MyApplication;

public class StatUI {
	private Activity activity;
	private Spinner spinner;
	/**
	 * Holds the last dialog built by either createOneBtnDialog overload; each call overwrites it.
	 */
	private AlertDialog dialog;
	private TextView title, positiveD, negativeD;
	private Context context;
	/**
	 * Performance trace for the logout request, started just before the request is built and
	 * stopped in whichever callback runs.
	 */
	private Trace myTrace;
	private ArrayList<GetSetPortfolio> listEQ;
	private List<GetSetPortDeri> listDeri;
	private List<GetSetPortComm> listComm;
	private List<GetSetPortCurr> listCurr;

	/**
	 * The context must be an Activity, because it is cast and kept as both fields; any other
	 * Context makes the cast throw ClassCastException.
	 */
	public StatUI(Context context) {
		this.context = context;
		this.activity = (Activity) context;

	}

	/**
	 * Returns an OK-only dialog that the caller must show; cancel sets both back-button and
	 * outside-touch cancelling.
	 */
	public AlertDialog createOneBtnDialog(boolean cancel, String message) {
		if (activity == null || activity.isFinishing())
			return null;
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		mBuilder.setTitle(null);
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = mBuilder.create();
		dialog.setCancelable(cancel);
		dialog.setCanceledOnTouchOutside(cancel);
		return dialog;
	}

	/**
	 * When isLogin is true, OK starts Login, finishes the current activity and then sets the slide
	 * animation, which must follow startActivity and finish to apply to that switch.
	 */
	public AlertDialog createOneBtnDialog(boolean cancel, String message, final boolean isLogin) {
		if (activity == null || activity.isFinishing())
			return null;
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		mBuilder.setTitle(null);
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isLogin) {
					Intent iLogin = new Intent(activity, Login.class);
					activity.startActivity(iLogin);
					activity.finish();
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				dialog.dismiss();
			}
		});
		dialog = mBuilder.create();
		dialog.setCancelable(cancel);
		dialog.setCanceledOnTouchOutside(cancel);
		return dialog;
	}

	/**
	 * Returns the Builder rather than a dialog so callers can replace the dismiss-only buttons
	 * before creating it; null when no live activity is bound.
	 */
	public AlertDialog.Builder createTwoBtnDialog(boolean cancel, String dialogMessage,
	                                              String posButton, String negButton) {

		if (activity == null || activity.isFinishing())
			return null;
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		mBuilder.setTitle(null);
		mBuilder.setMessage(dialogMessage);
		mBuilder.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mBuilder.setNegativeButton(negButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		return mBuilder;
	}

	/**
	 * Asks for confirmation; on yes, sends the encrypted logout request and ends on the login
	 * screen whether the server answers or the request fails.
	 */
	public void showLogoutDialog() {
		try {
			if (activity == null || activity.isFinishing())
				return;
			AlertDialog.Builder mBuilder = createTwoBtnDialog(false, context.getString(R.string.logout_confirm), context.getString(R.string.yes), context.getString(R.string.no));

			mBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String loginID = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);

					JSONObject logoutData = new JSONObject();

					try {
						// The payload is {"uid": loginID}; the preference name doubles as the
						// default returned when nothing is stored.
						logoutData.put("uid", loginID);
					} catch (Exception e) {
						StatMethod.sendCrashlytics(e);
					}
					// The session id travels in the URL query, while the stored key and the
					// RSA-encrypted payload go as the form fields jKey and jData.
					String url = Url.omneUrl("Logout?jsessionid=" + StatMethod.getStrPref(activity, StatVar.encodedID_pref, StatVar.encodedID_pref));
					final String encryptkey = StatMethod.getStrPref(activity, StatVar.encodedKey_pref, StatVar.encodedKey_pref);
					RSACrypto rsaCrypt = new RSACrypto();
					Context context = activity;
					String encryptLogOutData = rsaCrypt.encryptDataWithKey(context, logoutData.toString());

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("jKey", encryptkey);
					params.put("jData", encryptLogOutData);
					myTrace = FirebasePerformance.getInstance().newTrace("Logout");
					myTrace.start();
					VolleyStringRequestJobject logout = new VolleyStringRequestJobject(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							myTrace.stop();
							try {
								if(activity == null)
									return;
								// Only the success path clears userType and stores "false" under
								// the session flag; the error path goes straight to the login
								// screen.
								StatVar.userType = "";
								StatMethod.savePrefs(activity, StatVar.isSession,StatVar.isSession, "false");
								goToLogin();
								makePortfolioBlank();

							} catch (Exception e) {
								Crashlytics.logException(e);
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							myTrace.stop();
							try {
								Log.e("showLogoutDialog", error.toString());
								goToLogin();
								makePortfolioBlank();

							} catch (Exception e) {
								Crashlytics.logException(e);
							}
						}
					});
					// Dismisses the clicked dialog, since the listener's dialog parameter shadows
					// the field of the same name.
					dialog.dismiss();
					// The tag lets this request be cancelled as a group from the app's shared
					// queue.
					RequestQueue queue = ((MyApplication) activity.getApplication()).getQueue();
					logout.setTag("StatUI");
					queue.add(logout);
				}
			});

			mBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			AlertDialog alert = mBuilder.create();
			alert.show();

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Hands null for each of the four segments, Equity, Derivative, Commodity and Currency, to its
	 * StatMethod save call, so whatever those calls store for null replaces the cached portfolio.
	 */
	private void makePortfolioBlank() {
		try {
			listEQ = null;
			listDeri = null;
			listComm = null;
			listCurr = null;

			StatMethod.savePortEquityList(context, listEQ, "Equity");
			StatMethod.savePortDeriList(context, listDeri, "Derivative");
			StatMethod.savePortCommList(context, listComm, "Commodity");
			StatMethod.savePortCurrList(context, listCurr, "Currency");
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	}


	/**
	 * Disconnects and drops the shared hub connection so no later screen reuses it, then starts
	 * Login_New1 with CLEAR_TASK and NEW_TASK, which empties the back stack so Back cannot return
	 * to logged-in screens.
	 */
	private void goToLogin() {
		if (StatVar.hubConn != null) {
			StatVar.hubConn.disconnect(false);
		}
		StatVar.hubConn = null;
		Calendar logOutTimeget = Calendar.getInstance();
		Date today = logOutTimeget.getTime();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyy hh:mm:ss",
				Locale.ENGLISH);
		String logOutTime;
		try {
			logOutTime = format.format(today);
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}
		String logID = StatMethod.getStrPref(context, StatVar.loginID_Pref, StatVar.loginID_Pref);

		activity.startActivity(new Intent(context,
				Login_New1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK));
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * For users who are not logged in: Login opens the login screen as a fresh task, Open an
	 * Account opens the configured page in a browser.
	 */
	public void showGuestLoginDialog() {
		if (activity == null || activity.isFinishing())
			return;
		AlertDialog.Builder mBuilder = createTwoBtnDialog(false, "You are not logged in!", "Login",
				"Open an Account");
		mBuilder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(context,
						Login_New1.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK));
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mBuilder.setNegativeButton("Open an Account", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When the openAccountUrl string resource is empty, no browser intent is started.
				if (activity.getString(R.string.openAccountUrl).equals("")) {
					return;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.openAccountUrl)));
				dialog.dismiss();
				activity.startActivity(browserIntent);
			}
		});
		Dialog dialog = mBuilder.create();
		dialog.setCancelable(true);
		dialog.show();
	}

	/*
	 * Builds the e-mail popup dialog and dismisses it again;
	 * returns that popup dialog.
	 */
	public Dialog successLoading() {
		// Returns null when no live activity is bound; otherwise the returned dialog already has
		// its layout, transparent background and full width.
		if (activity == null || activity.isFinishing())
			return null;
		Dialog success = new Dialog(context);
		success.setContentView(R.layout.email_popup);
		success.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		success.setCancelable(true);

		success.dismiss();

		return success;

	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Needs tvLoadNL, ivLoadNL and rlImgloading in the activity's current layout; the text is set
	 * even when hiding, and the spinner is tinted by multiplying with a fixed orange.
	 */
	public static void showLoading(Activity activity, boolean isHideLoading, String msg) {
		if (activity == null || activity.isFinishing())
			return;
		TextView tvLoad = (TextView) activity.findViewById(R.id.tvLoadNL);
		tvLoad.setText(msg);
		ProgressBar ivLoad = (ProgressBar) activity.findViewById(R.id.ivLoadNL);
		RelativeLayout rlivLoad = (RelativeLayout) activity.findViewById(R.id.rlImgloading);
		ivLoad.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ee8b0a"), android.graphics.PorterDuff.Mode.MULTIPLY);
		if (isHideLoading) {
			ivLoad.setVisibility(View.GONE);
			rlivLoad.setVisibility(View.GONE);
		} else {
			ivLoad.setVisibility(View.VISIBLE);
			rlivLoad.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Rebinds only activity; context keeps the constructor's object, so dialogs built from context
	 * still use it.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Dialog progressDialog(String type) {
		return null;
	}

	/**
	 * Returns a dialog that is already showing, full-screen and non-cancelable, so the caller must
	 * dismiss it; null when no live activity is bound.
	 */
	public Dialog createLoadingDialog(String msg, String subMsg) {
		if (activity == null || activity.isFinishing())
			return null;

		final ProgressDialog dialog1 = new ProgressDialog(activity);
		// Shown before setContentView because ProgressDialog installs its own layout on first
		// show, which would otherwise replace the send_order layout.
		dialog1.show();
		dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog1.setContentView(R.layout.send_order);
		dialog1.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.setCancelable(false);

		ProgressBar pbLoad = (ProgressBar) dialog1.findViewById(R.id.ivLoadSO1);
		pbLoad.getIndeterminateDrawable().setColorFilter(Color.parseColor("#ee8b0a"), android.graphics.PorterDuff.Mode.MULTIPLY);
		pbLoad.setVisibility(View.VISIBLE);

		// A null msg or subMsg leaves that view's text as the layout defines it.
		if (msg != null) {
			TextView tvMsg = (TextView) dialog1.findViewById(R.id.tvMsg_SO);
			tvMsg.setText(msg);
		}
		if (subMsg != null) {
			TextView tvSubMsg = (TextView) dialog1.findViewById(R.id.tvSubMsg_SO);
			tvSubMsg.setText(subMsg);
		}
		return dialog1;
	}

	/**
	 * Relies on the default toast view being a LinearLayout whose first child is the message
	 * TextView, whose size comes from the toastTextSize integer resource.
	 */
	public void showToast(String msg, int gravity, int xOffset, int yOffset) {
		if (activity == null) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
		toastTV.setTextSize(context.getResources().getInteger(R.integer.toastTextSize));
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}

	/**
	 * Sizes a ListView to the sum of its rows plus dividers. Example: three rows of 100 px with a
	 * 2 px divider give 300 + 2 × 2 = 304 px; an empty adapter gives 0, since Math.max keeps the
	 * divider count from going negative.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView myListView) {
		// Get list adapter of the listview
		ListAdapter listAdapter = myListView.getAdapter();

		// Check adapter is null or not
		if (listAdapter == null) {
			return false;
		}

		// Set initial height
		int totalHeight = 0;

		// Get the height of all listview items
		for (int counter = 0, numberOfItems = listAdapter.getCount(); counter < numberOfItems; counter++) {
			// Get counter wise list items
			View listItem = listAdapter.getView(counter, null, myListView);

			// Force 'View' to measure itself
			listItem.measure(0, 0);

			// Get measured height of counter wise list items
			totalHeight += listItem.getMeasuredHeight();
		}

		// Get height of the divider in 'Listview'
		int dividerHeight = myListView.getDividerHeight();

		// Get 'Listview' layout parameter 'LayoutParams'
		ViewGroup.LayoutParams params = myListView.getLayoutParams();

		// Set height of the list view based on the items inside it.
		params.height = totalHeight + (dividerHeight * Math.max(0, listAdapter.getCount() - 1));

		// Set layout parameter 'params' to the 'listView'
		myListView.setLayoutParams(params);

		// Request layout update
		myListView.requestLayout();
		return true;
	}

	/**
	 * Offline shows an indefinite message unless a snackbar is already visible, and resets
	 * internetConnectedCount to 0. Online acts only while a snackbar is visible and only on the
	 * first such call after the reset: the next online call raises the count to 1 and shows
	 * back_online for 600 ms; a further online call while that shows raises it to 2 and returns.
	 */
	public static void showSnack(boolean isConnected, Activity activity, int viewId) {
		try {
			if (isConnected) {
				if (StatVar.snackbar == null || !StatVar.snackbar.isShown())
					return;
				StatVar.internetConnectedCount++;
				if (StatVar.internetConnectedCount != 1)
					return;
				// Storing the new snackbar here makes it the one later calls test with isShown.
				StatVar.snackbar = Snackbar.make(activity.findViewById(viewId), activity.getString(R.string.back_online), Snackbar.LENGTH_LONG).setDuration(600);
				TextView snackTxt = (TextView) StatVar.snackbar.getView().findViewById(R.id.snackbar_text);
				snackTxt.setTextColor(Color.WHITE);
				StatVar.snackbar.setAction("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatVar.snackbar.dismiss();
					}
				});
				StatVar.snackbar.show();

			} else {
				if (StatVar.snackbar != null && StatVar.snackbar.isShown())
					return;
				StatVar.internetConnectedCount = 0;
				StatVar.snackbar = Snackbar.make(activity.findViewById(viewId), activity.getString(R.string.internet_snack), Snackbar.LENGTH_INDEFINITE);
				TextView snackTxt = (TextView) StatVar.snackbar.getView().findViewById(R.id.snackbar_text);
				snackTxt.setTextColor(Color.WHITE);
				StatVar.snackbar.show();

			}
		} catch (Exception e) {
			StatMethod.sendCrashlytics(e);
		}

	}


}
