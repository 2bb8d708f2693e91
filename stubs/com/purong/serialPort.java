package com.purong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the printer port library's serial port: it writes the print bytes to the device
 * file named as the port (a tty, a pseudo-terminal or a plain file). The line settings, such as
 * the baud rate, are left to the device.
 */
public class serialPort {
    /** Write's type for hex text, e.g. "1B40", sent as the bytes it spells. */
    public final int CMD = 0;
    /** Write's type for text, sent in the printer's Chinese encoding. */
    public final int STRING = 1;
    private static final Charset PRINTER_CHARSET = Charset.forName("GBK");

    protected OutputStream out;
    private String brand;

    /**
     * Opens the device file for writing; false when it does not exist or cannot be opened.
     */
    public boolean Open(String path, int baud) {
        File device = new File(path);
        if (!device.exists()) {
            return false;
        }
        try {
            out = new FileOutputStream(device, true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void Close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
        out = null;
    }

    /**
     * Readies the port for a job: anything still buffered goes out first.
     */
    public void init() {
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Sends data as hex text (CMD), an odd last digit dropped, or as text (STRING). Nothing is
     * sent when the port is closed.
     */
    public void Write(String data, int type) {
        if (out == null || data == null) {
            return;
        }
        byte[] bytes;
        if (type == CMD) {
            bytes = new byte[data.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
            }
        } else {
            bytes = data.getBytes(PRINTER_CHARSET);
        }
        try {
            out.write(bytes);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
