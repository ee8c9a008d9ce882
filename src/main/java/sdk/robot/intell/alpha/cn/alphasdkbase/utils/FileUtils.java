/*
 * Wraps one serial port: the constructor opens it and keeps its two streams, writeMsg sends a
 * whole frame and flushes it, and readMsg does a single read of at most the requested size. Each
 * write and each non-empty read is logged as hex. If opening fails, both streams stay null, so
 * later writes do nothing and reads return a zeroed buffer.
 */
package sdk.robot.intell.alpha.cn.alphasdkbase.utils;

import android.serialport.SerialPort;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils {

    private static final String TAG = "FileUtils";
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    /**
     * Opens the serial port at the given path at 115200 baud
     */
    public FileUtils(String path) {
        // Errors are only logged, so callers get an object whether or not the port opened.
        Log.d(TAG, "FileUtils");
        try {
            mSerialPort = new SerialPort(new File(path), 115200);
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            Log.d(TAG, "mSerialPort Error");
        }
    }

    /**
     * 将数据写入到文件中
     *
     * @param msg
     */
    public void writeMsg(byte[] msg) {
        // IO errors are printed and swallowed, so callers cannot tell that a frame was lost.
        if (mOutputStream != null) {
            try {
                printMessage(msg);
                mOutputStream.write(msg);
                mOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回文件中的返回值
     *
     * @param bytes
     * @return
     */
    public byte[] readMsg(int bytes) {
        // A single blocking read fills up to the given number of bytes.
        byte[] buffer = new byte[bytes];
        int size = 0;
        if (mInputStream != null) {
            try {
                // read may return fewer bytes than asked for, or -1 at end of stream; only a
                // positive count triggers the log and the trim.
                size = mInputStream.read(buffer);
                if (size > 0) {
                    onDataReceived(buffer, size);
                    buffer = Arrays.copyOf(buffer, size);
                }
            } catch (IOException e) {
                e.printStackTrace();
                buffer = null;
            }
        }
        // Returns only the bytes that arrived, the full zeroed buffer if none did, and null on IO
        // error.
        return buffer;
    }

    private void onDataReceived(final byte[] buffer, final int size) {
        String msgStr = "onDataReceived Data:";
        for (int i = 0; i < size; i++) {
            // %02x on a byte prints its unsigned value as two digits, so 0xFF logs as ff rather
            // than as a sign-extended int.
            String str = String.format("%02x", buffer[i]);
            msgStr += str;
        }
        msgStr += "\n";
        Log.d(TAG, msgStr);
    }

    private void printMessage(byte[] message) {
        String msgStr = "";
        for (int i = 0; i < message.length; i++) {
            String str = String.format("%02x", message[i]);
            msgStr += str;
        }
        Log.d(TAG, "write message =" + msgStr);
    }
}
