/*
 * Stand-in for the serial-port library and the robot's serial device, which no registry serves
 * and these machines lack. It opens the device as a plain file: reads come from the start of the
 * file and writes are appended to it. The system property serialport.device, where set, names the
 * file to open instead of the given path.
 */
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final InputStream mInputStream;
    private final OutputStream mOutputStream;

    /**
     * baudrate is ignored in this stub, unlike the library's SerialPort, which opens the device
     * natively at that rate.
     */
    public SerialPort(File device, int baudrate) throws SecurityException, IOException {
        File file = new File(System.getProperty("serialport.device", device.getPath()));
        mInputStream = new FileInputStream(file);
        mOutputStream = new FileOutputStream(file, true);
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }
}
