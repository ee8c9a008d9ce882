/*
 * Runs the SDK's public calls the way an app would, printing each callback and return value
 * instead of asserting them. Motion, LED and step calls write to the serial port. The two info
 * calls and speech answer through callbacks. A latch counts those four callbacks, so the run can
 * report whether all of them came back.
 */
package sdk.robot.intell.alpha.cn.alphasdklibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import sdk.robot.intell.alpha.cn.alphasdkbase.utils.MessageUtils;
import sdk.robot.intell.alpha.cn.alphasdklibrary.service.AlphaSDK;
import sdk.robot.intell.alpha.cn.alphasdklibrary.service.IAlphaService;
import sdk.robot.intell.alpha.cn.alphasdklibrary.service.IAlphaServiceCallBack;

/**
 * The README's example: an app's use of the SDK, with Robolectric as the Android host.
 * Not a test; run it with -Dtest=AlphaSDKExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AlphaSDKExample {

    /**
     * Each callback counts the shared latch down once, whichever of onSuccess or onFailed fires.
     * The latch's count must therefore equal the number of calls that are handed a printer.
     */
    private static IAlphaServiceCallBack printer(String call, CountDownLatch done) {
        return new IAlphaServiceCallBack() {
            @Override
            public void onSuccess(String msg) {
                System.out.println(call + " onSuccess(\"" + msg + "\")");
                done.countDown();
            }

            @Override
            public void onFailed(String msg) {
                System.out.println(call + " onFailed(\"" + msg + "\")");
                done.countDown();
            }
        };
    }

    @Test
    public void run() throws Exception {
        AlphaSDK.init(RuntimeEnvironment.getApplication());
        IAlphaService alpha = AlphaSDK.getInstance();
        CountDownLatch done = new CountDownLatch(4);

        alpha.bodyLeft(printer("bodyLeft", done));
        // Each call prints whether that step moved the head. Repeated calls come back false once
        // the head sits at its limit.
        System.out.println("headUpByStep -> " + alpha.headUpByStep());
        System.out.println("headUpByStep -> " + alpha.headUpByStep());
        System.out.println("headUpByStep -> " + alpha.headUpByStep());
        alpha.headReset();
        alpha.ledControl(MessageUtils.LEDTYPE_BLUE_LIGHT);
        alpha.getRobotInfo(printer("getRobotInfo", done));
        alpha.getBobyInfo(printer("getBobyInfo", done));

        alpha.textSpeak("Hello, I am Alpha", printer("textSpeak", done));
        // The host's part: the text-to-speech engine comes up, then the main looper runs.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric starts no real engine, so the init listener is fired by hand with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("spoken: " + shadowOf(tts).getLastSpokenText());

        // Prints false, rather than failing, if any callback is still missing after 30 seconds.
        // The method has no assertions, so it fails only on an exception.
        System.out.println("all callbacks back: " + done.await(30, TimeUnit.SECONDS));
    }
}
