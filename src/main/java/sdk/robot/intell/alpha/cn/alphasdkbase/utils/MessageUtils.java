/*
 * Builds and parses the byte frames for the servo and LED port. Servo frames are six bytes: 0xFF
 * 0x55, a kind byte, the servo value high byte first, and a checksum that is the bitwise NOT of
 * the sum of the two value bytes. Degrees map to servo units with 1024 units spanning 180 degrees
 * for the body and 90 for the head, truncating in both directions. LED and off frames are four
 * bytes with no checksum.
 */
package sdk.robot.intell.alpha.cn.alphasdkbase.utils;

import android.util.Log;

public class MessageUtils {

    private static final String TAG = "MessageUtils";

    /**
     * Caller-facing LED codes; genLEDBlinkMsg maps each one to its wire byte, and that mapping
     * does not follow the constants' order, since BLUE_BREATHER sends 5.
     */
    public static final int LEDTYPE_OFF = 0x11;
    public static final int LEDTYPE_RGB_BLINK = 0x12;
    public static final int LEDTYPE_BLUE_LIGHT = 0x13;
    public static final int LEDTYPE_BLUE_BREATHER = 0x14;
    public static final int LEDTYPE_RED_BLINK = 0x15;
    public static final int LEDTYPE_YELLOW_BLINK = 0x16;
    /**
     * Degree spans that map onto rate units: a body angle of 180 or a head angle of 90 becomes
     * 1024.
     */
    public static final double bodyRange = 180.00;
    public static final double headRange = 90.00;
    public static final short rate = 1024;

    public static final int ENGTYPE_HEAD = 1;
    public static final int ENGTYPE_BODY = 2;

    /**
     * 组成发送舵机角度命令
     *
     * @return
     */
    public static byte[] genEngMsg(int engtype, short angle) {
        short engAngleShort = 0;
        byte engKind = 0;
        // Any engtype other than ENGTYPE_HEAD is built as a body frame.
        if (engtype == ENGTYPE_HEAD) {
            engAngleShort = getEngHeadAngle(angle);
            engKind = 0x02;
        } else {
            engAngleShort = getEngBodyAngle(angle);
            engKind = 0x01;
        }
        byte[] messageByte = new byte[6];
        byte[] angleByte = shortToByte(engAngleShort);
        // For body 90 degrees: 512 units, bytes 0x02 0x00, checksum ~0x02, which is 0xFD. Adding
        // signed bytes as ints leaves the same low eight bits as an unsigned sum.
        byte sum = (byte) ~(angleByte[0] + angleByte[1]);
        byte head = (byte) 0xff;
        byte head2 = (byte) 0x55;
        messageByte[0] = head;
        messageByte[1] = head2;
        messageByte[2] = engKind;
        messageByte[3] = angleByte[0];
        messageByte[4] = angleByte[1];
        messageByte[5] = sum;
        return messageByte;
    }

    /**
     * The servo off frame ends after the 0x03 kind and its 0x00 byte, with no checksum.
     */
    public static byte[] genEngOffMsg() {
        byte[] messageByte = new byte[4];
        messageByte[0] = (byte) 0xff;
        messageByte[1] = (byte) 0x55;
        messageByte[2] = 0x03;
        messageByte[3] = 0x00;
        return messageByte;
    }

    public static byte[] genLEDBlinkMsg(int ledtype) {
        byte[] messageByte = new byte[4];
        messageByte[0] = (byte) 0xff;
        messageByte[1] = (byte) 0x55;
        messageByte[2] = 0x04;
        byte command = 0x00;
        // An unknown ledtype matches no case and leaves command at 0x00, the LEDTYPE_OFF byte.
        switch (ledtype) {
            case LEDTYPE_OFF:
                command = 0x00;
                break;
            case LEDTYPE_RGB_BLINK:
                command = 0x01;
                break;
            case LEDTYPE_BLUE_LIGHT:
                command = 0x02;
                break;
            case LEDTYPE_RED_BLINK:
                command = 0x03;
                break;
            case LEDTYPE_YELLOW_BLINK:
                command = 0x04;
                break;
            case LEDTYPE_BLUE_BREATHER:
                command = 0x05;
                break;
        }
        messageByte[3] = command;
        return messageByte;
    }

    private static byte[] shortToByte(short number) {
        byte[] b = new byte[2];
        // High byte first; after the 0xFF mask, >>> on the int-promoted short still gives the
        // correct high byte.
        b[0] = (byte) (number >>> 8 & 0xFF);
        b[1] = (byte) (number & 0xFF);
        return b;
    }

    /**
     * Gives the same high-byte-first pair as shortToByte, by shifting 8 bits and then 0.
     */
    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) ((s >>> offset) & 0xff);
        }
        return targets;
    }

    /**
     * 读取发送过来的消息体
     *
     * @param message
     * @return
     */
    public static short readEngAngleMsg(byte[] message) {
        short turnAngle = 0;
        byte sum = 0;
        if (message != null) {
            // A frame is 6 bytes, as genEngMsg builds it; shorter arrays give 0, the same as a
            // checksum mismatch.
            if (message.length > 5) {
                // Only bytes 3 to 5 are checked; the header and kind bytes are not compared.
                byte[] angle = new byte[2];
                angle[0] = message[3];
                angle[1] = message[4];
                sum = (byte)~(angle[0] + angle[1]);
                if (sum == message[5]) {
                    // Recombined big-endian; 32768 units or more wrap negative in the short cast.
                    turnAngle = (short) (((angle[0] & 0xFF) << 8) + (angle[1] & 0xFF));
                }
            }
        }
        return turnAngle;
    }

    private static short getEngBodyAngle(short inputAngle) {
        short messgAngle = 0;
        Log.d(TAG,"before angle = " + inputAngle);
        // For 45 degrees, 45 / 180 * 1024 gives 256; fractions are cut off, and nothing limits the
        // input, so negative angles give negative units.
        messgAngle = (short) (inputAngle / bodyRange * rate);
        Log.d(TAG,"after angle = " + messgAngle);
        return messgAngle;
    }

    private static short getEngHeadAngle(short inputAngle) {
        short messgAngle = 0;
        Log.d(TAG,"before angle = " + inputAngle);
        // 30 degrees gives 341.33, stored as 341.
        messgAngle = (short) (inputAngle / headRange * rate);
        Log.d(TAG,"after angle = " + messgAngle);
        return messgAngle;
    }

    public static short convertBodyAngle(short messageAngle) {
        short realAngle = 0;
        Log.d(TAG,"before angle = " + messageAngle);
        // Floating-point scaling back to degrees, truncated toward zero; 512 gives 90.
        realAngle = (short) ((messageAngle/(double) rate) * bodyRange);
        Log.d(TAG,"after angle = " + realAngle);
        return realAngle;
    }

    public static short convertHeadAngle(short messageAngle) {
        short realAngle = 0;
        Log.d(TAG,"before angle = " + messageAngle);
        // 341 units come back as 29.97, truncated to 29, so a head round trip can lose a degree.
        realAngle = (short) ((messageAngle/(double) rate) * headRange);
        Log.d(TAG,"after angle = " + realAngle);
        return realAngle;
    }
}
