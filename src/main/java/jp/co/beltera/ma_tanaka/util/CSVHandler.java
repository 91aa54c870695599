package jp.co.beltera.ma_tanaka.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.beltera.ma_tanaka.io.ReaderManager;
import jp.co.beltera.ma_tanaka.io.WriterManager;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * CSV (Character-Separated Values)を取り扱うクラスです。<br />
 * (注) 当クラス内における変換先/変換元となるCSVデータには以下のデータを含むものとします。<br />
 * <ul>
 * <li>ヘッダ部 (省略可)</li>
 * <li>データ行</li>
 * </ul>
 * 
 * @see {@link org.apache.commons.csv.CSVFormat}
 */
public class CSVHandler {

    /**
     * {@link CSVHandler}のビルダーされたインスタンスを生成するファクトリークラスです。<br />
     */
    public static class Builder {

        /**
         * 変換上の設定値を保持する{@code CSVFormat}
         */
        private CSVFormat csvFormat = DEFAULT_CSV_FORMAT;

        /**
         * 変換上の設定値を基に、{@link CSVHandler}のインスタンスを生成して返します。<br />
         * 
         * @return 変換上の設定値を基に生成された{@link CSVHandler}
         */
        public CSVHandler build() {
            // Each build() makes a new handler from the format as it stands now. Later builder
            // calls do not change handlers already built.
            return new CSVHandler(this.csvFormat);
        }

        /**
         * 指定した値を区切り文字とする設定された{@code Builder}を返します。<br />
         * 
         * @param delimiter
         *            CSV区切り文字
         * @return 指定した値を区切り文字とする設定された{@code Builder}
         * @see CSVFormat#withDelimiter(char)
         */
        public Builder delimiter(char delimiter) {
            // withDelimiter returns a new CSVFormat, so each setter replaces the field. When a
            // setting is given twice, the later call wins.
            return setCSVFormat(this.csvFormat.withDelimiter(delimiter));
        }

        /**
         * 指定した文字列を全体のヘッダとする設定された{@code Builder}を返します。<br />
         * 
         * @param header
         *            ヘッダのカラム名
         * @return 指定した文字列を全体のヘッダとする設定された{@code Builder}
         * @see CSVFormat#withHeader(String...)
         */
        public Builder header(String... header) {
            // A header set here makes the one-argument Object2CSV write a header line. It also
            // fixes the column order for map rows and supplies the keys in toObjectLinesOfMap.
            return setCSVFormat(this.csvFormat.withHeader(header));
        }

        /**
         * 指定した値の引用パターンを設定された{@code Builder}を返します。<br />
         * 
         * @param quotePolicy
         *            指定したクォートパターン
         * @return 指定した値の引用パターンを設定された{@code Builder}
         * @see CSVFormat#withQuoteMode(QuoteMode)
         */
        public Builder quotePolicy(QuotePolicy quotePolicy) {
            // A null policy throws NullPointerException when its quote is read.
            return setCSVFormat(this.csvFormat.withQuoteMode(quotePolicy.quote));
        }

        /**
         * 指定した{@code CSVFormat}をフィールドに設定して、自身を返します。<br />
         * 
         * @param csvFormat
         *            フィールドに設定する{@code CSVFormat}
         */
        private Builder setCSVFormat(CSVFormat csvFormat) {
            this.csvFormat = csvFormat;
            return Builder.this;
        }

        /**
         * 指定した値に基づきヘッダ行スキップさせる設定された{@code Builder}を返します。<br />
         * 
         * @param skipHeaderRecord
         *            trueの場合、読み込み時に先頭行をヘッダとして変換に含めない
         * @return 指定した値に基づきヘッダ行スキップさせる設定された{@code Builder}
         * @see CSVFormat#withSkipHeaderRecord(boolean)
         */
        public Builder skipHeaderRecord(boolean skipHeaderRecord) {
            return setCSVFormat(this.csvFormat.withSkipHeaderRecord(skipHeaderRecord));
        }
    }

    /**
     * 実際のCSVデータからオブジェクト型に変換するための抽象クラスです。<br />
     */
    private abstract class CSV2Object<T> {

        /**
         * 変換対象のCSVデータ
         */
        final List<String> csvLines;

        /**
         * 指定したCSVデータを変換対象として、{@code CSV2Object}を初期化して返します。<br />
         * 
         * @param csvLines
         *            変換対象のCSVデータ
         */
        CSV2Object(List<String> csvLines) {
            // A null list is rejected at construction, before any parsing starts.
            this.csvLines = notNull(csvLines);
        }

        /**
         * 変換後のCSVデータを保持するListを生成して返します。<br />
         * 
         * @return 変換後のCSVデータを保持するList
         */
        abstract List<T> createList();

        /**
         * 変換対象CSVデータを、{@code CSVRecord}型のオブジェクトとして列挙する{@code Iterable}を返します。<br />
         * 
         * <p>
         * 本メソッド内では、文字列の集合を行区切り文字で連結し、読み込み用の{@code CSVFormat}で解析した結果を返します。<br />
         * </p>
         * 
         * @return 変換対象CSVデータを、{@code CSVRecord}型のオブジェクトとして列挙する{@code Iterable}
         * @throws IllegalArgumentException
         *             CSVデータの解析に失敗した場合
         */
        Iterable<CSVRecord> getCSVRecords(List<String> csvLines) {
            try {
                // Lines are rejoined with the platform separator before parsing. A quoted value
                // spanning lines therefore gets that separator inside it, whatever the source
                // used. An IOException is rethrown as IllegalArgumentException.
                return CSVHandler.this.getCSVFormatForRead().parse(new StringReader(StringUtils.join(csvLines, System.getProperty("line.separator"))));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /**
         * 変換対象のCSVデータを変換した後の結果を取得します。<br />
         * 
         * @return 変換対象のCSVデータを変換した後の結果を表すオブジェクト
         */
        List<T> getResult() {
            List<T> result = createList();
            // One element per parsed record, not per input line: a quoted value over several lines
            // yields fewer elements than there are lines.
            for (CSVRecord csvRecord : getCSVRecords(this.csvLines)) {
                result.add(toObjectLine(csvRecord));
            }
            return result;
        }

        /**
         * <code>CSVRecord</code> 型のCSVデータをオブジェクトデータに変換します。<br />
         * 
         * @param csvRecord
         *            変換対象のCSVデータ 1行
         * @return 変換対象のCSVデータ 1行のオブジェクトによる変換した後の結果
         */
        abstract T toObjectLine(CSVRecord csvRecord);
    }

    /**
     * 実際のオブジェクト型からCSVデータに変換するための抽象クラスです。<br />
     */
    private abstract class Object2CSV<T> {

        /**
         * ヘッダーを出力するか否か
         */
        final boolean outputHeader;

        /**
         * ヘッダーのカラム名の配列
         */
        final String[] header;

        /**
         * 変換対象のデータ
         */
        final Iterable<T> rows;

        /**
         * 変換対象のデータを基に、{@code Object2CSV}を初期化して返します。<br />
         * 
         * <p>
         * 本コンストラクタでは、以下のデフォルト設定を前提として、引数{@literal rows}を使って{@code Object2CSV}を初期化して返します。<br />
         * <ul>
         * <li>{@code CSVFormat#getHeader()}に有効なヘッダが無い場合は、ヘッダーを出力しないこと</li>
         * </ul>
         * </p>
         * 
         * @param rows
         *            変換前のデータ
         * @see CSVFormat#getHeader()
         */
        Object2CSV(Iterable<T> rows) {
            // The header line is written whenever the format holds a header array.
            this(rows, CSVHandler.this.csvFormat.getHeader() != null);
        }

        /**
         * 変換対象のデータを基に、{@code Object2CSV}を初期化して返します。<br />
         * 
         * @param rows
         *            変換前のデータ
         * @param outputHeader
         *            ヘッダーを出力する場合は {@code true}
         */
        Object2CSV(Iterable<T> rows, boolean outputHeader) {
            // The header is kept even when it is not output, because the map conversion uses it
            // for column order.
            this.header = CSVHandler.this.csvFormat.getHeader();
            this.rows = notNull(rows);
            this.outputHeader = outputHeader;
        }

        /**
         * 変換後のCSVデータ 全体を構成する行すべてを収集して返します。<br />
         * 本メソッドでは、以下の手順で変換を行います。<br />
         * <ol>
         * <li>ヘッダーを出力する場合は、ヘッダ行を全体行の集合に追加</li>
         * <li>指定した変換対象データを構成する要素行をすべて変換し(カラム値の列挙)、全体行の集合に追加</li>
         * </ol>
         * 
         * @return 変換後のCSVデータ 全体の集合
         */
        List<String> getResult() {
            List<String> result = new ArrayList<String>();

            // When written, the header line is always the first element.
            if (this.outputHeader) {
                result.add(toCSVLine(header));
            }
            for (T row : rows) {
                // A null row throws NullPointerException. The list is returned only at the end, so
                // no line from this call reaches a writer.
                result.add(toCSVLine(toColumnValues(notNull(row))));
            }
            return result;
        }

        /**
         * 変換対象の1行データを、オブジェクトの配列に変換して返します。<br />
         * 
         * @param row
         *            (ヘッダーを除いた)一行データ
         * @return (ヘッダーを除いた)1行のカラム値の配列
         */
        abstract Object[] toColumnValues(T row);

        /**
         * 指定した値の配列を元にCSVデータ 1行を生成して返します。<br />
         * 
         * <p>
         * 本メソッドでは、ヘッダを除いた{@code CSVFormat}で{@code CSVFormat#format(Object...)}を実行して返します。<br />
         * (ヘッダを持つ{@code CSVFormat}の{@code format}は、値の前にヘッダも出力するためです。)<br />
         * </p>
         * 
         * @param columnValues
         *            CSVデータ 1行を構成する値の配列
         * @return CSVデータ 1行
         */
        String toCSVLine(final Object... columnValues) {
            // 処理の委譲
            return CSVHandler.this.csvFormat.withHeader((String[]) null).format(columnValues);
        }
    }

    /**
     * 変換後の各種オブジェクトの集合をCSVデータに変換し、対象ファイルにCSVデータを出力するための抽象クラスです。<br />
     */
    private abstract class Object2Writer {

        /**
         * ファイル名
         */
        final String fileName;
        
        /**
         * 文字セット名
         */
        final String charsetName;

        /**
         * 指定したファイル名及び文字セット名を基に、{@code Object2Writer}を初期化して返します。<br />
         * 
         * @param fileName
         *            ファイル名
         * @param charsetName
         *            文字セット名
         */
        Object2Writer(String fileName, String charsetName) {
            this.fileName = fileName;
            this.charsetName = charsetName;
        }

        /**
         * 変換後の各種オブジェクトをCSVデータに変換し、指定した文字セットに基づくWriterに対してCSVデータを書き込みます。<br />
         * <b>処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。<br />
         * </b>
         */
        void write() {
            // close() runs whether writing succeeds or fails. A checked IOException is rethrown
            // unchecked.
            WriterManager writerManager = new WriterManager(this.fileName, this.charsetName);
            try {
                writeCSV(writerManager.getWriter());
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                writerManager.close();
            }
        }

        /**
         * 指定した{@code Writer}に対して、変換後の各種オブジェクトをCSVデータに変換したうえで書き込みます。<br />
         * 
         * @param writer
         *            出力先ストリーム
         * @throws IOException
         *             書き込み中に例外が発生した場合
         */
        abstract void writeCSV(Writer writer) throws IOException;
    }

    /**
     * 変換前の各種オブジェクトの集合を保持するファイルからデータを読み込み、変換後のデータに変換するための抽象クラスです。<br />
     * 本クラスでは、変換前のデータ(文字列)を読み込みに対応する文字セットで読み込みを実施します。<br />
     * 読み込み後における以降の処理は、派生クラスにて実装します。<br />
     * <b>本クラスでは、処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * 
     * @param <T>
     *            データを保持して返すクラス型
     */
    private abstract class Reader2Object<T> {
        /**
         * ファイル名
         */
        final String fileName;
        
        /**
         * 文字セット名
         */
        final String charsetName;

        /**
         * 指定したファイル名及び文字セット名を基に、{@code Reader2Object}を初期化して返します。<br />
         * 
         * @param fileName
         *            ファイル名
         * @param charsetName
         *            文字セット名
         */
        Reader2Object(String fileName, String charsetName) {
            this.fileName = fileName;
            this.charsetName = charsetName;
        }

        /**
         * 指定したファイルから読み込んだすべてのデータを変換し、変換後のデータを保持して返します。<br />
         * 
         * @return 変換後のデータを保持する集合
         */
        List<T> getResult() {
            ReaderManager reader = new ReaderManager(this.fileName, this.charsetName);
            try {
                // The whole source is read into lines before parsing, and the reader is closed in
                // finally in every case.
                return toObjectLines(reader.getReader());
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                reader.close();
            }
        }

        /**
         * 指定した{@code Reader}から読み取ったすべてのデータを変換したデータを保持する集合を返します。<br />
         * 
         * <p>
         * 本メソッドでは、{@link Reader}から読み取ったすべてのデータを変換したデータを保持する集合を、変換後のデータとして返します。<br />
         * </p>
         * 
         * @return 指定した{@code Reader}から読み取ったすべてのデータを変換したデータを保持する集合
         * @throws IOException
         *             読み取り中に例外が発生した場合
         */
        abstract List<T> toObjectLines(Reader reader) throws IOException;
    }

    /**
     * 共通のCSV変換設定値です。<br />
     * ビルダーを使用しない場合に提供されます。<br />
     * (注) 当メンバは{@link Builder}のフィールドの初期値としても使用しています。
     */
    private static final CSVFormat DEFAULT_CSV_FORMAT = CSVFormat.DEFAULT.withRecordSeparator(null);
    /**
     * Uses the same format a new Builder starts from, so a Builder built with no settings behaves
     * like DEFAULT. Line endings are added by writeLines with the chosen lineEnding, which is why
     * the format carries no record separator.
     */
    public static final CSVHandler DEFAULT = new CSVHandler(DEFAULT_CSV_FORMAT);

    /**
     * デフォルトの文字セット名 「MS932」
     */
    private static final String DEFAULT_CHARSET_NAME = "MS932";

    /**
     * デフォルトの各行を区切る文字列 「{@code Windows}上の行区切り」
     */
    private static final String DEFAULT_LINE_ENDING = "\r\n";

    /**
     * 変換上の設定
     */
    private final CSVFormat csvFormat;
    
    /**
     * 読み込み時に使用する変換上の設定
     */
    private CSVFormat csvFormatForRead;

    // =========================================================================
    //  コンストラクタ
    // =========================================================================
    /**
     * 指定した変換上の設定値に基づくインスタンスを生成します。<br />
     * 
     * @param csvFormat
     *            変換上の設定値
     */
    protected CSVHandler(CSVFormat csvFormat) {
        this.csvFormat = csvFormat;
    }

    // =========================================================================
    //  Private
    // =========================================================================
    /**
    * 指定した値が{@code null}ではないことを検証して、指定した値をそのまま返します。<br />
    * 
    * <p>
    * 本メソッド内では、{@code Validate#notNull(Object)}の実行結果をそのまま返します。<br />
    * </p>
    * 
    * @param object
    *            対象とするオブジェクト
    * @return 指定した値をそのまま返します。
    */
    private static <T> T notNull(T object) {
        return Validate.notNull(object);
    }
    
    /**
    * 読み込み時に使用する{@link org.apache.commons.csv.CSVFormat}を返します。<br />
    * 
    * <p>
    * ヘッダ行のスキップが指定され、かつヘッダが未設定の場合は、ダミーのヘッダを設定したものを返します。<br />
    * </p>
    */
    private CSVFormat getCSVFormatForRead() {
        // Computed once per handler; csvFormat is final, so the cached value cannot go stale. The
        // dummy header exists only in this read format. Writing and the map keys use csvFormat, so
        // the dummy never appears in output or as a key.
        if (this.csvFormatForRead == null) {
            this.csvFormatForRead =
                    this.csvFormat.getSkipHeaderRecord() && this.csvFormat.getHeader() == null
                            ? this.csvFormat.withHeader("")
                            : this.csvFormat;
        }
        return this.csvFormatForRead;
    }

    /**
     * 指定したストリームを読み取って、文字列の集合を取得します。<br />
     * 
     * @param reader
     *            処理対象のストリーム
     * @return 読み取った行のすべての集合
     */
    private static List<String> readLines(Reader reader) throws IOException {
        // 処理の委譲
        return IOUtils.readLines(reader);
    }

    /**
     * 指定したレコードのカラム値をListに変換します。<br />
     * 
     * @param csvRecord
     *            処理対象のレコード
     * @return カラム値のList
     * @see org.apache.commons.csv.CSVRecord#iterator()
     */
    private static List<String> toObjectLineOfList(CSVRecord csvRecord) {
        List<String> line = new ArrayList<String>();
        // Column values in record order.
        for (String column : csvRecord) {
            line.add(column);
        }
        return line;
    }

    /**
     * 指定した文字列の集合を、指定したストリームに書き出します。<br />
     * 
     * @param writer
     *            処理対象のストリーム
     * @param lines
     *            書き出す文字列の集合
     * @param lineEnding
     *            1行の末端に付加する文字列
     * @throws IOException
     *             書き出し中に例外が発生した場合、その例外<br />
     *             引数の指定値が不正 (例 nullの指定など)の場合、NullPointerException
     */
    private static void writeLines(Writer writer, Collection<?> lines, String lineEnding)
            throws IOException {
        // IOUtils.writeLines writes each element's toString followed by lineEnding, so the last
        // line is terminated too. A null argument is rejected before anything is written.
        IOUtils.writeLines(notNull(lines), notNull(lineEnding), notNull(writer));
    }

    // =========================================================================
    //  オブジェクト変換処理
    // =========================================================================

    /**
     * 指定した値の集合(CSVの1行分が、1つの値配列に該当するもの)をCSVデータに変換して集約した集合を返します。<br />
     * (注) ヘッダが設定されている場合は、ヘッダ行も出力します。<br />
     * 
     * @param rows
     *            変換対象となるデータ
     * @return 変換後の{@literal List<String>}
     */
    public List<String> toCSVLinesFromArrayRows(Iterable<Object[]> rows) {

        // 処理の委譲
        return new Object2CSV<Object[]>(rows) {
            // The caller's array is formatted as it is.
            Object[] toColumnValues(Object[] row) {
                // 処理の委譲
                return row;
            }
        }.getResult();
    }

    /**
     * 指定した値の集合(CSVの1行分が、1つの値集合に該当するもの)をCSVデータに変換して集約した集合を返します。<br />
     * (注) ヘッダが設定されている場合は、ヘッダ行も出力します。<br />
     * 
     * @param rows
     *            変換対象となるデータ
     * @return 変換後の{@literal List<String>}
     */
    public List<String> toCSVLinesFromCollectionRows(Iterable<Collection<Object>> rows) {

        // 処理の委譲
        return new Object2CSV<Collection<Object>>(rows) {
            // Column order is the collection's iteration order, so a collection without a fixed
            // order gives no fixed column order.
            Object[] toColumnValues(Collection<Object> row) {
                // 処理の委譲
                return row.toArray();
            }
        }.getResult();
    }

    /**
     * 指定した値の集合(CSVの1行分が、1つのマップに該当するもの)をCSVデータに変換して集約した集合を返します。<br />
     * (注) 当メソッドでは、ヘッダ部を出力するか否かを、引数(<tt>outputHeader</tt>)で制御できます。<br />
     * ヘッダが設定されていない場合は、{@code IllegalStateException}を送出します。<br />
     * 
     * @param rows
     *            変換対象となるデータ
     * @param outputHeader
     *            true: ヘッダ部を出力する<br />
     *            各行のカラム値は、ヘッダ部のカラム名の順に取り出されます。
     * @return 変換後の{@literal List<String>}
     */
    public List<String> toCSVLinesFromMapRows(Iterable<Map<String, Object>> rows,
            boolean outputHeader) {

        // 処理の委譲
        return new Object2CSV<Map<String, Object>>(rows, outputHeader) {
            {
                // Runs after the Object2CSV constructor has copied the header and before any row
                // is read. A missing header therefore fails even with outputHeader false.
                if (header == null) {
                    throw new IllegalStateException("header is not set.");
                }
            }

            Object[] toColumnValues(Map<String, Object> row) {
                List<Object> columnValues = new ArrayList<Object>();
                // Values follow header order. Map keys not in the header are dropped. A header
                // name missing from the map gives whatever row.get returns, which is null for the
                // standard maps.
                for (String columnName : this.header) {
                    columnValues.add(row.get(columnName));
                }
                return columnValues.toArray();
            }
        }.getResult();
    }

    /**
     * 指定したCSVデータを配列の集合に変換して返します。<br />
     * 
     * @param csvLines
     *            対象となるCSVデータの集合
     * @return CSVデータを配列の集合に変換したデータの集合
     */
    public List<String[]> toObjectLinesOfArray(List<String> csvLines) {

        // 処理の委譲
        return new CSV2Object<String[]>(csvLines) {
            List<String[]> createList() {
                return new ArrayList<String[]>();
            }

            String[] toObjectLine(CSVRecord csvRecord) {
                List<String> line = toObjectLineOfList(csvRecord);
                // The array is sized to the record, so its length equals the number of values in
                // the record.
                return line.toArray(new String[line.size()]);
            }
        }.getResult();
    }

    /**
     * 指定した文字列ストリームのデータ(行方向) を配列の集合に変換して返します。<br />
     * 本メソッドでは、指定した文字列ストリームから読み取ったデータを対象に、
     * {@link #toObjectLinesOfArray(List)}メソッドを実行して結果を返します。<br />
     * 
     * @param reader
     *            文字列を読み取る文字ストリーム
     * @return 文字列ストリームのデータを配列の集合に変換したデータの集合
     * @throws IOException
     *             例外が発生した場合
     */
    public List<String[]> toObjectLinesOfArray(Reader reader) throws IOException {
        // 処理の委譲
        return toObjectLinesOfArray(readLines(reader));
    }

    /**
     * 指定したファイルから読み込んだCSVデータを配列の集合に変換して返します。<br />
     * 
     * <p>
     * 本メソッドでは、以下の手順で処理を実施します。<br />
     * 1. 引数<tt>fileName</tt>で指定されたファイルをデフォルトの文字セットで読み込みモードで開く<br />
     * 2. 前項で開いたストリームを引数として<br />
     * {@link #toObjectLinesOfArray(Reader)}メソッドを実行し、結果を取得<br />
     * 3. 取得した結果を返す<br />
     * <b> また、処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * </p>
     * 
     * @param fileName
     *            対象とするファイル名称
     * @return ファイル内の文字列データを配列の集合に変換したデータの集合
     */
    public List<String[]> toObjectLinesOfArray(String fileName) {
        // 処理の委譲
        return toObjectLinesOfArray(fileName, DEFAULT_CHARSET_NAME);
    }

    /**
     * 指定した文字セットでファイルを開き、ファイルから読み込んだCSVデータを配列の集合に変換して返します。<br />
     * 
     * <p>
     * 本メソッドでは、指定したファイルに対するリーダーを生成し{@link ReaderManager}で管理したのち、<br />
     * {@link #toObjectLinesOfArray(Reader)}メソッドにそのリーダーを指定して実行するだけです。<br />
     * <b>本メソッドでは、処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * </p>
     * 
     * @param fileName
     *            対象とするファイル名称
     * @param charsetName
     *            対象とするファイルの示す文字セット名称
     * @return ファイル内の文字列データを配列の集合に変換したデータの集合
     */
    public List<String[]> toObjectLinesOfArray(String fileName, String charsetName) {
        // 処理の委譲
        return new Reader2Object<String[]>(fileName, charsetName) {
            List<String[]> toObjectLines(Reader reader) throws IOException {
                // 処理の委譲
                return toObjectLinesOfArray(reader);
            }
        }.getResult();
    }

    /**
     * 指定した文字列の集合(CSVの1行分が、1つのデータ集合に該当するもの)をCSVデータに変換して集約された集合を返します。<br />
     * 
     * @param csvLines
     *            対象となる文字列の集合
     * @return CSVデータ(1行分が1つのデータ集合に該当するもの)に変換された結果を
     *         集約した結果<code>java.util.List</code>
     * @throws IllegalArgumentException
     *             CSVデータの解析に失敗した場合
     */
    public List<List<String>> toObjectLinesOfList(List<String> csvLines) {

        // 処理の委譲
        return new CSV2Object<List<String>>(csvLines) {
            List<List<String>> createList() {
                return new ArrayList<List<String>>();
            }

            List<String> toObjectLine(CSVRecord csvRecord) {
                return toObjectLineOfList(csvRecord);
            }
        }.getResult();
    }

    /**
     * 指定した文字ストリームを読み取り、読み取りの結果として取得したCSV行単位データを
     * List&lt;String&gt; の集合に変換したものを返します。<br />
     * 
     * @param reader
     *            読み取り対象のストリーム
     * @return CSV行単位データをList&lt;String&gt; の集合に変換したものを返します。<br />
     *         変換元のデータが存在しない場合は、空集合を返します。
     * @throws IOException
     *             ストリームの読み取りに失敗した場合
     * @see #toObjectLinesOfList(List)
     */
    public List<List<String>> toObjectLinesOfList(Reader reader) throws IOException {

        // 処理の委譲
        return toObjectLinesOfList(readLines(reader));
    }

    /**
     * 指定したファイル名のファイルを読み取り、
     * {@linkplain #toObjectLinesOfList(Reader)}の実行結果を表す値を返します。<br />
     * 
     * <p>
     * 本メソッドでは、指定したファイルに対するリーダーを生成し{@link ReaderManager}で管理したのち、<br />
     * {@linkplain #toObjectLinesOfList(Reader)}にそのリーダーを指定して実行するだけです。<br />
     * <b>処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * </p>
     * 
     * @param fileName
     *            読み取りファイルの名称
     * @return 読み取りファイルに対し、{@linkplain #toObjectLinesOfList(Reader)}の対象と
     *         した場合に取得される結果
     * @see #DEFAULT_CHARSET_NAME
     */
    public List<List<String>> toObjectLinesOfList(String fileName) {
        // 処理の委譲
        return toObjectLinesOfList(fileName, DEFAULT_CHARSET_NAME);
    }

    /**
     * 指定したファイル名のファイルを文字セット{@code charsetName}で開き、
     * {@linkplain #toObjectLinesOfList(Reader)}の実行結果を表す値を返します。<br />
     * 
     * <p>
     * 本メソッドでは、指定したファイルに対するリーダーを生成し{@link ReaderManager}で管理したのち、<br />
     * {@linkplain #toObjectLinesOfList(Reader)}にそのリーダーを指定して実行するだけです。<br />
     * <b>処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * </p>
     * 
     * @param fileName
     *            読み取りファイルの名称
     * @param charsetName
     *            取り扱う文字セットの名称
     * @return 読み取りファイルに対し、{@linkplain #toObjectLinesOfList(Reader)}の対象と
     *         した場合に取得される結果
     */
    public List<List<String>> toObjectLinesOfList(String fileName, String charsetName) {
        // 処理の委譲
        return new Reader2Object<List<String>>(fileName, charsetName) {
            List<List<String>> toObjectLines(Reader reader) throws IOException {
                // 処理の委譲
                return toObjectLinesOfList(reader);
            }
        }.getResult();
    }

    /**
     * 指定した文字列の集合(CSVの1行分が、ヘッダ部/カラム部毎のマップ Map &lt;String, String&gt; に該当するもの)をCSVデータに変換して集約された集合を返します。<br />
     * ヘッダに対応しないカラムは、{@literal "n/a_" + カラム番号}をキーとします。<br />
     * 
     * @param csvLines
     *            対象となる文字列の集合
     * @return CSVデータ(1行分が1つのマップ Map &lt;String,String&gt; に該当するもの)に変換された結果を集約した結果
     * @throws IllegalArgumentException
     *             CSVデータの解析に失敗した場合
     */
    public List<Map<String, String>> toObjectLinesOfMap(List<String> csvLines) {

        // 処理の委譲
        return new CSV2Object<Map<String, String>>(csvLines) {

            final static String NOT_AVAILABLE_FIELD_NAME_PREFIX = "n/a_";

            // The header comes from the write format, not the read one, so the dummy read header
            // is never a key. A missing header becomes an empty array, so every column gets the
            // fallback name.
            final String[] header = ArrayUtils.nullToEmpty(csvFormat.getHeader());

            List<Map<String, String>> createList() {
                return new ArrayList<Map<String, String>>();
            }

            String getColumnName(int columnIndex) {
                String result;
                if (columnIndex < this.header.length) {
                    result = this.header[columnIndex];
                } else {
                    // The index is zero-based. With header {a, b}, a three-value record gets the
                    // keys a, b and n/a_2.
                    result = new StringBuilder(NOT_AVAILABLE_FIELD_NAME_PREFIX).append(columnIndex).toString();
                }
                return result;
            }

            Map<String, String> toObjectLine(CSVRecord csvRecord) {
                // LinkedHashMap keeps column order. A repeated header name keeps the first key
                // position but holds the later column's value.
                Map<String, String> line = new LinkedHashMap<String, String>();

                // Loops over the record, not the header. A short record simply lacks the later
                // keys, and extra values get fallback keys.
                for (int i = 0; i < csvRecord.size(); i++) {
                    line.put(getColumnName(i), csvRecord.get(i));
                }
                return line;
            }
        }.getResult();
    }

    /**
     * 指定した文字ストリームを読み取り、読み取りの結果として取得したCSV行単位データを
     * Map &lt;String, String&gt; の集合に変換したものを返します。<br />
     * 
     * @param reader
     *            対象とするストリーム
     * @return 変換結果<br />
     *         変換元のデータが存在しない場合は、空集合を返します。
     * @throws IOException
     *             処理中に例外が発生した場合
     */
    public List<Map<String, String>> toObjectLinesOfMap(Reader reader) throws IOException {

        // 処理の委譲
        return toObjectLinesOfMap(readLines(reader));
    }

    /**
     * 指定したファイル名のファイルを読み取り、
     * {@linkplain #toObjectLinesOfMap(Reader)}の実行結果を表す値を返します。<br />
     * 
     * <p>
     * 本メソッドでは、指定したファイルに対するリーダーを生成し{@link ReaderManager}で管理したのち、<br />
     * {@linkplain #toObjectLinesOfMap(Reader)}にそのリーダーを指定して実行するだけです。<br />
     * <b>処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * </p>
     * 
     * @param fileName
     *            読み取りファイルの名称
     * @return
     *         読み取りファイルに対し、{@linkplain #toObjectLinesOfMap(Reader)}の対象とした場合に取得される結果
     * @see #DEFAULT_CHARSET_NAME
     */
    public List<Map<String, String>> toObjectLinesOfMap(String fileName) {
        // 処理の委譲
        return toObjectLinesOfMap(fileName, DEFAULT_CHARSET_NAME);
    }

    /**
     * 指定したファイル名のファイルを文字セット{@code charsetName}で開き、
     * {@linkplain #toObjectLinesOfMap(Reader)}の実行結果を表す値を返します。<br />
     * 
     * <p>
     * 本メソッドでは、指定したファイルに対するリーダーを生成し{@link ReaderManager}で管理したのち、<br />
     * {@linkplain #toObjectLinesOfMap(Reader)}にそのリーダーを指定して実行するだけです。<br />
     * <b>処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * </p>
     * 
     * @param fileName
     *            読み取りファイルの名称
     * @param charsetName
     *            対応させる文字セット名
     * @return
     *         読み取りファイルに対し、{@linkplain #toObjectLinesOfMap(Reader)}の対象とした場合に取得される結果
     */
    public List<Map<String, String>> toObjectLinesOfMap(String fileName, String charsetName) {
        // 処理の委譲
        return new Reader2Object<Map<String, String>>(fileName, charsetName) {
            List<Map<String, String>> toObjectLines(Reader reader) throws IOException {
                // 処理の委譲
                return toObjectLinesOfMap(reader);
            }
        }.getResult();
    }

    // =========================================================================
    // CSV対象ファイルに対し
    // =========================================================================

    /**
     * 指定した2次元配列(オブジェクト)をCSVデータに変換し、指定したファイルのストリームに対して書き込みます。<br />
     * (注) 当メソッドでは、CSVデータ 1行分が、1つの値配列に該当するデータを扱います。<br />
     * <br />
     * <b>処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * 
     * @param fileName ファイル名
     * @param rows 変換対象の集合
     */
    public void writeCSVFromArrayRows(String fileName, Iterable<Object[]> rows) {
        // 処理の委譲
        writeCSVFromArrayRows(fileName, DEFAULT_CHARSET_NAME, rows, DEFAULT_LINE_ENDING);
    }

    /**
     * Same as the four-argument overload, using DEFAULT_LINE_ENDING.
     */
    public void writeCSVFromArrayRows(String fileName, String charsetName, Iterable<Object[]> rows) {
        // 処理の委譲
        writeCSVFromArrayRows(fileName, charsetName, rows, DEFAULT_LINE_ENDING);
    }

    /**
     * getWriter() is called before any row is converted. Lines are written only after every row
     * has converted.
     */
    public void writeCSVFromArrayRows(String fileName, String charsetName, Iterable<Object[]> rows, String lineEnding) {
        // 処理の委譲
        new Object2Writer(fileName, charsetName) {
            void writeCSV(Writer writer) throws IOException {
                // 処理の委譲
                writeCSVFromArrayRows(writer, rows, lineEnding);
            }
        }.write();
    }

    /**
     * 指定した文字列ストリームに対して、指定した2次元配列(オブジェクト)をCSVデータに変換し書き込みます。<br />
     * (注) 当メソッドでは、CSVデータ 1行分が、1つの値配列に該当するデータを扱います。<br />
     * 
     * @param writer
     *            出力先ストリーム
     * @param rows
     *            変換対象の集合
     * @throws IOException
     *             書き込みストリームに対して、例外が発生した場合
     */
    public void writeCSVFromArrayRows(Writer writer, Iterable<Object[]> rows) throws IOException {
        // 処理の委譲
        writeCSVFromArrayRows(writer, rows, DEFAULT_LINE_ENDING);
    }

    /**
     * All rows are converted in memory first, then written in one pass.
     */
    public void writeCSVFromArrayRows(Writer writer, Iterable<Object[]> rows, String lineEnding) throws IOException {
        // 処理の委譲
        writeLines(writer, toCSVLinesFromArrayRows(rows), lineEnding);
    }

    /**
     * 指定したコレクションの集合をCSVデータに変換し、指定したファイルのストリームに対して書き込みます。<br />
     * (注) 当メソッドでは、CSVデータ 1行分が、1つの集合に該当するデータを扱います。<br />
     * <b>処理中に例外が発生した場合は、{@code java.lang.RuntimeException}をスローします。</b>
     * 
     * @param fileName
     *            ファイル名
     * @param rows
     *            変換対象の集合
     */
    public void writeCSVFromCollectionRows(String fileName, Iterable<Collection<Object>> rows) {
        // 処理の委譲
        writeCSVFromCollectionRows(fileName, DEFAULT_CHARSET_NAME, rows);
    }

    public void writeCSVFromCollectionRows(String fileName, String charsetName, Iterable<Collection<Object>> rows) {
        // 処理の委譲
        writeCSVFromCollectionRows(fileName, charsetName, rows, DEFAULT_LINE_ENDING);
    }

    /**
     * getWriter() is called before any row is converted. Lines are written only after every row
     * has converted.
     */
    public void writeCSVFromCollectionRows(String fileName, String charsetName, Iterable<Collection<Object>> rows, String lineEnding) {
        // 処理の委譲
        new Object2Writer(fileName, charsetName) {
            void writeCSV(Writer writer) throws IOException {
                // 処理の委譲
                writeCSVFromCollectionRows(writer, rows, lineEnding);
            }
        }.write();
    }

    /**
     * 指定した文字列ストリームに対して、指定したコレクションの集合をCSVデータに変換し書き込みます。<br />
     * (注) 当メソッドでは、CSVデータ 1行分が、1つの集合に該当するデータを扱います。<br />
     * 
     * @param writer
     *            出力先ストリーム
     * @param rows
     *            変換対象の集合
     * @throws IOException
     *             書き込みストリームに対して、例外が発生した場合
     */
    public void writeCSVFromCollectionRows(Writer writer, Iterable<Collection<Object>> rows) throws IOException {
        // 処理の委譲
        writeCSVFromCollectionRows(writer, rows, DEFAULT_LINE_ENDING);
    }

    /**
     * All rows are converted in memory first, then written in one pass.
     */
    public void writeCSVFromCollectionRows(Writer writer, Iterable<Collection<Object>> rows, String lineEnding) throws IOException {
        // 処理の委譲
        writeLines(writer, toCSVLinesFromCollectionRows(rows), lineEnding);
    }

        /**
         * outputHeader only decides whether the header line is written. A header must be set on
         * the format either way, or IllegalStateException is thrown.
         */
        public void writeCSVFromMapRows(String fileName, Iterable<Map<String, Object>> rows, boolean outputHeader) {
            // 処理の委譲
            writeCSVFromMapRows(fileName, DEFAULT_CHARSET_NAME, rows, outputHeader);
        }
    
        public void writeCSVFromMapRows(String fileName, String charsetName, Iterable<Map<String, Object>> rows, boolean outputHeader) {
            // 処理の委譲
            writeCSVFromMapRows(fileName, charsetName, rows, outputHeader, DEFAULT_LINE_ENDING);
        }
    
        /**
         * The header check happens after getWriter() is called, when the rows are converted.
         */
        public void writeCSVFromMapRows(String fileName, String charsetName, Iterable<Map<String, Object>> rows, boolean outputHeader, String lineEnding) {
            // 処理の委譲
            new Object2Writer(fileName, charsetName) {
                void writeCSV(Writer writer) throws IOException {
                    // 処理の委譲
                    writeCSVFromMapRows(writer, rows, outputHeader, lineEnding);
                }
            }.write();
        }
    
        /**
         * 指定した文字列ストリームに対して、指定したマップの集合をCSVデータに変換し書き込みます。<br />
         * (注) 当メソッドでは、CSVデータ 1行分が、1つのマップに該当するデータを扱います。<br />
         * 
         * @param writer
         *            出力先ストリーム
         * @param rows
         *            変換対象の集合
         * @param outputHeader
         *            true: 出力開始行にヘッダー行を出力します。
         * @throws IOException
         *             書き込みストリームに対して、例外が発生した場合
         */
        public void writeCSVFromMapRows(Writer writer, Iterable<Map<String, Object>> rows, boolean outputHeader) throws IOException {
            // 処理の委譲
            writeCSVFromMapRows(writer, rows, outputHeader, DEFAULT_LINE_ENDING);
        }
    
        /**
         * Column order follows the format's header, not the order of each map's entries.
         */
        public void writeCSVFromMapRows(Writer writer, Iterable<Map<String, Object>> rows, boolean outputHeader, String lineEnding) throws IOException {
            // 処理の委譲
            writeLines(writer, toCSVLinesFromMapRows(rows, outputHeader), lineEnding);
        }

    /**
     * Maps the builder's choice onto the commons-csv QuoteMode value passed to withQuoteMode.
     */
    public enum QuotePolicy {
        ALL(QuoteMode.ALL),
        MINIMAL(QuoteMode.MINIMAL),
        NON_NUMERIC(QuoteMode.NON_NUMERIC);

        private final QuoteMode quote;

        private QuotePolicy(QuoteMode quote) {
            this.quote = quote;
        }
    }

}
