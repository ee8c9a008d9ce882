/*
 * Gives apps one shared robot service behind IAlphaService. init stores the Android context and
 * creates the base motion service, and getInstance lazily builds a single AlphaService. Server
 * queries go over HTTP through HttpRequest, and relay turns the OkHttp result into onSuccess or
 * onFailed on the app's callback. Speech uses Android TextToSpeech with the context from init.
 * Motion calls forward to AlphaBaseService and wrap its data-free success as onSuccess(""), while
 * the step methods keep their own head and body angles and clamp them to the base service's
 * limits. init must run before any service method, because the base service and context are only
 * set there.
 */
package sdk.robot.intell.alpha.cn.alphasdklibrary.service;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import sdk.robot.intell.alpha.cn.alphasdkbase.service.AlphaBaseService;
import sdk.robot.intell.alpha.cn.alphasdkbase.service.IAlphaBaseCallBack;
import sdk.robot.intell.alpha.cn.alphasdklibrary.config.Constant;
import sdk.robot.intell.alpha.cn.alphasdklibrary.network.HttpRequest;

public class AlphaSDK {

    /**
     * Created by init; every motion, LED and reset call goes through it, so those calls need init
     * to have run first.
     */
    private static AlphaBaseService alphaBaseService;
    /**
     * The single service handed out by getInstance; it is built on the first call and then reused,
     * so its angle counters persist across callers.
     */
    private static IAlphaService mAlphaService;
    private static final String TAG = "AlphaSDK";
    /**
     * Context saved by init, used only to build the TextToSpeech engine in textSpeak.
     */
    private static Context mContext;

    /**
     * Each call replaces the base service with a new one, while a service already cached by
     * getInstance keeps its angle counters and uses the new base from then on.
     */
    public static void init(Context context){
        Log.d(TAG,"init");
        alphaBaseService = new AlphaBaseService();
        mContext = context;

    }

    /**
     * Synchronized on the class so two threads calling first at the same time still get the same
     * instance.
     */
    public static synchronized IAlphaService getInstance(){
        if(mAlphaService ==  null){
            mAlphaService = new AlphaService();
        }
        return mAlphaService;
    }

    /**
     * headAngle and bodyAngle are the SDK's own record of where the step methods last sent the
     * head and body; only the constructor, the step methods and the resets change them.
     */
    private static class AlphaService implements  IAlphaService{
        private int headAngle = 0;
        private int bodyAngle = 0;
        /**
         * Each head step moves headAngle by 4 and each body step moves bodyAngle by 8, in whatever
         * units headTurn and bodyTurn take.
         */
        private static final short headStep = 4;
        private static final short bodyStep = 8;
        private final HttpRequest httpRequest = new HttpRequest();
        /**
         * Both counters start at the base service's middle values; no position is read from the
         * robot.
         */
        public AlphaService() {
            headAngle = AlphaBaseService.headMiddle;
            bodyAngle = AlphaBaseService.bodyMiddle;
        }

        @Override
        public void getRobotInfo(IAlphaServiceCallBack callBack) {
            Log.d(TAG,"AlphaSDK===========>getRobotInfo");
            // The alpha.server system property, if set, replaces the default base address; the
            // path is appended directly, so the base must end with a slash, as the default does,
            // or the path runs into the host or port.
            httpRequest.getRobotInfo(System.getProperty("alpha.server", Constant.server) + Constant.robotInfo, relay(callBack));
        }

        @Override
        public void getBobyInfo(IAlphaServiceCallBack callBack) {
            Log.d(TAG,"AlphaSDK===========>getBobyInfo");
            httpRequest.getBodyInfo(System.getProperty("alpha.server", Constant.server) + Constant.robotBody, relay(callBack));
        }

        /**
         * Hands the server's answer on: a 2xx body's text to onSuccess, anything else to onFailed.
         */
        private Callback relay(IAlphaServiceCallBack callBack) {
            // Both branches null-check callBack, so callers may pass null to fire and forget.
            return new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(callBack!=null){
                        callBack.onFailed(e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // try-with-resources closes the response on every path, including the early
                    // return for a null callback, which OkHttp needs to release the connection.
                    try (Response r = response) {
                        if(callBack==null){
                            return;
                        }
                        if(r.isSuccessful()){
                            // string() reads the whole body into memory; an empty 2xx body still
                            // reaches onSuccess, as an empty string.
                            callBack.onSuccess(r.body().string());
                        } else {
                            // Non-2xx answers become failures carrying the code, a space and the
                            // reason phrase, such as "404 Not Found".
                            callBack.onFailed(r.code() + " " + r.message());
                        }
                    }
                }
            };
        }

        /**
         * Speaks str with Android's text-to-speech engine once it has started.
         */
        @Override
        public void textSpeak(String str, IAlphaServiceCallBack callBack) {
            Log.d(TAG,"AlphaSDK===========>textSpeak");
            // A one-element array lets the init lambda reach the engine being constructed, since a
            // lambda cannot read a local variable inside that variable's own initializer.
            final TextToSpeech[] tts = new TextToSpeech[1];
            // Each call builds a new engine; the engine calls this lambda once start-up ends, and
            // only then can it speak.
            tts[0] = new TextToSpeech(mContext, status -> {
                if(status != TextToSpeech.SUCCESS){
                    if(callBack!=null){
                        callBack.onFailed("TextToSpeech init failed: " + status);
                    }
                    return;
                }
                // The listener goes on before speak, so onDone or onError for this utterance
                // cannot be missed.
                tts[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        if(callBack!=null){
                            callBack.onSuccess("");
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        if(callBack!=null){
                            callBack.onFailed("TextToSpeech error: " + utteranceId);
                        }
                    }
                });
                // QUEUE_FLUSH drops anything still queued on this engine; passing an utterance id
                // is what makes the progress listener fire, and onDone then reports success with
                // an empty string.
                tts[0].speak(str, TextToSpeech.QUEUE_FLUSH, null, "textSpeak");
            });
        }

        @Override
        public void headUp(IAlphaServiceCallBack callBack) {
            Log.d(TAG,"AlphaSDK===========>headUp");
            // The base service reports success with no data, so this wrapper passes an empty
            // string to onSuccess and forwards failure messages unchanged; headDown, headNod and
            // the body moves below follow the same pattern.
            alphaBaseService.headUp(new IAlphaBaseCallBack() {
                @Override
                public void onSuccess() {
                    if(callBack!=null){
                        callBack.onSuccess("");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if(callBack!=null){
                        callBack.onFailed(msg);
                    }
                }
            });
        }

        @Override
        public void headDown(IAlphaServiceCallBack callBack) {
            alphaBaseService.headDown(new IAlphaBaseCallBack() {
                @Override
                public void onSuccess() {
                    if(callBack!=null){
                        callBack.onSuccess("");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if(callBack!=null){
                        callBack.onFailed(msg);
                    }
                }
            });
        }

        @Override
        public void headNod(IAlphaServiceCallBack callBack) {
            alphaBaseService.headNod(new IAlphaBaseCallBack() {
                @Override
                public void onSuccess() {
                    if(callBack!=null){
                        callBack.onSuccess("");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if(callBack!=null){
                        callBack.onFailed(msg);
                    }
                }
            });

        }

        @Override
        public void bodyLeft(IAlphaServiceCallBack callBack) {
            Log.d(TAG,"AlphaSDK===========>bodyLeft");
            alphaBaseService.bodyLeft(new IAlphaBaseCallBack() {
                @Override
                public void onSuccess() {
                    if(callBack!=null){
                        callBack.onSuccess("");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if(callBack!=null){
                        callBack.onFailed(msg);
                    }
                }
            });


        }

        @Override
        public void bodyRight(IAlphaServiceCallBack callBack) {
            Log.d(TAG,"AlphaSDK===========>bodyRight");
            alphaBaseService.bodyRight(new IAlphaBaseCallBack() {
                @Override
                public void onSuccess() {
                    if(callBack!=null){
                        callBack.onSuccess("");
                    }
                }

                @Override
                public void onFailed(String msg) {

                    if(callBack!=null){
                        callBack.onFailed(msg);
                    }
                }
            });


        }

        @Override
        public void bodyShake(IAlphaServiceCallBack callBack) {
            Log.d(TAG,"AlphaSDK===========>bodyShake");
            alphaBaseService.bodyShake(new IAlphaBaseCallBack() {
                @Override
                public void onSuccess() {
                    if(callBack!=null){
                        callBack.onSuccess("");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    if(callBack!=null){
                        callBack.onFailed(msg);
                    }
                }
            });

        }

        @Override
        public void ledControl(int type) {
            Log.d(TAG,"AlphaSDK===========>ledControl");
            // Forwards type unchanged and reports nothing back to the caller.
            alphaBaseService.ledControl(type);
        }

        @Override
        public void headReset() {
            Log.d(TAG,"AlphaSDK===========>headReset");
            alphaBaseService.headReset();
            // Sets the counter back to the middle so the next step starts from there; headUp,
            // headDown and headNod leave headAngle as it was.
            headAngle = AlphaBaseService.headMiddle;

        }

        @Override
        public void bodyReset() {
            Log.d(TAG,"AlphaSDK===========>bodyReset");
            alphaBaseService.bodyReset();
            bodyAngle = AlphaBaseService.bodyMiddle;
        }

        // Step methods clamp to the limit and return false once it is reached
        @Override
        public boolean headDownByStep() {
            // The angle moves before the limit check, so a step that would pass headMax is clamped
            // instead of skipped: from headMax minus 2, one step gives headMax plus 2, which is
            // set back to headMax, sent, and reported as false.
            headAngle += headStep;
            Log.d(TAG,"headAngle ====>"+headAngle);
            if(headAngle >= AlphaBaseService.headMax){
                headAngle = AlphaBaseService.headMax;
                // The clamped angle is still sent, so the last partial step moves the head onto
                // the limit.
                alphaBaseService.headTurn((short) headAngle);
                return false;
            }
            alphaBaseService.headTurn((short) headAngle);
            return true;
        }

        @Override
        public boolean headUpByStep() {
            // Mirrors headDownByStep toward headMin; landing exactly on the limit also returns
            // false, so callers can stop repeating on the first false.
            headAngle -= headStep;
            Log.d(TAG,"headAngle ====>"+headAngle);
            if(headAngle <= AlphaBaseService.headMin){
                headAngle = AlphaBaseService.headMin;
                alphaBaseService.headTurn((short) headAngle);
                return false;
            }
            alphaBaseService.headTurn((short) headAngle);
            return true;
        }

        @Override
        public boolean bodyLeftByStep() {
            // Left steps lower bodyAngle by 8 toward bodyMin with the same clamp; from bodyMin
            // plus 8, one step lands exactly on bodyMin, is sent, and already returns false.
            bodyAngle -= bodyStep;
            Log.d(TAG,"bodyAngle ====>"+bodyAngle);
            if(bodyAngle <= AlphaBaseService.bodyMin){
                bodyAngle = AlphaBaseService.bodyMin;
                alphaBaseService.bodyTurn((short) bodyAngle);
                return false;
            }
            alphaBaseService.bodyTurn((short) bodyAngle);
            return true;
        }

        @Override
        public boolean bodyRightByStep() {
            // Right steps raise bodyAngle by 8 toward bodyMax, clamping, sending and returning
            // false at or past it.
            bodyAngle += bodyStep;
            Log.d(TAG,"bodyAngle ====>"+bodyAngle);
            if(bodyAngle >= AlphaBaseService.bodyMax){
                bodyAngle = AlphaBaseService.bodyMax;
                alphaBaseService.bodyTurn((short) bodyAngle);
                return false;
            }
            alphaBaseService.bodyTurn((short) bodyAngle);
            return true;
        }
    }
}
