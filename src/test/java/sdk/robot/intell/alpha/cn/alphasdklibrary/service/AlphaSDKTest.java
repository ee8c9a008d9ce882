/*
 * Exercises AlphaSDK end to end on Robolectric. Each test initialises the SDK on a fresh temporary
 * file that SerialPort opens as the device, calls the service, then compares the whole file with
 * the frames expected, in order. Expected frames are built with MessageUtils.genEngMsg, so these
 * tests check which angles are sent and in what order, not the encoding itself. Network calls go
 * to a MockWebServer through the alpha.server property. Speech is driven through Robolectric's
 * TextToSpeech shadow by firing its init listener and idling the main looper by hand.
 */
package sdk.robot.intell.alpha.cn.alphasdklibrary.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import sdk.robot.intell.alpha.cn.alphasdkbase.utils.MessageUtils;

/**
 * Drives the SDK as an app does and reads the frames that reach the device file.
 */
@RunWith(RobolectricTestRunner.class)
public class AlphaSDKTest {

    /**
     * Frames expected after a head or body reset. The step tests show moves starting from these
     * positions: the head moves by 4 and the body by 8.
     */
    private static final byte[] HEAD_RESET = {(byte) 0xFF, 0x55, 0x02, 0x01, 0x5E, (byte) 0xA0};
    private static final byte[] BODY_RESET = {(byte) 0xFF, 0x55, 0x01, 0x02, 0x00, (byte) 0xFD};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File device;

    @Before
    public void setUp() throws Exception {
        device = folder.newFile("ttyHS0");
        System.setProperty("serialport.device", device.getPath());
        // Initialised after the property is set, so the SDK's port is this test's empty file and
        // written() sees only this test's frames.
        AlphaSDK.init(RuntimeEnvironment.getApplication());
    }

    /** Records what one call reports and lets the test wait for it. */
    static class Result implements IAlphaServiceCallBack {
        /**
         * The fields are volatile so that values written on a callback thread, such as OkHttp's,
         * are seen by the test thread after await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String success;
        volatile String failed;

        @Override
        public void onSuccess(String msg) {
            success = msg;
            done.countDown();
        }

        @Override
        public void onFailed(String msg) {
            failed = msg;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test if no callback arrives within 20 seconds. Afterwards, whichever field
            // was called holds its message and the other stays null.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private byte[] written() throws Exception {
        return Files.readAllBytes(device.toPath());
    }

    /**
     * Concatenates one genEngMsg frame per angle in the given order; for example,
     * frames(ENGTYPE_HEAD, 25, 20, 18) gives three head frames back to back.
     */
    private static byte[] frames(int engType, int... angles) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int angle : angles) {
            out.writeBytes(MessageUtils.genEngMsg(engType, (short) angle));
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    @Test
    public void initOpensThePortAndOneServiceServesEveryCall() throws Exception {
        // getInstance must hand back the same service on every call, so each test's calls share
        // one port and one set of step positions.
        assertSame(AlphaSDK.getInstance(), AlphaSDK.getInstance());
        AlphaSDK.getInstance().ledControl(MessageUtils.LEDTYPE_RGB_BLINK);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x55, 0x04, 0x01}, written());
    }

    @Test
    public void portThatCannotOpenDropsWritesWithoutThrowing() throws Exception {
        // This path lies inside a directory that does not exist, so opening the port's
        // FileInputStream throws during init. The calls after it must not throw, and nothing
        // creates the file.
        File missing = new File(folder.getRoot(), "missing/ttyHS0");
        System.setProperty("serialport.device", missing.getPath());
        AlphaSDK.init(RuntimeEnvironment.getApplication());
        AlphaSDK.getInstance().bodyReset();
        AlphaSDK.getInstance().ledControl(MessageUtils.LEDTYPE_OFF);
        assertFalse(missing.exists());
    }

    @Test
    public void headUpStepsOneFrameASecondThenResetsThenCallsBack() throws Exception {
        long start = System.nanoTime();
        Result result = new Result();
        AlphaSDK.getInstance().headUp(result);
        assertEquals("", result.await().success);
        // Three frames one second apart put the callback about three seconds after the call; the
        // check allows 2.9 s.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(2900));
        assertArrayEquals(concat(frames(MessageUtils.ENGTYPE_HEAD, 25, 20, 18), HEAD_RESET), written());
    }

    @Test
    public void bodyShakeSwingsBothWaysThenResetsThenCallsBack() throws Exception {
        Result result = new Result();
        AlphaSDK.getInstance().bodyShake(result);
        assertEquals("", result.await().success);
        // The body swings down to 30 and up to 150 in steps of 20, then one reset frame follows.
        assertArrayEquals(concat(frames(MessageUtils.ENGTYPE_BODY, 70, 50, 30, 50, 70, 90, 110, 130, 150),
                BODY_RESET), written());
    }

    @Test
    public void stepMovesClampAtTheirLimitsAndResetsRestartThem() throws Exception {
        IAlphaService service = AlphaSDK.getInstance();
        service.headReset();
        service.bodyReset();
        // From reset, up steps send 26, 22, then 18. A call returns false once its frame reaches
        // 18, and later calls still send 18. The body behaves the same way: it returns true seven
        // times (98 to 146), and the eighth call sends 150 (146+8 clamped) and returns false.
        assertTrue(service.headUpByStep());
        assertTrue(service.headUpByStep());
        assertFalse(service.headUpByStep());
        assertFalse(service.headUpByStep());
        for (int i = 0; i < 7; i++) {
            assertTrue(service.bodyRightByStep());
        }
        assertFalse(service.bodyRightByStep());
        // A reset restarts stepping from the reset position, so one more step sends 34 for the
        // head and 82 for the body.
        service.headReset();
        service.bodyReset();
        assertTrue(service.headDownByStep());
        assertTrue(service.bodyLeftByStep());
        assertArrayEquals(concat(HEAD_RESET, BODY_RESET,
                frames(MessageUtils.ENGTYPE_HEAD, 26, 22, 18, 18),
                frames(MessageUtils.ENGTYPE_BODY, 98, 106, 114, 122, 130, 138, 146, 150),
                HEAD_RESET, BODY_RESET,
                frames(MessageUtils.ENGTYPE_HEAD, 34),
                frames(MessageUtils.ENGTYPE_BODY, 82)), written());
    }

    @Test
    public void ledSendsTheTypesCommandAndZeroForAnUnknownType() throws Exception {
        AlphaSDK.getInstance().ledControl(MessageUtils.LEDTYPE_BLUE_BREATHER);
        // 0x42 matches no LED type, so its frame carries 0x00 as the command byte.
        AlphaSDK.getInstance().ledControl(0x42);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x55, 0x04, 0x05, (byte) 0xFF, 0x55, 0x04, 0x00}, written());
    }

    @Test
    public void infoCallsDeliverTheServersAnswerOrItsFailure() throws Exception {
        // The server answers in queue order. The first two calls get the two bodies, and the third
        // gets a 404, whose failure message starts with the status code.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"name\":\"alpha\"}"));
            server.enqueue(new MockResponse().setBody("{\"height\":30}"));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start();
            System.setProperty("alpha.server", server.url("/").toString());
            IAlphaService service = AlphaSDK.getInstance();

            Result robot = new Result();
            service.getRobotInfo(robot);
            assertEquals("{\"name\":\"alpha\"}", robot.await().success);
            // The request path is robot/info or robot/body, appended to the alpha.server base URL.
            assertEquals("/robot/info", server.takeRequest().getPath());

            Result body = new Result();
            service.getBobyInfo(body);
            assertEquals("{\"height\":30}", body.await().success);
            assertEquals("/robot/body", server.takeRequest().getPath());

            Result missing = new Result();
            service.getRobotInfo(missing);
            assertNull(missing.await().success);
            assertTrue(missing.failed, missing.failed.startsWith("404"));
        } finally {
            // Cleared so later tests do not reach a server that has been closed.
            System.clearProperty("alpha.server");
        }
    }

    @Test
    public void infoCallToAServerThatIsNotThereFails() throws Exception {
        // The server is started and shut down only to get a URL with nothing listening, so the
        // request fails to connect and onFailed fires.
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        server.shutdown();
        System.setProperty("alpha.server", url);
        try {
            Result result = new Result();
            AlphaSDK.getInstance().getBobyInfo(result);
            assertNull(result.await().success);
            assertTrue(result.failed != null);
        } finally {
            System.clearProperty("alpha.server");
        }
    }

    @Test
    public void textSpeakSpeaksTheTextThenCallsBack() throws Exception {
        Result result = new Result();
        AlphaSDK.getInstance().textSpeak("你好 alpha", result);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow runs no engine, so the SDK's init listener is fired by hand. Idling the main
        // looper then runs the work queued there, ahead of the success callback.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好 alpha", shadowOf(tts).getLastSpokenText());
        assertEquals("", result.await().success);
    }

    @Test
    public void textSpeakReportsAnEngineThatFailsToStart() throws Exception {
        Result result = new Result();
        AlphaSDK.getInstance().textSpeak("hello", result);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // When init reports ERROR, the SDK calls onFailed and speaks nothing. This callback
        // arrives without idling the main looper.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertNull(result.await().success);
        assertNull(shadowOf(tts).getLastSpokenText());
    }
}
