package sdk.robot.intell.alpha.cn.alphasdklibrary.network;

import okhttp3.Callback;

/**
 * Network wrapper over NetWorkBase; callbacks are okhttp3 callbacks.
 */
public class HttpRequest extends  NetWorkBase{



    /**
     * 获取机器人信息
     * @param url
     * @param callback
     */
    public void getRobotInfo(String url, Callback callback){
        request(url,callback);
    }

    /**
     * 获取身体参数
     * @param url
     * @param callback
     */
    public void getBodyInfo(String url, Callback callback){
        // Delegates to the inherited request; the result arrives only through the callback.
        request(url,callback);

    }

}
