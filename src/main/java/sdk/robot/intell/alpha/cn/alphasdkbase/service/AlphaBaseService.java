/*
 * Drives the robot's head and body servos and its LEDs by writing short byte frames to one serial
 * port. The port is opened once in the constructor and shared by every call. Direct calls such as
 * headTurn, bodyTurn and ledControl build a frame through MessageUtils and write it at once on the
 * caller's thread. Gesture calls start a worker thread that sends one turn frame per second across
 * a range of angles, then writes the matching reset frame, then calls the callback's onSuccess.
 * getEngAngle reads a reply from the same port and converts its servo units back to degrees.
 */
package sdk.robot.intell.alpha.cn.alphasdkbase.service;

import android.os.Build;
import android.util.Log;

import sdk.robot.intell.alpha.cn.alphasdkbase.utils.FileUtils;
import sdk.robot.intell.alpha.cn.alphasdkbase.utils.MessageUtils;

public class AlphaBaseService implements IAlphaBaseService {

    private static final String TAG = "AlphaService";

    /**
     * Head bounds in degrees, in the units headTurn takes: head gestures start at headMiddle, and
     * headUp ends at headMin while headDown ends at headMax.
     */
    public static final short headMin = 18;
    public static final short headMiddle = 30;
    public static final short headMax = 50;

    /**
     * Body bounds in degrees for the gesture threads; bodyLeft ends at bodyMin and bodyRight at
     * bodyMax, and both start from bodyMiddle.
     */
    public static final short bodyMin = 30;
    public static final short bodyMiddle = 90;
    public static final short bodyMax = 150;

    /**
     * Buffer size for one angle reply; readEngAngleMsg needs at least six of these bytes to decode
     * anything.
     */
    private static final int ENGREADBYTES = 8;

    private static final int ledLen = 4;
    private static final int shutDownLen = 3;

    /**
     * Serial device behind every frame this service writes or reads.
     */
    private static final String FILEPATH = "/dev/ttyHS0";

    private FileUtils mFileUtils;

    /**
     * If the port fails to open, FileUtils only logs it; later writes are then skipped and
     * getEngAngle yields 0 degrees.
     */
    public AlphaBaseService() {
        Log.d(TAG, "AlphaBaseService");
        mFileUtils = new FileUtils(FILEPATH);
    }

    @Override
    public String getSerial_NO() {
        return Build.SERIAL;
    }

    @Override
    public void headUp(IAlphaBaseCallBack callBack) {
        Log.d(TAG, "Base =====> write message");
        // Starts at headMiddle and steps 5 degrees toward headMin, sending one frame per second:
        // 25, 20, then 18, as no step goes past headMin, which stops the loop. Ends with headReset.
        new EngSingleWriteThread(MessageUtils.ENGTYPE_HEAD, headMiddle, headMin, callBack).start();
    }

    /**
     * Climbs from 30 to 50 in head steps of 5, sending 35, 40, 45 and 50 one second apart, then
     * writes headReset.
     */
    @Override
    public void headDown(IAlphaBaseCallBack callBack) {
        Log.d(TAG, "Base =====> write message");
        new EngSingleWriteThread(MessageUtils.ENGTYPE_HEAD, headMiddle, headMax, callBack).start();
    }

    @Override
    public void headNod(IAlphaBaseCallBack callBack) {
        Log.d(TAG, "Base =====> write message");
        // Swings from 30 down to 18, then up to 50, then resets.
        new EngDoubleWriteThread(MessageUtils.ENGTYPE_HEAD, headMin, headMiddle, headMax, callBack).start();
    }

    private static final int engLen = 6;

    /**
     * Writes a fixed frame rather than one built by genEngMsg, so no angle conversion happens; the
     * head gesture threads also call it when they finish.
     */
    @Override
    public void headReset() {
        byte[] messg = new byte[]{(byte) 0xFF, (byte) 0x55, 0x02, 0x01, 0x5E, (byte) 0xA0};
        mFileUtils.writeMsg(messg);
    }

    /**
     * Goes from 90 down to 30 in body steps of 10, sending 80, 70, 60, 50, 40 and 30, then
     * bodyReset.
     */
    @Override
    public void bodyLeft(IAlphaBaseCallBack callBack) {
        Log.d(TAG, "Base =====> write message");
        new EngSingleWriteThread(MessageUtils.ENGTYPE_BODY, bodyMiddle, bodyMin, callBack).start();
    }

    /**
     * Goes from 90 up to 150 by 10, sending 100 through 150, then bodyReset.
     */
    @Override
    public void bodyRight(IAlphaBaseCallBack callBack) {
        Log.d(TAG, "Base =====> write message");
        new EngSingleWriteThread(MessageUtils.ENGTYPE_BODY, bodyMiddle, bodyMax, callBack).start();
    }

    /**
     * Body steps here are 20, so the sweep goes down to 30, back up to 150, then resets.
     */
    @Override
    public void bodyShake(IAlphaBaseCallBack callBack) {
        Log.d(TAG, "Base =====> write message");
        new EngDoubleWriteThread(MessageUtils.ENGTYPE_BODY, bodyMin, bodyMiddle, bodyMax, callBack).start();
    }

    /**
     * Like headReset, this is a fixed frame written on the caller's thread; the body gesture
     * threads call it at their end.
     */
    @Override
    public void bodyReset() {
        byte[] messg = new byte[]{(byte) 0xFF, (byte) 0x55, 0x01, 0x02, 0x00, (byte) 0xFD};
        mFileUtils.writeMsg(messg);
    }

    /**
     * Writes one frame at once and checks no bounds here; genEngMsg scales degrees over a 90
     * degree head range, so 30 becomes 341 units.
     */
    @Override
    public void headTurn(final short angle) {
        byte[] headTurnMessage = MessageUtils.genEngMsg(MessageUtils.ENGTYPE_HEAD, angle);
        Log.d(TAG, "Base =====> write message");
        Log.d(TAG, "angle ======>" + angle);
        mFileUtils.writeMsg(headTurnMessage);
    }

    /**
     * Same as headTurn but over a 180 degree range, so 90 degrees becomes 512 units.
     */
    @Override
    public void bodyTurn(final short angle) {
        byte[] bodyTurnMessage = MessageUtils.genEngMsg(MessageUtils.ENGTYPE_BODY, angle);
        Log.d(TAG, "Base =====> write message");
        Log.d(TAG, "angle" + " ======>" + angle);
        mFileUtils.writeMsg(bodyTurnMessage);
    }

    /**
     * commandType is meant to be one of the MessageUtils LEDTYPE constants; any other value
     * produces the same frame as LEDTYPE_OFF.
     */
    @Override
    public void ledControl(final int commandType) {
        byte[] ledMessage = MessageUtils.genLEDBlinkMsg(commandType);
        Log.d(TAG, "Base =====> write message");
        mFileUtils.writeMsg(ledMessage);
    }

    @Override
    public void engShutDown() {
        engPowerOff();
    }

    /**
     * Blocks on the serial read on the caller's thread. Any engtype other than ENGTYPE_BODY is
     * scaled as head, so 341 units read back as 29 degrees because the conversion truncates.
     */
    @Override
    public short getEngAngle(int engtype) {
        Log.d(TAG, "Base ========> read Meaasger");
        // The reply frame carries servo units; a failed checksum gives 0 units, and so 0 degrees.
        short angle = MessageUtils.readEngAngleMsg(mFileUtils.readMsg(ENGREADBYTES));
        if (engtype == MessageUtils.ENGTYPE_BODY) {
            return MessageUtils.convertBodyAngle(angle);
        }
        return MessageUtils.convertHeadAngle(angle);
    }

    /**
     * Sends the four-byte off frame from genEngOffMsg, which, unlike the turn frames, has no
     * checksum byte.
     */
    private void engPowerOff() {
        byte[] shutDownMessage = MessageUtils.genEngOffMsg();
        Log.d(TAG, "Base =====> write message");
        mFileUtils.writeMsg(shutDownMessage);
    }

    /**
     * 双方向运动
     */
    private class EngDoubleWriteThread extends Thread {

        /**
         * Step sizes are 20 degrees for the body and 5 for the head; stepTime is the pause in
         * milliseconds after each frame, including the last one.
         */
        private final short stepBodyAngle = 20; //20 degree
        private final short stepTime = 1000;
        private final short stepHeadAngle = 5;// 5 degree

        private int engType = 0;
        private int beginAngle = 0;
        private int endAngle = 0;
        private int middle = 0;
        /**
         * run clears isAlive once endAngle has been sent; isLeft2Right starts false, so the first
         * leg moves from middle toward beginAngle.
         */
        private boolean isAlive = false;
        private boolean isLeft2Right = false;
        private int currAngle;
        private short stepAngle = 0;
        private IAlphaBaseCallBack alphaCallBack;

        /**
         * leftAngle and rightAngle are the two ends and middle is the start; any engType other
         * than ENGTYPE_BODY takes the head step.
         */
        public EngDoubleWriteThread(int engType, int leftAngle, int middle, int rightAngle, IAlphaBaseCallBack callBack) {
            this.engType = engType;
            this.alphaCallBack = callBack;
            this.beginAngle = leftAngle;
            this.endAngle = rightAngle;
            this.middle = middle;
            isAlive = true;
            isLeft2Right = false;
            currAngle = middle;
            if (engType == MessageUtils.ENGTYPE_BODY) {
                stepAngle = stepBodyAngle;
            } else {
                stepAngle = stepHeadAngle;
            }
        }

        @Override
        public void run() {
            // Turns at the begin side and stops once the end angle is reached; no step goes past
            // either end. With body 30/90/150 the angles sent are 70, 50, 30, 50 … 150.
            while (isAlive) {
                if (isLeft2Right) {
                    currAngle = Math.min(currAngle + stepAngle, endAngle);
                } else {
                    currAngle = Math.max(currAngle - stepAngle, beginAngle);
                }
                engTurn(engType, (short) currAngle);
                // Reaching beginAngle turns the sweep around; if beginAngle equals endAngle, both
                // checks fire on the first frame and the loop ends.
                if (currAngle <= beginAngle) {
                    isLeft2Right = true;
                }
                if (currAngle >= endAngle) {
                    isLeft2Right = false;
                    isAlive = false;
                }
                try {
                    // An interrupt only cuts this pause short; the loop goes on sending frames.
                    sleep(stepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Each run ends with a reset frame and then onSuccess; this class never calls
            // onFailed.
            if (engType == MessageUtils.ENGTYPE_BODY) {
                bodyReset();
            } else {
                headReset();
            }
            if (alphaCallBack != null) {
                alphaCallBack.onSuccess();
            }
        }
    }

    /**
     * 单方向运动
     */
    private class EngSingleWriteThread extends Thread {

        /**
         * Steps are 5 degrees for the head and 10 for the body, each followed by a one-second
         * pause.
         */
        private final short stepAngleHead = 5;
        private final short stepAngleBody = 10;
        private final short stepHeadTime = 1000;
        private final short stepBodyTime = 1000;

        private int engType = 0;
        private short beginAngle = 0;
        private short endAngle = 0;
        private boolean isAlive = false;

        private short currAngle = 0;
        private short sleepTime = 0;
        private short stepAngle = 0;
        private IAlphaBaseCallBack alphaCallBack;

        /**
         * beginAngle is the start and is compared with endAngle to choose the direction;
         * beginAngle itself is never sent, because each pass moves before it writes.
         */
        public EngSingleWriteThread(int engType, short beginAngle, short endAngle, IAlphaBaseCallBack callBack) {
            this.engType = engType;
            this.alphaCallBack = callBack;
            this.beginAngle = beginAngle;
            this.endAngle = endAngle;
            isAlive = true;

            currAngle = beginAngle;

            if (engType == MessageUtils.ENGTYPE_BODY) {
                sleepTime = stepBodyTime;
                stepAngle = stepAngleBody;
            } else {
                sleepTime = stepHeadTime;
                stepAngle = stepAngleHead;
            }
        }

        @Override
        public void run() {
            while (isAlive) {
                if (endAngle < beginAngle) {
                    currAngle = (short) Math.max(currAngle - stepAngle, endAngle);
                    // The last step stops at endAngle; e.g. from 30 toward 18 in steps of 5 it
                    // sends 25, 20, then 18.
                    if (currAngle <= endAngle) {
                        isAlive = false;
                    }
                } else {
                    // This branch adds whole steps without clamping, so the last angle sent is the
                    // first one at or past endAngle; when beginAngle equals endAngle it sends a
                    // single frame one step past it.
                    currAngle = (short) (currAngle + stepAngle);
                    if (currAngle >= endAngle) {
                        isAlive = false;
                    }
                }
                engTurn(engType, currAngle);
                try {
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Ends the same way as the two-way thread: a reset frame, then onSuccess if a callback
            // was given.
            if (engType == MessageUtils.ENGTYPE_BODY) {
                bodyReset();
            } else {
                headReset();
            }
            if (alphaCallBack != null) {
                alphaCallBack.onSuccess();
            }
        }
    }

    /**
     * Routes each thread step to bodyTurn or headTurn, so it goes through genEngMsg and is written
     * at once; any type other than ENGTYPE_BODY counts as head.
     */
    private void engTurn(int engtype, short angle) {
        if (engtype == MessageUtils.ENGTYPE_BODY) {
            bodyTurn(angle);
        } else {
            headTurn(angle);
        }
    }
}
