// Stand-in for the Instamojo payment SDK (billing; not served): always answers unpaid.
// No setting and no start makes it pay; start posts onFailure to the main thread.
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class InstamojoPay extends BroadcastReceiver {

    public InstamojoPay() {
    }

    public void start(Activity activity, JSONObject pay, final InstapayListener listener) {
        final String reason = "Payment of Rs. " + pay.optString("amount") + " for " + pay.optString("purpose")
                + " not completed";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(0, reason);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
