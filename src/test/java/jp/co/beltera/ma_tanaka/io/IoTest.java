/*
 * Exercises the reader and writer wrappers and the resource loaders against temporary files and
 * classpath resources. Each ReaderManager is closed in a finally block, so a failed assertion does
 * not leave the source open. Each error case expects an IllegalArgumentException whose message
 * names the cause.
 */
package jp.co.beltera.ma_tanaka.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.beltera.ma_tanaka.time.holiday.JapaneseHolidays;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** {@link ReaderManager} {@link WriterManager} {@link ResourceLoadUtils} のテストです。 */
public class IoTest {

	/**
	 * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so names
	 * such as a.txt never clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** ファイルとクラスパス上のリソースを、指定した文字セットで読み込みます。 */
	@Test
	public void readsFileAndResource() throws IOException {
		File file = folder.newFile("a.txt");
		// The bytes are MS932, so the text only reads back intact if the reader decodes with the
		// charset passed to the constructor rather than the platform default.
		Files.write(file.toPath(), "日本語".getBytes("MS932"));
		ReaderManager manager = new ReaderManager(file.getPath(), "MS932");
		try {
			assertEquals("日本語", IOUtils.toString(manager.getReader()));
		} finally {
			manager.close();
		}

		// The leading slash makes the Class resource lookup start at the classpath root instead of
		// the package of IoTest.
		manager = new ReaderManager(IoTest.class, "/javalog.properties", "UTF-8");
		try {
			assertTrue(IOUtils.toString(manager.getReader()).startsWith("application.name = sample"));
		} finally {
			manager.close();
		}
	}

	/** 存在しないファイル・ディレクトリ・未知の文字セットは IllegalArgumentException です。 */
	@Test
	public void refusesMissingFileDirectoryAndUnknownCharset() throws IOException {
		// Each row holds a path, a charset and a fragment the message must contain; the third row
		// creates a real file, so the charset is the only thing wrong with it.
		String[][] cases = { { new File(folder.getRoot(), "none.txt").getPath(), "UTF-8", "file not found" },
				{ folder.getRoot().getPath(), "UTF-8", "file is directory" },
				{ folder.newFile("b.txt").getPath(), "NO-SUCH-CHARSET", "NO-SUCH-CHARSET" } };
		for (String[] each : cases) {
			try {
				new ReaderManager(each[0], each[1]);
				fail(each[0]);
			} catch (IllegalArgumentException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(each[2]));
			}
		}
		try {
			// Without a leading slash the name resolves inside this class's package, where the
			// resource does not exist.
			new ReaderManager(IoTest.class, "none.properties", "UTF-8");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("resource not found."));
		}
	}

	/** バッファ付きの Writer で書き込み、close で書き出されます。 */
	@Test
	public void writesThroughBufferOnClose() throws IOException {
		File file = folder.newFile("c.txt");
		WriterManager manager = new WriterManager(file.getPath(), "MS932");
		manager.getWriter().write("日本語");
		// Nothing reaches the file before close because the writer buffers; close flushes the text
		// in MS932.
		assertEquals(0, file.length());
		manager.close();
		assertEquals("日本語", new String(Files.readAllBytes(file.toPath()), Charset.forName("MS932")));

		try {
			new WriterManager(file.getPath(), "NO-SUCH-CHARSET");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** プロパティファイルと YAML をクラスパスから読み込みます。 */
	@Test
	public void loadsPropertiesAndYaml() {
		Properties props = ResourceLoadUtils.loadProperties(IoTest.class, "/javalog.properties", "UTF-8");
		assertEquals("sample", props.getProperty("application.name"));

		// The YAML is looked up beside JapaneseHolidays; YAML integers load as Integer, which is
		// why month compares equal to 1.
		Map<?, ?> yaml = (Map<?, ?>) ResourceLoadUtils.loadYAML(JapaneseHolidays.class,
				"japanese_holidays_values.yaml", "UTF-8");
		Map<?, ?> first = (Map<?, ?>) ((List<?>) yaml.get("month_and_day_holiday")).get(0);
		assertEquals("元日", first.get("name"));
		assertEquals(1, first.get("month"));
	}
}
