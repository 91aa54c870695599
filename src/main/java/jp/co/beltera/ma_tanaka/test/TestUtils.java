/*
 * Reaches members of a class by reflection for tests, private ones included: it reads and writes
 * fields and calls methods and constructors. Field and method lookups start at a given class and
 * walk up the superclass chain to Object, taking the first declared match. Arguments travel as
 * Parameter pairs of declared type and value, and the Object overloads derive those types from
 * each value's runtime class. Every reflective exception is rethrown wrapped in RuntimeException.
 */
package jp.co.beltera.ma_tanaka.test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;

/** このクラスはテストの補助を担うクラスです。 */
public class TestUtils {

	/** メソッドの引数の情報を表す構成要素。 */
	public static class Parameter {

		/** 引数の型。 */
		private final Class<?> type;

		/** 引数の値。 */
		private final Object value;

		/** コンストラクタ。 */
		private Parameter(Class<?> type, Object value) {
			this.type = type;
			this.value = value;
		}
	}

	/** フィールドの値を取得します。 */
	@SuppressWarnings("unchecked")
	private static <T> T getField(Field field, Object obj) {
		try {
			// The unchecked cast is erased, so a wrong T shows up as a ClassCastException at the
			// caller's assignment, not here.
			return (T) field.get(obj);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** フィールドの値を取得します。 */
	public static <T> T getField(String name, Object obj) {
		// Lookup begins at the runtime class of obj, so a field declared in a superclass is still
		// found.
		return getField(searchFieldObject(obj.getClass(), name), obj);
	}

	/** フィールドのオブジェクトを取得します。 */
	private static Field getFieldObject(Class<?> clazz, String name) throws NoSuchFieldException {
		Field result = clazz.getDeclaredField(name);
		// Lifts access checks so private fields can be read and set.
		result.setAccessible(true);
		return result;
	}

	/** メソッドのオブジェクトを取得します。 */
	private static Method getMethodObject(Class<?> clazz, String name,
			Class<?>... parameterTypes) throws NoSuchMethodException {

		Method result = clazz.getDeclaredMethod(name, parameterTypes);
		result.setAccessible(true);
		return result;
	}

	/** 引数のクラスを基準に static フィールドの値を取得します。 */
	public static <T> T getStaticField(Class<?> clazz, String name) {
		// A null target is what Field.get takes for a static field.
		return getField(searchFieldObject(clazz, name), null);
	}

	/** メソッドを呼び出す。 */
	@SuppressWarnings("unchecked")
	private static <T> T invokeMethod(Method method, Object obj, Object... parameterValues) {

		try {
			return (T) method.invoke(obj, parameterValues);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** メソッドを呼び出す。 */
	private static <T> T invokeMethod(Method method, Object obj, Parameter... params) {
		return invokeMethod(method, obj, toParameterValues(params));
	}

	/** メソッドを呼び出す。 */
	public static <T> T invokeMethod(String name, Object obj, Object... parameterValues) {
		// Types come from the values themselves, so only methods whose declared parameter types
		// match exactly are found, with wrappers treated as primitives; a method taking Object or
		// Integer needs explicit param calls instead.
		return invokeMethod(name, obj, toParams(parameterValues));
	}

	/** メソッドを呼び出す。 */
	public static <T> T invokeMethod(String name, Object obj, Parameter... params) {
		return invokeMethod(searchMethodObject(obj.getClass(), name, params), obj, params);
	}

	/** メソッドを呼び出す。 */
	public static <T> T invokeStaticMethod(Class<?> clazz, String name, Object... parameterValues) {
		return invokeStaticMethod(clazz, name, toParams(parameterValues));
	}

	/** メソッドを呼び出す。 */
	public static <T> T invokeStaticMethod(Class<?> clazz, String name, Parameter... params) {
		return invokeMethod(searchMethodObject(clazz, name, params), null, params);
	}

	/** インスタンスを生成します。 */
	public static <T> T newInstance(Class<T> clazz, Object... parameterValues) {
		return newInstance(clazz, toParams(parameterValues));
	}

	/** インスタンスを生成します。 */
	public static <T> T newInstance(Class<T> clazz, Parameter... params) {

		try {
			// Only constructors declared on clazz itself are searched, with exact parameter types
			// as for methods.
			Constructor<T> constructor =
					clazz.getDeclaredConstructor(toParameterTypes(params));
			constructor.setAccessible(true);

			return constructor.newInstance(toParameterValues(params));

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** メソッドに渡す引数を定義します。 */
	public static Parameter param(Class<?> type, Object value) {
		return new Parameter(type, value);
	}

	/** フィールドのオブジェクトを取得します。 */
	private static Field searchFieldObject(Class<?> clazz, String name) {

		// Tries each class from clazz upward; a miss moves on to the superclass, and a miss on
		// Object ends the search with a RuntimeException. A subclass field hides a superclass
		// field of the same name.
		Class<?> each = clazz;
		while (true) {
			try {
				return getFieldObject(each, name);

			} catch (NoSuchFieldException e) {
				if (each.equals(Object.class)) {
					throw new RuntimeException(e);
				}
			}
			each = each.getSuperclass();
		}
	}

	/** メソッドオブジェクトを検索します。 */
	private static Method searchMethodObject(Class<?> clazz, String name,
			Class<?>... parameterTypes) {

		// Same upward search as for fields, matching the name and the exact parameter types.
		Class<?> each = clazz;
		while (true) {
			try {
				return getMethodObject(each, name, parameterTypes);

			} catch (NoSuchMethodException e) {
				if (each.equals(Object.class)) {
					throw new RuntimeException(e);
				}
			}
			each = each.getSuperclass();
		}
	}

	/** メソッドオブジェクトを検索します。 */
	private static Method searchMethodObject(Class<?> clazz, String name, Parameter... params) {
		return searchMethodObject(clazz, name, toParameterTypes(params));
	}

	/** フィールドに値をセットします。 */
	private static void setField(Field field, Object obj, Object value) {
		try {
			field.set(obj, value);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** フィールドに値をセットします。 */
	public static void setField(String name, Object obj, Object value) {
		setField(searchFieldObject(obj.getClass(), name), obj, value);
	}

	/** static フィールドに値をセットします。 */
	public static void setStaticField(Class<?> clazz, String name, Object value) {
		setField(searchFieldObject(clazz, name), null, value);
	}

	/** 引数からメソッドの引数の型の配列を作成します。 */
	private static Class<?>[] toParameterTypes(Parameter... params) {

		List<Class<?>> types = new ArrayList<>();
		for (Parameter param : params) {
			types.add(param.type);
		}
		// Keeps the argument order, which getDeclaredMethod and getDeclaredConstructor match by
		// position.
		return types.toArray(new Class<?>[types.size()]);
	}

	/** 引数からメソッドの引数の値の配列を作成します。 */
	private static Object[] toParameterValues(Parameter... params) {

		List<Object> values = new ArrayList<>();
		for (Parameter param : params) {
			values.add(param.value);
		}
		return values.toArray(new Object[values.size()]);
	}

	/** メソッドの呼び出しパラメータの情報の配列を作成します。 */
	private static Parameter[] toParams(Object... parameterValues) {

		Parameter[] result = new Parameter[parameterValues.length];

		for (int i = 0; i < result.length; i++) {

			// Each value must be non-null, since its runtime class is read to pick the parameter
			// type.
			Class<?> type = parameterValues[i].getClass();
			// For example, an Integer 5 becomes int.class, while a String keeps String.class.
			if (ClassUtils.isPrimitiveWrapper(type)) {
				type = ClassUtils.wrapperToPrimitive(type);
			}

			result[i] = new Parameter(type, parameterValues[i]);
		}

		return result;
	}

	/** インスタンス化の抑止。 */
	private TestUtils() {
	}
}
