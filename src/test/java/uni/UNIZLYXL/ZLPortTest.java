/*
 * Tests the ZLPort serial printer module. The port it opens is a temporary file, so every byte the
 * module writes can be read back as hex and compared with expected command strings. setPrint opens
 * that file for a brand at 9600 baud, and print then sends templates. printed turns the file's
 * contents into upper-case hex, and gbk does the same for text, so expected output is built from
 * hex commands plus encoded text. The port stays open across calls until close. A test that checks
 * a second brand's output empties the file first, so printed() holds only that job.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZLPortTest {
    /** A 32x8 PNG, its left half black. */
    static final String LOGO = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAICAAAAAC97qJzAAAAE0lEQVR4nGNgQAP/0QC6/DBVAADGm3+Bv+TRvQAAAABJRU5ErkJggg==";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private JsPage js;
    private File port;

    @Before
    public void setUp() throws Exception {
        js = new JsPage(false);
        // Created empty before each test, so printed() sees only what this test's jobs wrote.
        port = tmp.newFile("ttyS1");
    }

    private JSONObject setPrint(String brand) throws Exception {
        // The path is read from the port field at call time, so reassigning port changes what the
        // next setPrint opens.
        return js.call("ZLPort", "setPrint", JSON.parseObject("{\"port\":\"" + port + "\",\"brand\":\"" + brand + "\",\"baud\":9600}"));
    }

    private String printed() throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : Files.readAllBytes(port.toPath())) {
            // %02X gives two upper-case digits per byte, matching the case of the expected
            // strings. For example, byte 10 becomes 0A.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String gbk(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(Charset.forName("GBK"))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void getPortListsTheTtyDevices() throws Exception {
        JSONObject answer = js.call("ZLPort", "getPort");
        assertEquals(200, answer.getIntValue("code"));
        assertFalse(answer.getJSONArray("data").isEmpty());
        for (Object path : answer.getJSONArray("data")) {
            assertTrue(path.toString(), path.toString().startsWith("/dev/") && path.toString().contains("tty"));
        }
    }

    @Test
    public void setPrintOpensThePortUntilClose() throws Exception {
        assertEquals(401, js.call("ZLPort", "getState").getIntValue("code"));
        assertEquals(200, setPrint("PD").getIntValue("code"));
        assertEquals(200, js.call("ZLPort", "getState").getIntValue("code"));
        assertEquals(200, js.call("ZLPort", "close").getIntValue("code"));
        assertEquals(401, js.call("ZLPort", "getState").getIntValue("code"));
    }

    @Test
    public void setPrintRefusesMissingArgumentsAndPortsThatCannotOpen() throws Exception {
        // A missing brand and a baud of 0 both get the same missing-argument message.
        assertEquals("参数缺失", js.call("ZLPort", "setPrint", JSON.parseObject("{\"port\":\"" + port + "\",\"baud\":9600}")).getString("msg"));
        assertEquals("参数缺失", js.call("ZLPort", "setPrint", JSON.parseObject("{\"port\":\"" + port + "\",\"brand\":\"PD\",\"baud\":0}")).getString("msg"));
        // A path that was never created cannot be opened. That gives 401 and the set-failed
        // message, and getState afterwards shows no open port.
        port = new File(tmp.getRoot(), "missing");
        JSONObject answer = setPrint("PD");
        assertEquals(401, answer.getIntValue("code"));
        assertEquals("设置失败", answer.getString("msg"));
        assertEquals(401, js.call("ZLPort", "getState").getIntValue("code"));
    }

    @Test
    public void printWritesTheTemplateAsEscPosBytes() throws Exception {
        // Printing before setPrint is refused with 401.
        assertEquals(401, js.call("ZLPort", "print", JSON.parseObject("{\"printNumber\":\"1\",\"templates\":[{\"content\":\"x\"}]}")).getIntValue("code"));
        setPrint("PD");
        JSONObject answer = js.call("ZLPort", "print", JSON.parseObject("{\"printNumber\":\"2\",\"tailline\":\"1\",\"cutEsc\":\"1D5601\",\"templates\":["
                + "{\"content\":\"合计\",\"layout\":1,\"widthLevel\":1,\"heightLevel\":2},"
                + "{\"content\":\"left\"},"
                + "{\"content\":\"right\",\"layout\":2},"
                + "{\"content\":\"abc\",\"isQRCode\":\"1\",\"layout\":1}]}"));
        assertEquals(200, answer.getIntValue("code"));
        // One copy writes, for each template, a 1B61 command whose last byte follows layout (none
        // 00, 1 01, 2 02). Next comes a 1D21 command whose two digits are widthLevel and
        // heightLevel (1 and 2 give 12), then the GBK text and a line feed. The QR entry gets its
        // own block. The copy ends with a line feed for tailline and the cutEsc hex as given.
        String copy = "1B6101" + "1D2112" + gbk("合计\n")
                + "1B6100" + "1D2100" + gbk("left\n")
                + "1B6102" + "1D2100" + gbk("right\n")
                + "1B6101" + "1D5A021B5A034C06" + "0300" + gbk("abc") + "0A" + "1B40"
                + "0A" + "1D5601";
        // 1B40 is written once per job, not per copy, so printNumber 2 gives it once, followed by
        // the copy twice.
        assertEquals("1B40" + copy + copy, printed());
    }

    @Test
    public void eachBrandPrintsLogosAndQrCodesItsOwnWay() throws Exception {
        String template = "{\"printNumber\":\"1\",\"templates\":[{\"content\":\"" + LOGO + "\",\"isLogo\":\"1\"},"
                + "{\"content\":\"abc\",\"isQRCode\":\"1\"}]}";
        setPrint("PD");
        js.call("ZLPort", "print", JSON.parseObject(template));
        String pd = printed();
        // the logo is scaled to 150 dots (0x96) and sent a band of 8 rows at a time
        assertTrue(pd.startsWith("1B40" + "1B6100" + "1B4B9600"));
        assertTrue(pd.contains("1D5A021B5A034C06"));

        // Empties the port file so the next printed() holds only the YKE job.
        Files.write(port.toPath(), new byte[0]);
        setPrint("YKE");
        js.call("ZLPort", "print", JSON.parseObject(template));
        String yke = printed();
        // 24-dot raster bands of 150 columns, then the QR code stored and printed by the printer
        assertTrue(yke.startsWith("1B40" + "1B6100" + "1B3300" + "1B2A219600"));
        assertTrue(yke.contains("1D286B0600315030" + gbk("abc") + "1D286B0300315130"));
        // the receipt is cut only where cutEsc asks
        assertFalse(yke.contains("1D564200"));

        // a QR entry with no content prints nothing and the job goes on
        setPrint("YK");
        assertEquals(200, js.call("ZLPort", "print", JSON.parseObject("{\"printNumber\":\"1\",\"templates\":[{\"content\":\"\",\"isQRCode\":\"1\"}]}")).getIntValue("code"));

        // image bytes equal to a line feed stay in their band: each band is 5 + 3 * 150 bytes
        Bitmap lines = Bitmap.createBitmap(150, 32, Bitmap.Config.ARGB_8888);
        lines.eraseColor(Color.WHITE);
        for (int x = 0; x < 150; x++) {
            lines.setPixel(x, 4, Color.BLACK);
            lines.setPixel(x, 6, Color.BLACK);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        lines.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(port.toPath(), new byte[0]);
        setPrint("ZHIQI");
        js.call("ZLPort", "print", JSON.parseObject("{\"printNumber\":\"1\",\"templates\":[{\"content\":\""
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\",\"isLogo\":\"1\"}]}"));
        String zq = printed();
        // The first three data bytes are 0A 00 00. With the top row in the high bit, column 0 has
        // rows 4 and 6 set in its first byte, which gives 0x08 + 0x02 = 0x0A.
        assertTrue(zq.startsWith("1B40" + "1B6100" + "1B3300" + "1B2A219600" + "0A0000"));
        // Hex positions count two characters per byte. The first band header starts after 8 bytes,
        // which is 16 characters. One band of 455 bytes is 910 characters, so the second header is
        // expected at 926. Searching from 17 skips the first header.
        assertEquals(16 + (5 + 3 * 150) * 2, zq.indexOf("1B2A219600", 17));
    }

    @Test
    public void aMissingPrintCountPrintsOneCopyAndABadOneIsRefused() throws Exception {
        setPrint("PD");
        // A non-numeric printNumber is refused with 401. Without printNumber, one copy is printed.
        assertEquals(401, js.call("ZLPort", "print", JSON.parseObject("{\"printNumber\":\"two\",\"templates\":[{\"content\":\"x\"}]}")).getIntValue("code"));
        assertEquals(200, js.call("ZLPort", "print", JSON.parseObject("{\"templates\":[{\"content\":\"x\"}]}")).getIntValue("code"));
        // Only the second job reached the port, so the refused job wrote nothing, not even its
        // leading 1B40.
        assertEquals("1B40" + "1B6100" + "1D2100" + gbk("x\n"), printed());
    }
}
