/*
 * Reads a classpath resource, located relative to a given class, through a ReaderManager and
 * parses it either as a Properties file or as YAML, closing the manager's reader and stream once
 * parsing ends. The two-argument overloads fall back to the JVM's file.encoding property as the
 * charset.
 */
package jp.co.beltera.ma_tanaka.io;

import java.io.IOException;
import java.util.Properties;

import org.ho.yaml.Yaml;

/** このクラスはリソースの読み込みを担うクラスです。 */
public class ResourceLoadUtils {

	/** システムデフォルトで使用される文字セットの名前。 */
	private static final String DEFAULT_CHARSET_NAME = System.getProperty("file.encoding");

	/** 指定されたクラスが存在する場所から指定名のプロパティファイルを読み込みます。 */
	public static Properties loadProperties(Class<?> resourceFinder, String resourceName) {
		return loadProperties(resourceFinder, resourceName, DEFAULT_CHARSET_NAME);
	}

	/** 指定されたクラスが存在する場所から指定名のプロパティファイルを読み込みます。 */
	public static Properties loadProperties(Class<?> resourceFinder, String resourceName,
			String charsetName) {

		// Created before the try, so a missing resource, a directory or an unsupported charset
		// throws IllegalArgumentException with nothing yet left to close.
		ReaderManager manager = new ReaderManager(resourceFinder, resourceName, charsetName);
		Properties result = new Properties();

		try {
			result.load(manager.getReader());

		} catch (IOException e) {
			// Rethrows the checked IOException as an unchecked one, adding the resource name.
			throw new RuntimeException(String.format("load failed.{resourceName=%s}", resourceName), e);

		} finally {
			manager.close();
		}
		return result;
	}

	/** 指定されたクラスが存在する場所から指定名の YAML ファイルを読み込みます。 */
	public static Object loadYAML(Class<?> resourceFinder, String resourceName) {
		return loadYAML(resourceFinder, resourceName, DEFAULT_CHARSET_NAME);
	}

	/** 指定されたクラスが存在する場所から指定名の YAML ファイルを読み込みます。 */
	public static Object loadYAML(Class<?> resourceFinder, String resourceName, String charsetName) {

		ReaderManager manager = new ReaderManager(resourceFinder, resourceName, charsetName);
		try {
			return Yaml.load(manager.getReader());

		} finally {
			manager.close();
		}
	}

	private ResourceLoadUtils() {
	}
}
