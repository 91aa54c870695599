/*
 * Writes rows held as arrays, collections or maps out as CSV lines, to writers and to files, then
 * reads lines, readers and files back as arrays, lists or maps. withHeader quotes every field and
 * puts the id,name header first. DEFAULT has no header, quotes only the field that needs it here,
 * and writes files in MS932 with CRLF.
 */
package jp.co.beltera.ma_tanaka.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** {@link CSVHandler} のテストです。 */
public class CSVHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CSVHandler withHeader = new CSVHandler.Builder().header("id", "name")
            .quotePolicy(CSVHandler.QuotePolicy.ALL).build();

    /**
     * Keys go in the reverse of header order and include an extra key, so the output shows columns
     * follow the header names, not map order, and other keys are dropped.
     */
    private static Map<String, Object> row(Object id, Object name, Object extra) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("extra", extra);
        result.put("name", name);
        result.put("id", id);
        return result;
    }

    /** 配列・コレクション・マップの行から CSV を書きます。ヘッダは先頭の1行だけです。 */
    @Test
    public void writesLinesFromRows() {
        List<Object[]> arrays = Arrays.asList(new Object[] { 1, "a,b" }, new Object[] { 2, "日本" });
        assertEquals(Arrays.asList("\"id\",\"name\"", "\"1\",\"a,b\"", "\"2\",\"日本\""),
                withHeader.toCSVLinesFromArrayRows(arrays));
        // With no header and default quoting, only the field holding the delimiter is quoted.
        assertEquals(Arrays.asList("1,\"a,b\"", "2,日本"), CSVHandler.DEFAULT.toCSVLinesFromArrayRows(arrays));

        List<Collection<Object>> collections = Arrays.<Collection<Object>> asList(Arrays.<Object> asList(1, "x"));
        // NON_NUMERIC quotes the string x but not the number 1, and the delimiter is a semicolon.
        assertEquals(Arrays.asList("1;\"x\""), new CSVHandler.Builder().delimiter(';')
                .quotePolicy(CSVHandler.QuotePolicy.NON_NUMERIC).build().toCSVLinesFromCollectionRows(collections));

        List<Map<String, Object>> maps = Arrays.asList(row(1, "a", "dropped"), row(2, "b", null));
        // The boolean decides whether the header line is written.
        assertEquals(Arrays.asList("\"id\",\"name\"", "\"1\",\"a\"", "\"2\",\"b\""), withHeader.toCSVLinesFromMapRows(maps, true));
        assertEquals(Arrays.asList("\"1\",\"a\"", "\"2\",\"b\""), withHeader.toCSVLinesFromMapRows(maps, false));
        try {
            // Map rows need a header to choose their columns, so DEFAULT throws
            // IllegalStateException.
            CSVHandler.DEFAULT.toCSVLinesFromMapRows(maps, false);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** Writer へは指定した改行で、ファイルへは既定の MS932・CRLF で書きます。 */
    @Test
    public void writesToWriterAndFile() throws IOException {
        StringWriter writer = new StringWriter();
        // The last argument is the line separator, written after every line including the last.
        withHeader.writeCSVFromArrayRows(writer, Arrays.<Object[]> asList(new Object[] { 1, "x" }), "\n");
        assertEquals("\"id\",\"name\"\n\"1\",\"x\"\n", writer.toString());

        File file = new File(folder.getRoot(), "a.csv");
        CSVHandler.DEFAULT.writeCSVFromArrayRows(file.getPath(), Arrays.<Object[]> asList(new Object[] { 1, "日本" }));
        // Comparing bytes checks both the MS932 encoding and the CRLF ending.
        assertArrayEquals("1,日本\r\n".getBytes("MS932"), Files.readAllBytes(file.toPath()));
    }

    /** 行・Reader・ファイルから、配列・リスト・マップとして読みます。 */
    @Test
    public void readsRecords() throws IOException {
        // The quote opened in the second line closes in the third, so three lines give two
        // records, and the joined field contains the system line separator.
        List<String> lines = Arrays.asList("1,\"a,b\"", "2,\"x", "y\"");
        List<String[]> arrays = CSVHandler.DEFAULT.toObjectLinesOfArray(lines);
        assertEquals(2, arrays.size());
        assertArrayEquals(new String[] { "1", "a,b" }, arrays.get(0));
        assertArrayEquals(new String[] { "2", "x" + System.getProperty("line.separator") + "y" }, arrays.get(1));
        assertEquals(Arrays.asList(Arrays.asList("1", "a,b")),
                CSVHandler.DEFAULT.toObjectLinesOfList(new StringReader("1,\"a,b\"\r\n")));

        // Skipping the first record without naming columns gives keys by position, n/a_0 and
        // n/a_1.
        CSVHandler skipOnly = new CSVHandler.Builder().skipHeaderRecord(true).build();
        assertEquals("[{n/a_0=1, n/a_1=2}]", String.valueOf(skipOnly.toObjectLinesOfMap(Arrays.asList("a,b", "1,2"))));
    }

    /** ヘッダつきで書いたファイルを、同じヘッダのマップとして読み戻します。 */
    @Test
    public void readsBackFileWrittenWithHeader() {
        File file = new File(folder.getRoot(), "b.csv");
        withHeader.writeCSVFromMapRows(file.getPath(), Arrays.asList(row(1, "日本", null)), true);
        // skipHeaderRecord drops the written header so it is not read as data; DEFAULT keeps it as
        // the first row, as the next check shows.
        CSVHandler reader = new CSVHandler.Builder().header("id", "name").skipHeaderRecord(true).build();
        assertEquals("[{id=1, name=日本}]", String.valueOf(reader.toObjectLinesOfMap(file.getPath())));
        assertEquals(Arrays.asList(Arrays.asList("id", "name"), Arrays.asList("1", "日本")),
                CSVHandler.DEFAULT.toObjectLinesOfList(file.getPath()));
    }
}
