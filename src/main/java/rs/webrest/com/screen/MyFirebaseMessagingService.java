/*
 * Turns incoming push messages into custom notifications. onMessageReceived reads the text, time,
 * message type and links from the data payload, or uses the plain notification body when there is
 * no "Research" key, and passes them to notifyUser. notifyUser picks a tap target, raises a stored
 * unread counter, builds compact and expanded custom views and posts the notification. Tap targets
 * are chosen in this order of precedence: an external web link, then a download link, then an
 * in-app screen chosen by message type and the stored user type. For research messages,
 * getRsrchIntent parses the JSON payload and sets isRsrchBuy, which notifyUser reads later to
 * style the Buy/Sell button, so that intent must be built before the expanded view.
 */
package rs.webrest.com.screen;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Map;

import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Set by getRsrchIntent from the research payload's action. While true, the layout's buy
     * button is left as it is; when false, the button is recoloured red and relabelled "Sell".
     */
    private boolean isRsrchBuy = true;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Any exception during extraction or posting is sent to the crash reporter, and the message
     * then produces no notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // Defaults are empty strings and type "s", so a payload without "MsgType" is treated
            // as a plain string message.
            String body = "";
            String dateT = "";
            String notifyType = "s";
            String rData = "";
            String weburl = "";
            String downloadPath = "";
            String mediaType = "";
            Log.e("Notification comes", "===============" + StatVar.userType);

            if (data != null && data.containsKey("Research")) {
                body = data.get("Research");
                // Only the second space-separated token of "Date" is kept, for the time field. A
                // value without a space, or a missing "Date" key, throws and ends in the catch
                // below.
                String[] str = data.get("Date").split(" ");
                dateT = str[1];
                if (data.containsKey("MsgType")) {
                    notifyType = data.get("MsgType");
                    // "s" and "sm" carry link and media fields, and "r" carries a JSON research
                    // payload in "RData". For other types, the links and rData stay empty.
                    switch (notifyType.trim().toLowerCase()) {
                        case "sm":
                        case "s":
                            weburl = data.get("Weburl");
                            downloadPath = data.get("DownloadPath");
                            mediaType = data.get("MediaType");
                            break;
                        case "r":
                            if (data.containsKey("RData")) {
                                rData = data.get("RData");
                            }
                            break;
                    }
                }
            } else {
                // Without a "Research" key, the plain notification body is shown, the time stays
                // empty and the type stays "s".
                body = remoteMessage.getNotification().getBody();
            }
            Log.e("Notification comes", "===============" + StatVar.userType);
            notifyUser(body, dateT, notifyType, rData, mediaType, weburl, downloadPath);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Every PendingIntent built here uses the clock-derived notification id as its request code,
     * with FLAG_ONE_SHOT, so each tap target can fire only once. The same id is later passed to
     * notify, so it also identifies the posted notification.
     */
    public void notifyUser(String body, String dateT, String notifyType, String rData, String mediaType, String weburl, String downloadPath) {
        try {
            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            RemoteViews msgRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_notify);
            msgRemoteView.setTextViewText(R.id.tvTitleN, "Trade Mobi");
            msgRemoteView.setTextViewText(R.id.tvTextN, body);
            msgRemoteView.setTextViewText(R.id.tvTimeN, dateT);

            final long currentTime = System.currentTimeMillis();
            // Keeps the low 32 bits of the millisecond clock. The value can be negative, and two
            // messages in the same millisecond share an id, so the later one replaces the earlier
            // notification.
            final int unique_noti_id = (int) currentTime;

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getRunningAppProcesses();

            // Image for the expanded view; gets the http prefix when the download path is opened
            String imageUrl = downloadPath;
            PendingIntent pendingIntent;
            // A non-empty weburl wins and opens in a browser. Otherwise a non-empty downloadPath
            // opens (the else branch). Only when both are empty is the in-app routing below used.
            if (!weburl.equals("") || downloadPath.equals("")) {
                if (weburl.equals("")) {
                    Intent notificationIntent;
                    // Users of type "C" or "P" go straight to Main: "whichScreen" is 12 for string
                    // types and unknown types, and 5 for "p". Type "r" goes to the research target
                    // instead.
                    if (StatVar.userType.equals("C") || StatVar.userType.equals("P")) {
                        switch (notifyType.toLowerCase()) {
                            case "s":
                                //normal string
                                notificationIntent = new Intent(getApplicationContext(), Main.class);
                                notificationIntent.putExtra("whichScreen", 12);
                                pendingIntent = PendingIntent.getActivity(this, unique_noti_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                                break;
                            case "sm":
                                //normal string
                                notificationIntent = new Intent(getApplicationContext(), Main.class);
                                notificationIntent.putExtra("whichScreen", 12);
                                pendingIntent = PendingIntent.getActivity(this, unique_noti_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                                break;
                            case "r":
                                getBaseContext().getApplicationContext().sendBroadcast(new Intent(""));
                                pendingIntent = PendingIntent.getActivity(this, unique_noti_id, getRsrchIntent(rData, unique_noti_id), PendingIntent.FLAG_ONE_SHOT);
                                break;
                            case "p":
                                notificationIntent = new Intent(getApplicationContext(), Main.class);
                                notificationIntent.putExtra("whichScreen", 5);
                                pendingIntent = PendingIntent.getActivity(this, unique_noti_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                                break;
                            default:
                                notificationIntent = new Intent(getApplicationContext(), Main.class);
                                notificationIntent.putExtra("whichScreen", 12);
                                pendingIntent = PendingIntent.getActivity(this, unique_noti_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                                break;
                        }
                    } else {
                        // For any other user type, guests and every non-research message reopen
                        // Splash, reusing an existing instance and clearing the activities above
                        // it. Only non-guest research messages get the research target.
                        if (StatVar.userType.equals("G") || !notifyType.toLowerCase().equals("r")) {
                            notificationIntent = new Intent(getApplicationContext(), Splash.class);
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            pendingIntent = PendingIntent.getActivity(this, unique_noti_id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                        } else {
                            pendingIntent = PendingIntent.getActivity(this, unique_noti_id, getRsrchIntent(rData, unique_noti_id), PendingIntent.FLAG_ONE_SHOT);
                        }
                    }
                } else {
                    String durl = weburl;
                    if (!weburl.toLowerCase().startsWith("http")) {
                        durl = "http://" + weburl;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(durl));
                    pendingIntent = PendingIntent.getActivity(this, unique_noti_id, i, PendingIntent.FLAG_ONE_SHOT);
                }
            } else {
                String durl = downloadPath;
                if (!downloadPath.toLowerCase().startsWith("http")) {
                    durl = "http://" + downloadPath;
                }
                // Only this branch gives the image loader the prefixed link. When a web link is
                // present, the loader gets the raw downloadPath instead.
                imageUrl = durl;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(durl));
                pendingIntent = PendingIntent.getActivity(this, unique_noti_id, i, PendingIntent.FLAG_ONE_SHOT);
            }
            Log.e("Notification comes", "===============" + StatVar.userType);
            // Only string and research messages are counted; "p" and other types leave the counter
            // unchanged.
            if (notifyType.equalsIgnoreCase("sm") || notifyType.equalsIgnoreCase("s") || notifyType.equalsIgnoreCase("r")) {
                int gcmCounter = StatMethod.getIntPref(getApplicationContext(), StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref);
                // A stored -1 is treated as no count yet, so the first counted message stores 1.
                if (gcmCounter == -1) {
                    gcmCounter = 0;
                }
                ++gcmCounter;
                StatMethod.saveIntPrefs(getApplicationContext(), StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref, gcmCounter);
                // The broadcast's action is the counter key itself, which signals the change to
                // any receiver registered for that action.
                getApplicationContext().sendBroadcast(new Intent(StatVar.gcmCounter_Pref));
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification notification;

            // From Android O, a channel is required. The fixed id "w01" is registered with high
            // importance before notify is called, and registering an existing channel id again
            // leaves its user-visible settings as they were.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "w01";
                CharSequence channelName = getString(R.string.apps_names);
                String channelDescription = getString(R.string.apps_names);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(channelDescription);

                notification = new NotificationCompat.Builder(this, channelId)
                        .setContent(msgRemoteView)
                        .setSmallIcon(R.mipmap.icon4)
                        .setContentText(body)
                        .setTicker(body)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(currentTime)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{1000, 1000})
                        .build();
                mNotificationManager.createNotificationChannel(notificationChannel);
            } else {
                // Before O there are no channels, so the notification's own high priority sets how
                // prominently it is shown.
                notification = new NotificationCompat.Builder(this)
                        .setContent(msgRemoteView)
                        .setSmallIcon(R.mipmap.icon4)
                        .setContentText(body)
                        .setTicker(body)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setWhen(currentTime)
                        .setVibrate(new long[]{1000, 1000})
                        .build();
            }

            // The expanded layout repeats the title, text and time. Its image area and action row
            // are toggled below according to media type and message type.
            RemoteViews msgRemoteViewLarge = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_notify_large);
            msgRemoteViewLarge.setTextViewText(R.id.tvTitleNL, "Trade Mobi");
            msgRemoteViewLarge.setTextViewText(R.id.tvTextNL, body);
            msgRemoteViewLarge.setTextViewText(R.id.tvTimeNL, dateT);

            // Picasso's get() loads synchronously, blocking until the image arrives or fails;
            // message callbacks run off the main thread, so blocking is possible here. A failure
            // is logged, and the expanded view keeps its layout defaults.
            if (mediaType.toLowerCase().trim().equals("image")) {
                try {
                    Bitmap resultBit = Picasso.with(getApplicationContext()).load(imageUrl).get();
                    msgRemoteViewLarge.setImageViewBitmap(R.id.ivImageNL, resultBit);
                    msgRemoteViewLarge.setInt(R.id.ivImageNL, "setVisibility", View.VISIBLE);
                    msgRemoteViewLarge.setInt(R.id.llActionsNL, "setVisibility", View.GONE);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            // Research messages hide the image and show the action row, even if an image was
            // attached above.
            if (notifyType.toLowerCase().trim().equals("r")) {
                msgRemoteViewLarge.setInt(R.id.ivImageNL, "setVisibility", View.GONE);
                msgRemoteViewLarge.setInt(R.id.llActionsNL, "setVisibility", View.VISIBLE);
                if (!isRsrchBuy) {
                    msgRemoteViewLarge.setInt(R.id.btnBuySellNL, "setBackgroundColor", ContextCompat.getColor(getApplicationContext(), R.color.red));
                    msgRemoteViewLarge.setTextViewText(R.id.btnBuySellNL, "Sell");
                }
                // The share button gets a plain-text share of the body, while the Buy/Sell button
                // reuses the main tap target. Both use the same request code but wrap different
                // intents, so they remain separate PendingIntents.
                PendingIntent pendingIntent1 = PendingIntent.getActivity(this, unique_noti_id, getShareIntent(body), PendingIntent.FLAG_ONE_SHOT);
                msgRemoteViewLarge.setOnClickPendingIntent(R.id.btnBuySellNL, pendingIntent);
                msgRemoteViewLarge.setOnClickPendingIntent(R.id.btnShareNL, pendingIntent1);
            }
            // bigContentView exists only from Jelly Bean on; older devices show just the compact
            // view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = msgRemoteViewLarge;
            }
            mNotificationManager.notify(unique_noti_id, notification);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /**
     * Parses the research JSON and builds its tap target. If parsing fails, the error is logged
     * and the freshly constructed model is kept, and a null action counts as "buy". isRsrchBuy
     * becomes true when the resolved side starts with "b" in any letter case. Type "C" users open
     * PlaceOrder with exchange, segment, scrip id, ISIN, notification id and side. All other users
     * go through Splash carrying the raw JSON, screen tracker 13 and the notification id.
     */
    private Intent getRsrchIntent(String ndata, int uniqueId) {
        Intent notificationIntent;
        GetSetRsrchModel model = new GetSetRsrchModel();
        try {
            Gson g = new Gson();
            model = g.fromJson(ndata, GetSetRsrchModel.class);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        String buy_sell = "";
        if (model.getAction() != null) {
            buy_sell = StatMethod.isBuySellR(model.getAction());
        } else {
            buy_sell = "buy";
        }
        isRsrchBuy = buy_sell.toLowerCase().startsWith("b");
        if (!StatVar.userType.equals("C")) {
            notificationIntent = new Intent(getApplicationContext(), Splash.class);
            notificationIntent.putExtra(StatVar.researchNotiPref, ndata);
            notificationIntent.putExtra(StatVar.screenTracker, 13);
            notificationIntent.putExtra(StatVar.researchNotiPref1, uniqueId);
        } else {
            notificationIntent = new Intent(getApplicationContext(), PlaceOrder.class);
            // The fixed action "ResearchNoti" lets this launch of PlaceOrder be told apart from
            // its other launches.
            notificationIntent.setAction("ResearchNoti");
            notificationIntent.putExtra("exch", model.getExch());
            notificationIntent.putExtra("seg", model.getSeg());
            notificationIntent.putExtra("secid", model.getScripID());
            notificationIntent.putExtra("isin", model.getIsin());
            notificationIntent.putExtra("noti_id", uniqueId);
            notificationIntent.putExtra("buySell", buy_sell);
        }
        return notificationIntent;
    }

    /**
     * Builds a plain-text send intent. Its subject and title are the app name plus " - Research
     * calls", and its text places the message between a heading and a store link taken from
     * resources. The clear-when-task-reset flag drops the share activity when the task is
     * relaunched from the launcher.
     */
    private Intent getShareIntent(String msg) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name) + " - Research calls");
        shareIntent.putExtra(Intent.EXTRA_TITLE,
                getString(R.string.app_name) + " - Research calls");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.app_name) + "\nResearch calls\n\n"+msg+"\n\n\nFor more updates, download the app :\n" + getString(R.string.playStoreUrl));
        return shareIntent;
    }
}
