package jp.co.beltera.ma_tanaka.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;

/** このクラスは {@link InputStream} を通して {@link Reader} を生成し管理する責務を持ちます。 */
public class ReaderManager implements Closeable {

	/** 渡されたものを例外を出さずに順に閉じます。 */
	static void close(Closeable... closeables) {
		// Closes in the order given, so callers list the outermost wrapper first; closeQuietly
		// skips nulls and swallows IOException, so every item is attempted.
		for (Closeable closeable : closeables) {
			IOUtils.closeQuietly(closeable);
		}
	}

	/**
	 * URL からストリームを取得します。
	 *
	 * @throws IllegalArgumentException
	 *           ストリームを取得できなかった場合。
	 */
	private static InputStream getStream(URL url) {
		try {
			return url.openStream();

		} catch (IOException e) {
			// Rethrown unchecked so that the constructors declare no checked exceptions.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * NULL でないことを検証します。
	 *
	 * @throws NullPointerException
	 *           NULL だった場合。
	 */
	static <T> T notNull(T object) {
		return Validate.notNull(object);
	}

	/**
	 * リソースを表す URL を返します。
	 *
	 * @param resourceFinder
	 *          リソースを検索する目的で Class を提供します。リソースが存在する場所に応じてこの Class が持つ ClassLoader を使用して
	 *          URL を取得します。
	 * @param resourceName
	 *          検索するリソースの名前。絶対パスを指定する場合は先頭に / を、相対パスを指定する場合は先頭に / を付けないで指定します。
	 * @see Class#getResource(String)
	 * @throws IllegalArgumentException
	 *           リソースが存在しない場合。
	 */
	private static URL toURL(Class<?> resourceFinder, String resourceName) {

		URL result = resourceFinder.getResource(resourceName);
		if (result == null) {
			throw new IllegalArgumentException(String.format("resource not found.{resourceFinder=%s, resourceName=%s}",
					resourceFinder, resourceName));
		}

		// Only rejects a URL whose path names an existing directory; a resource inside a jar does
		// not name one and passes.
		validateFile(new File(result.getFile()));

		return result;
	}

	/**
	 * ファイルを表す URL を返します。
	 *
	 * @throws IllegalArgumentException
	 *           ファイルに問題がある場合。
	 */
	private static URL toURL(String fileName) {

		File file = new File(fileName);
		// Existence is checked first, so a missing path reports "not found" rather than reaching
		// the directory check.
		if (!file.exists()) {
			throw new IllegalArgumentException(String.format("file not found.{fileName=%s}", fileName));
		}

		validateFile(file);

		try {
			return file.toURI().toURL();

		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * ファイルを検証します。
	 *
	 * @throws IllegalArgumentException
	 *           ファイルの状態が正しくない場合。
	 */
	private static void validateFile(File file) {
		if (file.isDirectory()) {
			throw new IllegalArgumentException(String.format("file is directory.{path=%s}", file.getPath()));
		}
	}

	/** ストリーム。 */
	private final InputStream stream;

	/** リーダー。 */
	private final Reader reader;

	/**
	 * コンストラクタ。
	 *
	 * @param resourceFinder
	 *          リソースを検索する目的で Class を提供します。リソースが存在する場所に応じてこの Class が持つ ClassLoader を使用して
	 *          URL を取得します。
	 * @param resourceName
	 *          検索するリソースの名前。絶対パスを指定する場合は先頭に / を、相対パスを指定する場合は先頭に / を付けないで指定します。
	 * @param charsetName
	 *          リーダーで使用するエンコーディングの名前。
	 * @throws NullPointerException
	 *           引数が NULL。
	 * @throws IllegalArgumentException
	 *           リソースが存在しない場合。
	 * @see Class#getResource(String)
	 */
	public ReaderManager(Class<?> resourceFinder, String resourceName, String charsetName) {
		this(toURL(resourceFinder, resourceName), charsetName);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param fileName
	 *          ファイル名。
	 * @param charsetName
	 *          リーダーで使用するエンコーディングの名前。
	 * @throws NullPointerException
	 *           引数が NULL。
	 * @throws IllegalArgumentException
	 *           ファイルが存在しない場合。
	 */
	public ReaderManager(String fileName, String charsetName) {
		this(toURL(fileName), charsetName);
	}

	/** コンストラクタ。 */
	private ReaderManager(URL url, String charsetName) {
		// Checked before the stream is opened, so a null charset fails without leaving an open
		// stream.
		notNull(charsetName);

		this.stream = getStream(url);
		// createReader wraps this.stream, so the stream must be assigned first.
		this.reader = createReader(charsetName);
	}

	/** 生成されているリーダーとストリームを、例外を出さずに閉じます。 */
	@Override
	public void close() {
		// The reader is closed before the stream it wraps; a null reader during a failed
		// construction is skipped.
		ReaderManager.close(reader, stream);
	}

	private Reader createReader(String charsetName) {
		try {
			return new InputStreamReader(stream, charsetName);

		} catch (UnsupportedEncodingException e) {
			// The constructor will not complete and no caller can close this object, so the opened
			// stream is closed here.
			this.close();
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * このオブジェクトが管理している {@link Reader} を返します。
	 *
	 * @return 生成された Reader。
	 */
	public Reader getReader() {
		return reader;
	}
}
