/*
 * Sends account calls to the server as form-encoded POST requests and hands each parsed JSON reply
 * to an ApiCallback on the main thread. Each public method names a path under host and passes its
 * fields as alternating keys and values to request, which works on a new thread, parses the reply
 * with the given response constructor and posts onFinish, or onError on any exception. bindMobile
 * and rebindMobile also store the ticket that fetchUserInfo sends.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.Looper;

import com.obbedex.services.util.ApiCallback;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

public class ApiClient {
    private static ApiClient instance;
    /**
     * Read once, when the singleton is built, so ResourceHelper.context must be set first; paths
     * are appended with no separator, so the value needs a trailing slash.
     */
    String host = ResourceHelper.context.getString(ResourceHelper.getId("string", "mumu_sdk_api_host"));
    // The account of the last bind or rebind, which fetchUserInfo asks for.
    private String ticket;

    /**
     * Created on first call and then shared, along with its stored ticket.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Runs the task on the main looper, where views may be touched; every callback from request
     * goes through here.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void sendCaptcha(String phone, String type, ApiCallback<BindResponse> callback) {
        request("captcha", BindResponse::new, callback, "phone", phone, "type", type);
    }

    public void bindMobile(String phone, String captcha, String ticket, ApiCallback<BindResponse> callback) {
        this.ticket = ticket;
        request("bind", BindResponse::new, callback, "phone", phone, "captcha", captcha, "ticket", ticket);
    }

    public void rebindMobile(String phone, String captcha, String ticket, ApiCallback<BindResponse> callback) {
        this.ticket = ticket;
        request("rebind", BindResponse::new, callback, "phone", phone, "captcha", captcha, "ticket", ticket);
    }

    public void bindWithTicket(String ticket, String phone, String captcha, ApiCallback<LoginEnvelope> callback) {
        request("bind_ticket", LoginEnvelope::new, callback, "phone", phone, "captcha", captcha, "ticket", ticket);
    }

    public void skipBindMobile(String ticket, ApiCallback<LoginEnvelope> callback) {
        request("skip", LoginEnvelope::new, callback, "ticket", ticket);
    }

    public void fetchUserInfo(int type, ApiCallback<UserInfoResponse> callback) {
        request("user", UserInfoResponse::new, callback, "ticket", ticket, "type", String.valueOf(type));
    }

    /**
     * params alternate key and value, so ("phone", "138", "type", "bind") gives the body
     * phone=138&type=bind& with a trailing ampersand. Each call has its own thread, so replies to
     * overlapping calls may arrive in any order.
     */
    private <T extends BindResponse> void request(final String path, final Function<JSONObject, T> reader,
                                                  final ApiCallback<T> callback, final String... params) {
        new Thread(() -> {
            try {
                StringBuilder body = new StringBuilder();
                for (int i = 0; i < params.length; i += 2) {
                    // A null value makes URLEncoder.encode throw NullPointerException, and an odd
                    // count overruns the array; both end in onError with code -1.
                    body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
                // Turning output on makes HttpURLConnection send a POST when no method is set.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
                // An HTTP error status makes getInputStream throw and a body that is not JSON
                // makes JSONObject throw; either goes to onError, not onFinish.
                T reply = reader.apply(new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
                post(() -> callback.onFinish(reply));
            } catch (Exception e) {
                // -1 marks a local failure; the message is the exception's class and text.
                post(() -> callback.onError(-1, e.toString()));
            }
        }).start();
    }
}
