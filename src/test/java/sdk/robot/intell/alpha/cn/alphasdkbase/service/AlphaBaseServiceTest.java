/*
 * Checks how AlphaBaseService encodes and decodes frames, using a temporary file that SerialPort
 * opens as the device. Each test points serialport.device at a fresh, empty file. The bytes read
 * back are then exactly what that test's calls appended. Replies are written into the file before
 * the service is built, so its reads find them at the start.
 */
package sdk.robot.intell.alpha.cn.alphasdkbase.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import sdk.robot.intell.alpha.cn.alphasdkbase.utils.MessageUtils;

/**
 * The base layer's own calls, on the serial-port stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlphaBaseServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File device;

    @Before
    public void setUp() throws Exception {
        device = folder.newFile("ttyHS0");
        // Set before any service is built, because SerialPort's constructor reads this property
        // when it opens the port.
        System.setProperty("serialport.device", device.getPath());
    }

    /**
     * The reply is written first because SerialPort reads from the start of the file. Anything
     * getEngAngle sends is appended after the reply and does not disturb that read.
     */
    private short angleFrom(int engtype, int... reply) throws Exception {
        byte[] bytes = new byte[reply.length];
        for (int i = 0; i < reply.length; i++) {
            bytes[i] = (byte) reply[i];
        }
        Files.write(device.toPath(), bytes);
        return new AlphaBaseService().getEngAngle(engtype);
    }

    @Test
    public void turnsSendScaledBigEndianFramesWithChecksum() throws Exception {
        AlphaBaseService service = new AlphaBaseService();
        service.bodyTurn((short) 150);
        service.headTurn((short) 30);
        // body 150 -> 853 = 0x0355, ~(0x03+0x55) = 0xA7; head 30 -> 341 = 0x0155, ~(0x01+0x55) = 0xA9
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x55, 0x01, 0x03, 0x55, (byte) 0xA7,
                (byte) 0xFF, 0x55, 0x02, 0x01, 0x55, (byte) 0xA9}, Files.readAllBytes(device.toPath()));
    }

    @Test
    public void engShutDownSendsThePowerOffFrame() throws Exception {
        new AlphaBaseService().engShutDown();
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x55, 0x03, 0x00}, Files.readAllBytes(device.toPath()));
    }

    @Test
    public void getEngAngleTurnsTheReplyBackIntoDegrees() throws Exception {
        assertEquals(90, angleFrom(MessageUtils.ENGTYPE_BODY, 0xFF, 0x55, 0x01, 0x02, 0x00, 0xFD));
        assertEquals(45, angleFrom(MessageUtils.ENGTYPE_HEAD, 0xFF, 0x55, 0x02, 0x02, 0x00, 0xFD));
        // Same payload as the first case, but the last byte is 0xFC instead of ~(0x02+0x00) =
        // 0xFD, so a reply with a wrong checksum comes back as 0.
        assertEquals(0, angleFrom(MessageUtils.ENGTYPE_BODY, 0xFF, 0x55, 0x01, 0x02, 0x00, 0xFC));
    }

    @Test
    public void getSerialNoGivesTheDevicesSerial() {
        // Robolectric lets the static Build.SERIAL be set, and getSerial_NO must return it
        // unchanged.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ALPHA-0042");
        assertEquals("ALPHA-0042", new AlphaBaseService().getSerial_NO());
    }
}
