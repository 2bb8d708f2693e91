package com.ixletro.zlsocket.compose.barcodescales.AclasLSToolSdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the Aclas LS tool SDK that loads PLU records into Aclas-made scales: it connects to
 * the scale over TCP (port 5002) and sends each record as one line of tab-separated fields in GBK,
 * reporting to the listener what happened.
 */
public class AclasLSTool {
    public static final int PORT = 5002;
    private static final Charset GBK = Charset.forName("GBK");
    private Socket socket;
    private AclasLsToolListener listener;

    public interface AclasLsToolListener {
        void onInit(boolean isSuccess, String message);

        void onSendData(boolean isSuccess, boolean isPLU, String message);

        void onError(String message);

        void onDataClearCompleted(boolean isSuccess);

        void onRecvPluData(St_Plu_Data pluData, int index);

        void onRecvPluNoteData(ArrayList<St_Plu_Data> pluNotes);

        void onRecvHotKeyData(ArrayList<St_HotKey> hotKeys);

        void onSendHotKey(boolean isSuccess, String message);
    }

    /** A PLU record as the scale stores it. */
    public class St_Plu_Data {
        public int iPluNo;
        public int iPluCode;
        public String strName;
        public double dPrice;
        public byte ucPkgType;
        public byte ucUnit;
        public double dPkgWeight;
        public byte ucLabelNo;
        public byte ucDepart;
        public byte ucPkgRange;
        public byte ucBarcodeType;
    }

    /** A hot key of the scale's keyboard. */
    public class St_HotKey {
    }

    /**
     * Connects to the scale at ip on a thread of its own; the listener's onInit tells whether it
     * answered within 3 s.
     */
    public void Init(String ip, AclasLsToolListener listener) {
        this.listener = listener;
        Thread connect = new Thread(() -> {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(ip, PORT), 3000);
                socket = s;
            } catch (IOException | RuntimeException e) {
                listener.onInit(false, "scale " + ip + " did not answer: " + e.getMessage());
                return;
            }
            listener.onInit(true, "connected to " + ip);
        }, "AclasLSTool");
        connect.setDaemon(true);
        connect.start();
    }

    /**
     * Sends the records; onSendData tells whether all of them went out.
     */
    public void sendPluArray(ArrayList<St_Plu_Data> plus) {
        if (socket == null) {
            listener.onError("not connected");
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            for (St_Plu_Data plu : plus) {
                String line = String.format(Locale.ROOT, "PLU\t%d\t%d\t%s\t%.2f\t%d\t%d\t%.3f\t%d\t%d\t%d\t%d\r\n",
                        plu.iPluNo, plu.iPluCode, plu.strName, plu.dPrice, plu.ucPkgType, plu.ucUnit, plu.dPkgWeight,
                        plu.ucLabelNo, plu.ucDepart, plu.ucPkgRange, plu.ucBarcodeType);
                out.write(line.getBytes(GBK));
            }
            out.flush();
            listener.onSendData(true, true, plus.size() + " PLU sent");
        } catch (IOException e) {
            listener.onSendData(false, true, e.getMessage());
        }
    }

    public void UnInit() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
