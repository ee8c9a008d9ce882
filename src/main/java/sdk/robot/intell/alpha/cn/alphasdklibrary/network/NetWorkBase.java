package sdk.robot.intell.alpha.cn.alphasdklibrary.network;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends GET requests on one OkHttpClient; the answer arrives through the okhttp3 callback.
 */
public class NetWorkBase {

    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    protected void request(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once; okhttp3 calls the callback later on its own worker thread, not
        // the caller's.
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
