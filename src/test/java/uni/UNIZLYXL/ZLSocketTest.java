/*
 * Tests the ZLSocket barcode scale sync. Each brand test opens a Devices scale endpoint on a fixed
 * port and calls syncToBarcodeScale through JsPage, with one JSON object per scale. It then checks
 * that the reply lists the scale as a success and that the endpoint received exactly the bytes the
 * library's own encoders produce for the same products. Endpoints are collected in scales and
 * closed in tearDown, so ports such as 4001 can be opened again by the next test. The last three
 * tests call the encoders directly to pin down their field layouts and their refusals of bad
 * input.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixletro.zlsocket.compose.PluMessageEntity;
import com.ixletro.zlsocket.compose.barcodescales.ACS_TM_Util;
import com.ixletro.zlsocket.compose.barcodescales.BaseBarcodeScale;
import com.ixletro.zlsocket.utils.StringConvert;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZLSocketTest {
    /**
     * There are two products, one of each type (0 and 1), one with a GBK name and one with an
     * ASCII name. The same text is sent to the module and is also used to build the expected
     * frames.
     */
    static final String PLU = "[{\"plu\":\"12\",\"barcode\":\"2000012\",\"price\":\"12.5\",\"type\":\"0\",\"indate\":\"7\",\"tare\":\"0\",\"commodityName\":\"苹果\"},"
            + "{\"plu\":\"13\",\"barcode\":\"2000013\",\"price\":\"3\",\"type\":\"1\",\"indate\":\"30\",\"tare\":\"5\",\"commodityName\":\"Pear\"}]";
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Every endpoint a test opens is kept here, so tearDown can close it and free its port.
     */
    private final List<Devices.ScaleDevice> scales = new ArrayList<>();
    private JsPage js;

    @Before
    public void setUp() {
        js = new JsPage(false);
    }

    @After
    public void tearDown() throws Exception {
        for (Devices.ScaleDevice scale : scales) {
            scale.close();
        }
    }

    private Devices.ScaleDevice tcp(int port) throws Exception {
        // The endpoint is added to the list before it is returned, so tearDown closes it even when
        // an assertion after this fails.
        scales.add(Devices.ScaleDevice.tcp(port));
        return scales.get(scales.size() - 1);
    }

    private static JSONObject scale(String brand, String ip, String name) {
        // These fields are shared by every scale. departmentnum 21 is also the second argument
        // given to the encoders in the expected frames.
        JSONObject scale = JSON.parseObject("{\"style\":\"1\",\"quantile\":\"2\",\"clean\":\"0\",\"departmentnum\":\"21\",\"branchname\":\"店\"}");
        scale.put("brand", brand);
        scale.put("ip", ip);
        scale.put("name", name);
        scale.put("plulist", JSON.parseArray(PLU));
        return scale;
    }

    private JSONObject sync(JSONObject... scales) throws Exception {
        // Each scale object becomes one element of the single array argument.
        return js.call("ZLSocket", "syncToBarcodeScale", new JSONArray(List.of((Object[]) scales)));
    }

    private void assertSynced(String brand, String ip) throws Exception {
        JSONObject answer = sync(scale(brand, ip, "scale-1"));
        assertEquals(200, answer.getIntValue("code"));
        // Both lists hold scale names, taken from the name field.
        assertEquals(List.of("scale-1"), answer.getJSONObject("data").getJSONArray("successlist"));
        assertEquals(List.of(), answer.getJSONObject("data").getJSONArray("faillist"));
    }

    private static List<PluMessageEntity> plus() {
        // The products are parsed fresh on each call, so a test can change the entities without
        // affecting another test's list.
        return JSON.parseArray(PLU, PluMessageEntity.class);
    }

    private static byte[] join(List<byte[]> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frames.forEach(out::writeBytes);
        return out.toByteArray();
    }

    private static byte[] tmc(String text) {
        return StringConvert.convertStringToBytesForTMC(text);
    }

    @Test
    public void dahuaGetsItsBarcodeStyleHeaderAndRecords() throws Exception {
        Devices.ScaleDevice scale = tcp(4001);
        assertSynced("ACS_TM_dahua", "127.0.0.1");
        // Dahua first gets two fixed frames, the second carrying the word code of the branch name
        // 店, and then one TMC frame per product.
        List<byte[]> frames = new ArrayList<>(List.of(tmc("!0O0105030105012" + "0100000100010001000000000000000001"),
                tmc("!0Z01A" + StringConvert.getWordCode("店") + "0000B")));
        plus().forEach(plu -> frames.add(tmc(BaseBarcodeScale.commodityToPLU(plu, "21"))));
        // Exactly as many bytes are read as the joined frames hold, so the frames must arrive in
        // this order with nothing between them.
        assertArrayEquals(join(frames), scale.received(join(frames).length));
    }

    @Test
    public void youshengGetsItsRecords() throws Exception {
        Devices.ScaleDevice scale = tcp(4001);
        assertSynced("ACS_TM_yousheng", "127.0.0.1");
        // Yousheng gets a single fixed frame before its product frames.
        List<byte[]> frames = new ArrayList<>(List.of(tmc("!0O010503010501000100000100010001000000000000000001")));
        plus().forEach(plu -> frames.add(tmc(BaseBarcodeScale.commodityToPLU_YS(plu, "21"))));
        assertArrayEquals(join(frames), scale.received(join(frames).length));
    }

    @Test
    public void bolunsiGetsItsRecords() throws Exception {
        Devices.ScaleDevice scale = tcp(4001);
        assertSynced("ACS_TM_bolunsi", "127.0.0.1");
        List<byte[]> frames = new ArrayList<>();
        // Bolunsi gets its product frames with no leading frame.
        plus().forEach(plu -> frames.add(tmc(BaseBarcodeScale.commodityToPLU_BLC(plu, "21"))));
        assertArrayEquals(join(frames), scale.received(join(frames).length));
    }

    @Test
    public void naikesiGetsItsRecordsBetweenDwlAndEnd() throws Exception {
        Devices.ScaleDevice scale = tcp(4001);
        assertSynced("ACS_TM_naikesi", "127.0.0.1");
        // The product records sit between a DWL frame and an END frame. The check matches them
        // only at the end of what was received, and the start is checked separately for the
        // barcode format block.
        List<byte[]> frames = new ArrayList<>(List.of(BaseBarcodeScale.convertStringToBytesForNaikesi("DWL", "PLU")));
        plus().forEach(plu -> frames.add(BaseBarcodeScale.convertStringToBytesForNaikesi_plu(plu.getPlu(), plu.getBarcode(),
                plu.getType(), plu.getPrice(), plu.getCommodityName(), plu.getIndate())));
        frames.add(BaseBarcodeScale.convertStringToBytesForNaikesi("END", "PLU"));
        // 62 bytes of barcode format come first
        String received = new String(scale.received(62 + join(frames).length), GBK);
        assertTrue(received.startsWith("DWL\tBAR\t\r\n"));
        assertTrue(received.endsWith(new String(join(frames), GBK)));
    }

    @Test
    public void sigangGetsItsFramesOnPort2000PlusTheLastOctet() throws Exception {
        // Port 2001 is 2000 plus the last octet of 127.0.0.1.
        Devices.ScaleDevice scale = tcp(2001);
        assertSynced("ACS_TM_sigang", "127.0.0.1");
        List<byte[]> frames = new ArrayList<>();
        plus().forEach(plu -> frames.add(StringConvert.convertStringToBytesForSiGang(BaseBarcodeScale.commodityToPLU_SG(plu),
                BaseBarcodeScale.commodityToPLU_sigang_status(plu, "21"), BaseBarcodeScale.commodityToPLU_sigang_name(plu))));
        assertArrayEquals(join(frames), scale.received(join(frames).length));
    }

    @Test
    public void jijingGetsItsCommandsOverUdp() throws Exception {
        // The jijing endpoint uses UDP on 5100. It is the only endpoint in this test, so it is
        // read through scales.get(0).
        scales.add(Devices.ScaleDevice.udp(5100));
        assertSynced("ACS_TM_jijing", "127.0.0.1");
        List<byte[]> frames = new ArrayList<>(List.of(StringConvert.hexStringToBytes2("03ff30ff0000000000003300")));
        // The expected commands are built with 1 as the second argument.
        // jijingCommandsCarryFourRecordsEach shows that this argument appears at the start of the
        // first command.
        ACS_TM_Util.Commodity2PLUCommand(plus(), 1).forEach(command -> frames.add(StringConvert.hexStringToBytes2(command)));
        assertArrayEquals(join(frames), scales.get(0).received(join(frames).length));
    }

    @Test
    public void rongdaGetsItsRecordsThroughTheRongtaSdk() throws Exception {
        Devices.ScaleDevice scale = tcp(5001);
        assertSynced("ACS_TM_RLSscale", "127.0.0.1");
        // Prices go out in cents (12.5 becomes 1250, and 3 becomes 300), and types 0 and 1 map to
        // the two unit names.
        String records = "PLU\t12\t2000012\t苹果\t1250\tUNIT_KG\t7\t21\t69\r\n"
                + "PLU\t13\t2000013\tPear\t300\tUNIT_PCS_G\t30\t21\t69\r\n";
        assertEquals(records, new String(scale.received(records.getBytes(GBK).length), GBK));
    }

    @Test
    public void dingjianGetsItsRecordsThroughTheAclasSdk() throws Exception {
        Devices.ScaleDevice scale = tcp(5002);
        assertSynced("ACS_TM_dingjian", "127.0.0.1");
        // plu, code, name, price, package type, unit, tare, label, department, range, barcode type
        String records = "PLU\t12\t2000012\t苹果\t12.50\t0\t4\t0.000\t1\t21\t0\t2\r\n"
                + "PLU\t13\t2000013\tPear\t3.00\t1\t10\t5.000\t1\t21\t0\t2\r\n";
        assertEquals(records, new String(scale.received(records.getBytes(GBK).length), GBK));
    }

    @Test
    public void scalesThatDoNotAnswerAreListedAsFailed() throws Exception {
        tcp(4001);
        JSONObject answer = sync(scale("ACS_TM_dahua", "127.0.0.1", "A"), scale("ACS_TM_yousheng", "127.0.0.2", "B"),
                scale("ACS_TM_sigang", "127.0.0.2", "C"));
        assertEquals(List.of("A"), answer.getJSONObject("data").getJSONArray("successlist"));
        assertEquals(Set.of("B", "C"), new HashSet<>(answer.getJSONObject("data").getJSONArray("faillist")));
        // An empty scale array is refused with 401.
        assertEquals(401, js.call("ZLSocket", "syncToBarcodeScale", new JSONArray()).getIntValue("code"));
    }

    @Test
    public void badProductsAndEmptyListsEndTheSyncAsFailed() throws Exception {
        tcp(5002);
        tcp(5001);
        tcp(4001);
        scales.add(Devices.ScaleDevice.udp(5100));
        JSONObject dingjian = scale("ACS_TM_dingjian", "127.0.0.1", "D");
        dingjian.getJSONArray("plulist").getJSONObject(0).put("barcode", "9999999999");
        JSONObject rongda = scale("ACS_TM_RLSscale", "127.0.0.1", "R");
        rongda.getJSONArray("plulist").getJSONObject(0).put("price", "");
        JSONObject yousheng = scale("ACS_TM_yousheng", "127.0.0.1", "Y");
        yousheng.getJSONArray("plulist").getJSONObject(0).put("barcode", "20A0012");
        JSONObject jijing = scale("ACS_TM_jijing", "127.0.0.1", "J");
        jijing.getJSONArray("plulist").getJSONObject(0).put("price", "");
        JSONObject empty = scale("ACS_TM_dahua", "127.0.0.1", "E");
        empty.put("plulist", new JSONArray());
        JSONObject answer = sync(dingjian, rongda, yousheng, jijing, empty);
        assertEquals(List.of(), answer.getJSONObject("data").getJSONArray("successlist"));
        assertEquals(Set.of("D", "R", "Y", "J", "E"), new HashSet<>(answer.getJSONObject("data").getJSONArray("faillist")));
        // the failed sync let go of its UDP port
        assertSynced("ACS_TM_jijing", "127.0.0.1");
    }

    @Test
    public void tmcRecordsCarryPluBarcodeCentsAndName() {
        PluMessageEntity plu = plus().get(0);
        String record = BaseBarcodeScale.commodityToPLU(plu, "21");
        // The record carries plu 12 as 0012, then the barcode, then 12.5 as 001250 cents, indate 7
        // as 007 and department 21. It ends with the name's word code three times between the
        // letters B, C, D and E.
        assertEquals("!0V0012A2000012" + "001250" + "0" + "000000" + "007" + "21" + "010000000000000" + "00000"
                + "0000000000000000000000000000B" + StringConvert.getWordCode("苹果") + "C" + StringConvert.getWordCode("苹果")
                + "D" + StringConvert.getWordCode("苹果") + "E", record);
        assertTrue(BaseBarcodeScale.commodityToPLU_YS(plu, "21").contains("007" + "01" + "21"));
        assertTrue(BaseBarcodeScale.commodityToPLU_BLC(plu, "21").contains("007" + "2121"));
        // A barcode with a letter makes the TMC encoder return an empty string and the Naikesi
        // encoder return null.
        plu.setBarcode("20A0012");
        assertEquals("", BaseBarcodeScale.commodityToPLU(plu, "21"));
        assertNull(BaseBarcodeScale.convertStringToBytesForNaikesi_plu("12", "20A0012", "0", "1", "x", "7"));
        plu.setBarcode("2000012");
        // A five-digit PLU is refused by commodityToPLU. 4001 is refused by the bolunsi and sigang
        // encoders.
        plu.setPlu("12345");
        assertEquals("", BaseBarcodeScale.commodityToPLU(plu, "21"));
        plu.setPlu("4001");
        assertEquals("", BaseBarcodeScale.commodityToPLU_BLC(plu, "21"));
        assertEquals("", BaseBarcodeScale.commodityToPLU_SG(plu));
    }

    @Test
    public void typeDecidesTheWeighedOrCountedCodes() {
        List<PluMessageEntity> plus = plus();
        // Type 0 gives the leading 08 and type 1 gives 09, each followed by the price in cents as
        // eight digits: 00001250 and 00000300.
        assertTrue(BaseBarcodeScale.commodityToPLU_sigang_status(plus.get(0), "21").startsWith("08005d2096" + "00001250"));
        assertTrue(BaseBarcodeScale.commodityToPLU_sigang_status(plus.get(1), "21").startsWith("09005d2096" + "00000300"));
        // In the Naikesi record, type 0 writes 3 and type 1 writes 2 in the field after the empty
        // one.
        assertTrue(new String(BaseBarcodeScale.convertStringToBytesForNaikesi_plu("12", "2000012", "0", "1", "x", "7"), GBK)
                .startsWith("PLU\t12\t2000012\t\t3\t100,2\t"));
        assertTrue(new String(BaseBarcodeScale.convertStringToBytesForNaikesi_plu("12", "2000012", "1", "1", "x", "7"), GBK)
                .startsWith("PLU\t12\t2000012\t\t2\t100,2\t"));
    }

    @Test
    public void jijingCommandsCarryFourRecordsEach() {
        // Six copies of the two products make 12 entities. The first entity's barcode is made
        // invalid, which leaves 11 to encode.
        List<PluMessageEntity> plus = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            plus.addAll(plus());
        }
        plus.get(0).setBarcode("x");
        List<String> commands = ACS_TM_Util.Commodity2PLUCommand(plus, 7);
        // 11 records at four per command give three commands holding 4, 4 and 3 records. The
        // counter starts at the given 7 and rises by one per command, so the third shows 09.
        assertEquals(3, commands.size());
        assertTrue(commands.get(0).startsWith("03ff43ff" + "07000000" + "00000001" + "0001"));
        // checksums are the XOR of the unsigned bytes, one byte padded with 00
        assertTrue(commands.get(2).startsWith("03ff43ff" + "09000000" + "00000001" + "C000" + "8800"));
        // The length is a 32-character header, plus three records of 128 characters, plus 4 more
        // characters: 420 in all.
        assertEquals(32 + 3 * 128 + 4, commands.get(2).length());
        // The call empties the list it is given, so the caller is left with no entities.
        assertEquals(0, plus.size());
    }
}
