package com.rt.plu.utils;

import com.rt.plu.bean.PluInfoBean;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Stand-in for the Rongta PLU SDK's scale connection: a TCP connection to the scale over which
 * each PLU record goes as one GBK line.
 */
public class PluManage {
    private Socket socket;

    /**
     * True when the scale answered within 3 s.
     */
    public boolean connect(String ip, int port) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, port), 3000);
            socket = s;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when the record went out to the scale.
     */
    public boolean writePluInfo(PluInfoBean plu) {
        if (socket == null) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            out.write((plu + "\r\n").getBytes(Charset.forName("GBK")));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void disConnectScale() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
