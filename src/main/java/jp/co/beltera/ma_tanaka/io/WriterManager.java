package jp.co.beltera.ma_tanaka.io;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/** このクラスは {@link OutputStream} を通して {@link Writer} を生成し管理する責務を持ちます。 */
public class WriterManager implements Closeable {

	/** ストリーム。 */
	private final OutputStream stream;

	/** ライター。 */
	private final Writer writer;

	/** ラッパー。 */
	private final Writer wrapper;

	/**
	 * コンストラクタ。
	 *
	 * @param fileName
	 *          ライターで書き込みを行うファイルのファイル名。
	 * @param charsetName
	 *          ライターで使用するエンコーディングの名前。
	 * @throws NullPointerException
	 *           引数が NULL。
	 * @throws IllegalArgumentException
	 *           ファイルを開けない場合。
	 */
	public WriterManager(String fileName, String charsetName) {

		// Checked before FileOutputStream creates or truncates the file, so a null charset leaves
		// the file untouched.
		ReaderManager.notNull(charsetName);

		try {
			this.stream = new FileOutputStream(ReaderManager.notNull(fileName));

		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException(e);
		}

		this.writer = createWriter(charsetName);
		// Writes go through this buffer and reach the file only on flush or close.
		this.wrapper = new BufferedWriter(writer);
	}

	/** 生成されているラッパー・ライター・ストリームを、例外を出さずに閉じます。 */
	@Override
	public void close() {
		// The buffer is closed first so its contents are flushed through the writer before the
		// stream closes.
		ReaderManager.close(wrapper, writer, stream);
	}

	private Writer createWriter(String charsetName) {
		try {
			return new OutputStreamWriter(stream, charsetName);

		} catch (UnsupportedEncodingException e) {
			// The writer and wrapper are still null here, so only the stream is closed; the file
			// has already been created.
			this.close();
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * このオブジェクトが管理している {@link Writer} のラッパーを返します。
	 *
	 * @return 生成された Writer。
	 */
	public Writer getWriter() {
		return wrapper;
	}
}
