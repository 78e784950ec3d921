/*
 * Wraps one shared Volley request queue behind a singleton and offers four request styles: JSON
 * POST, JSON GET, plain-string GET, and a GET whose body is parsed as JSON. Each method first
 * checks for an active network and, when there is none, reports failure at once without sending
 * anything. Replies to the two JSON methods are sorted by their errcode field into onSuccess or
 * onError. postJson also turns errcode 2 or 3 into a confirm dialog whose button opens
 * LoginActivity and calls AppManager.finishAllActivity. Toasts use the stored application context,
 * while postJson's dialog uses the context passed in.
 */
package com.galdavo.purification.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galdavo.purification.R;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.widget.ConfirmDialog;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    private Context context;
    private RequestQueue requestQueue;
    private Gson converter;
    /**
     * Created once and kept for the life of the process; it holds the application context, not an
     * activity.
     */
    private static NetworkManager instance;

    private NetworkManager(Context context) {
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        converter = new Gson();
    }

    /**
     * synchronized so that two threads cannot both build a queue. The context of any later call is
     * ignored, and storing getApplicationContext keeps the singleton from holding an activity
     * alive.
     */
    public static synchronized NetworkManager getInstance(Context context) {
        if (null == instance) {
            instance = new NetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    // 判断网络是否可用
    private boolean isNetworkAvailable() {
        // Returns false when there is no active network; otherwise it returns isAvailable, which
        // says a network exists, not that the server can be reached.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean result = false;
        if (null != networkInfo) {
            result = networkInfo.isAvailable();
        }
        return result;
    }

    // post
    public void postJson(final Context context, final String url, Map<String, Object> params, final JsonCallback callback) {
        // When offline nothing is sent. The caller gets onNetworkFailure(true) and a toast, never
        // onSuccess or onError.
        if (!isNetworkAvailable()) {
            callback.onNetworkFailure(true);
            CommonUtils.showToast(this.context, "哎呀，小安没找到数据哦，请检查网络是否通畅哦", Toast.LENGTH_SHORT);
            return;
        }

        // Params go through Gson to text and back into a JSONObject, because Volley's JSON request
        // takes a JSONObject body. Written as a Map, since Gson skips anonymous subclasses.
        String jsonString = converter.toJson(params, Map.class);
        Log.i("kindergarten", "Request: " + url);
        Request<JSONObject> request = null;
        try {
            request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonString), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.i("kindergarten", "Response: " + url);
                    // A reply with no errcode, or with a JSON null one, only shows a toast, and
                    // the callback hears nothing.
                    if (jsonObject.isNull("errcode")) {
                        CommonUtils.showToast(NetworkManager.this.context, "返回串异常", Toast.LENGTH_SHORT);
                    } else {
                        try {
                            // errcode is read as text and then parsed, so 0 and "0" both count as
                            // success. A value such as "ok" throws NumberFormatException, which
                            // the catch below logs, and no callback runs.
                            int errcode = Integer.parseInt(jsonObject.getString("errcode"));
                            if (errcode == 0) {
                                callback.onSuccess(jsonObject);
                            } else if (3 == errcode || 2 == errcode) {
                                // token失效 或 不合法
                                if ("https://iot.purifier.example/iotapi/refreshToken".equals(url)) {
                                    callback.onError(jsonObject);
                                } else {
                                    String message = 3 == errcode ? NetworkManager.this.context.getString(R.string.token_due)
                                            : NetworkManager.this.context.getString(R.string.token_err);
                                    // The dialog and the LoginActivity start use the context
                                    // passed to postJson, because a dialog needs an activity
                                    // window and the application context has none; the caller must
                                    // pass a live activity.
                                    final ConfirmDialog dialog = new ConfirmDialog(context, message, 1);
                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            dialog.dismiss();
                                            // LoginActivity is started before finishAllActivity
                                            // runs, so the new screen is already requested when
                                            // the old ones are closed.
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                            AppManager.getInstance().finishAllActivity();
                                        }
                                    });
                                    dialog.show();
                                }
                            } else {
                                callback.onError(jsonObject);
                            }
                        } catch (Exception e) {
                            Log.e("kindergarten", "解析异常： " + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("kindergarten", "Error: " + url + "  " + volleyError.toString());
                    // On a transport failure the callback gets onNetworkFailure(false) plus a
                    // toast. Neither onSuccess nor onError runs.
                    callback.onNetworkFailure(false);
                    CommonUtils.showToast(NetworkManager.this.context, "亲，网络质量不佳哟，切换网络试试？", Toast.LENGTH_SHORT);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("GSON_tag", "exception");
        }
        // A 12000 ms timeout, 0 retries and a backoff multiplier of 1.0 mean each POST is sent
        // once and dropped after 12 seconds, so a slow server cannot cause it to be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(12000, 0, 1.0f));
        requestQueue.add(request);
    }

    // get
    public void getJson(String url, final JsonCallback callback) {
        // Unlike postJson, getJson keeps Volley's default retry policy, sends errcode 2 and 3 to
        // onError without a dialog, and on a transport error calls onNetworkFailure(false) without
        // a toast.
        if (!isNetworkAvailable()) {
            callback.onNetworkFailure(true);
            CommonUtils.showToast(context, "哎呀，小安没找到数据哦，请检查网络是否通畅哦", Toast.LENGTH_SHORT);
            return;
        }
        // The cast selects the JsonObjectRequest constructor that takes a JSONObject body; a bare
        // null would also match the String overload and would not compile.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("kindergarten", "Response: " + jsonObject.toString());
                if (jsonObject.isNull("errcode")) {
                    CommonUtils.showToast(NetworkManager.this.context, "请求异常", Toast.LENGTH_SHORT);
                } else {
                    try {
                        if (Integer.parseInt(jsonObject.getString("errcode")) == 0) {
                            callback.onSuccess(jsonObject);
                        } else {
                            callback.onError(jsonObject);
                        }
                    } catch (JSONException e) {
                        Log.e("kindergarten", "解析异常： " + e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("kindergarten", "Error: " + volleyError.toString());
                callback.onNetworkFailure(false);
            }
        });
        requestQueue.add(request);
    }

    // get string
    public void getString(String url, final StringCallback callback) {
        // getString passes the raw body through without any errcode check. Offline and transport
        // failures both end in onFailure, but only the offline case shows a toast.
        if (!isNetworkAvailable()) {
            callback.onFailure();
            CommonUtils.showToast(context, "哎呀，小安没找到数据哦，请检查网络是否通畅哦", Toast.LENGTH_SHORT);
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                callback.onSuccess(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callback.onFailure();
            }
        });
        requestQueue.add(request);
    }

    public void getAuthToken(String url, final JsonCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onNetworkFailure(true);
            CommonUtils.showToast(context, "未连接网络", Toast.LENGTH_SHORT);
            return;
        }
        // This StringRequest constructor with two listeners sends a GET, and the default retry
        // policy applies.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // errcode is not inspected here, so any reply that parses as a JSON object reaches
                // onSuccess, whatever it contains.
                try {
                    // The body must parse as a JSON object. Anything else ends in
                    // onNetworkFailure(false) and a toast.
                    callback.onSuccess(new JSONObject(s));
                } catch (JSONException e) {
                    callback.onNetworkFailure(false);
                    CommonUtils.showToast(NetworkManager.this.context, "授权参数解析异常", Toast.LENGTH_SHORT);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure reports onNetworkFailure(false) with no toast.
                callback.onNetworkFailure(false);
            }
        });
        requestQueue.add(request);
    }

    /**
     * onSuccess means errcode 0 and onError any other code. onNetworkFailure gets true when
     * offline and false on transport or parse failure.
     */
    public interface JsonCallback {
        /**
         * Volley delivers responses on the main thread, so these callbacks and the toasts shown
         * with them can touch views directly.
         */
        void onSuccess(JSONObject result);

        void onNetworkFailure(boolean offline);

        /**
         * In postJson, errcode 2 or 3 reaches onError only for the refresh URL; getJson sends
         * those codes here for every URL.
         */
        void onError(JSONObject result);
    }

    public interface StringCallback {
        void onSuccess(String result);

        /**
         * onFailure carries no reason, so being offline and a failed request look the same to the
         * caller.
         */
        void onFailure();
    }
}
