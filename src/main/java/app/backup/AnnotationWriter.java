/*
 * Serializes annotation instances to a Hessian stream by calling each annotation member
 * reflectively and writing what it returns. The first annotation written fixes the annotation
 * interface for the writer. It also collects the no-argument member methods and picks one
 * ValueWriter per method from its return type; both index-aligned arrays are reused for later
 * writes. writeObject asks the stream how to write the object, then emits name/value pairs, a
 * field-name header followed by values, or values alone. Each ValueWriter invokes its member,
 * wraps invocation failures in a HessianMethodSerializationException and writes the result with
 * the matching typed Hessian call.
 */
package app.backup;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.caucho.hessian.HessianException;
import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.AbstractSerializer;
import com.caucho.hessian.io.HessianMethodSerializationException;

public class AnnotationWriter extends AbstractSerializer {

	private static final Logger logger = Logger
			.getLogger(AnnotationWriter.class.getName());

	/**
	 * Passed to every reflective invoke, since only members without parameters are collected.
	 */
	private static Object[] EMPTY_ARGS = new Object[0];

	/**
	 * Set once, under the lock in initAnnotationType, from the first annotation written; later
	 * calls leave it as it is, so one writer instance serves one annotation type.
	 */
	private Class annotationType;

	/**
	 * Same length as valueWriters; the writer at index i writes the result of the method at index
	 * i.
	 */
	private Method[] methods;

	private ValueWriter[] valueWriters;

	/**
	 * Only checks that the class is an Annotation subtype and throws IllegalStateException
	 * otherwise; the fields are filled later by initAnnotationType.
	 */
	public AnnotationWriter(Class annotationType) {
		if (Annotation.class.isAssignableFrom(annotationType))
			return;
		throw new IllegalStateException(annotationType.getName()
				+ " is invalid because it is not a "
				+ "java.lang.annotation.Annotation");
	}

	@Override
	public void writeObject(Object object, AbstractHessianOutput out) throws IOException {

		// When addRef reports the object as already seen in this stream, only that reference is
		// written and nothing else follows.
		if (out.addRef(object)) {
			return;
		}
		// Must run before writeObjectBegin, which needs the type name, and before any writer loop,
		// which needs the methods and valueWriters arrays.
		initAnnotationType(((Annotation) object).annotationType());

		// A reference below -1 writes name/value pairs ended by writeMapEnd. At -1 the count and
		// names go first, then writeObjectBegin is called again, then the values. Any other value writes
		// values only.
		int reference = out.writeObjectBegin(this.annotationType.getName());

		if (reference < -1) {
			writeObject10(object, out);
		} else {
			if (reference == -1) {
				writeNames(out);
				out.writeObjectBegin(this.annotationType.getName());
			}
			writeInstance(object, out);
		}
	}

	@Override
	protected void writeObject10(Object object, AbstractHessianOutput out)
			throws IOException {

		// Each member name is followed by its value; for example, a member "name" returning "x"
		// writes "name" then "x".
		for (int i = 0; i < this.methods.length; i++) {
			Method method = this.methods[i];
			out.writeString(method.getName());
			this.valueWriters[i].writeValue(out, object, method);
		}

		out.writeMapEnd();
	}

	private void writeNames(AbstractHessianOutput out) throws IOException {

		// Names go out in the same order writeInstance later writes values, so a reader matches
		// each value to its name by position.
		out.writeClassFieldLength(this.methods.length);

		for (int i = 0; i < this.methods.length; i++)
			out.writeString(this.methods[i].getName());
	}

	@Override
	public void writeInstance(Object object, AbstractHessianOutput out) throws IOException {

		// Writes values only, in methods order; the reader must already know the field names from
		// an earlier header.
		for (int i = 0; i < this.methods.length; i++) {
			Method method = this.methods[i];
			this.valueWriters[i].writeValue(out, object, method);
		}
	}

	private void initAnnotationType(Class type) {
		// The lock makes the type and both arrays get set up once even when several threads write
		// at the same time.
		synchronized (this) {
			if (this.annotationType != null) {
				return;
			}
			this.annotationType = type;

			ArrayList memberMethods = new ArrayList();

			for (Method method : this.annotationType.getDeclaredMethods()) {
				// Keeps only annotation members: equals is dropped by the parameter test, and
				// hashCode, toString and annotationType by name. An annotation with members
				// value() and count() keeps exactly those two.
				if ((method.getName().equals("hashCode"))
						|| (method.getName().equals("toString"))
						|| (method.getName().equals("annotationType"))
						|| (method.getParameterTypes().length != 0)) {
					continue;
				}
				memberMethods.add(method);
				// Lets invoke reach members of non-public annotation types without an
				// IllegalAccessException.
				method.setAccessible(true);
			}

			if (this.annotationType == null) {
				throw new IllegalStateException(
						type.getName()
								+ " is invalid because it does not have a valid annotationType()");
			}

			this.methods = new Method[memberMethods.size()];
			memberMethods.toArray(this.methods);

			// Writers are chosen once per member here, so writes do no type checks.
			this.valueWriters = new ValueWriter[this.methods.length];
			for (int i = 0; i < this.methods.length; i++)
				this.valueWriters[i] = valueWriterFor(this.methods[i]
						.getReturnType());
		}
	}

	/**
	 * Returns type when its superclass is Annotation or it directly lists Annotation among its
	 * interfaces. Otherwise it searches each interface recursively in order, then climbs the
	 * superclass chain, and yields null once type is null.
	 */
	private Class findAnnotationInterface(Class type) {

		if (type == null) {
			return null;
		}
		if (Annotation.class.equals(type.getSuperclass())) {
			return type;
		}
		Class[] interfaces = type.getInterfaces();
		if (interfaces != null) {
			for (Class iface : interfaces) {
				if (iface.equals(Annotation.class)) {
					return type;
				}
				Class foundInterface = findAnnotationInterface(iface);
				if (foundInterface != null) {
					return foundInterface;
				}
			}

		}

		return findAnnotationInterface(type.getSuperclass());
	}

	/**
	 * byte, short and int go to IntValueWriter, and float and double to DoubleValueWriter.
	 * java.util.Date and its three java.sql subclasses, matched exactly, are written as UTC dates.
	 * Any other type, such as char, arrays, enums or nested annotations, falls back to OBJECT.
	 */
	private static ValueWriter valueWriterFor(Class type) {
		if ((int.class.equals(type)) || (byte.class.equals(type))
				|| (short.class.equals(type)) || (int.class.equals(type))) {
			return IntValueWriter.INT;
		}
		if (long.class.equals(type)) {
			return LongValueWriter.LONG;
		}
		if ((double.class.equals(type)) || (float.class.equals(type))) {
			return DoubleValueWriter.DOUBLE;
		}
		if (boolean.class.equals(type)) {
			return BooleanValueWriter.BOOLEAN;
		}
		if (String.class.equals(type)) {
			return StringValueWriter.STRING;
		}
		if ((Date.class.equals(type)) || (java.sql.Date.class.equals(type))
				|| (Timestamp.class.equals(type))
				|| (Time.class.equals(type))) {
			return DateValueWriter.DATE;
		}
		return ValueWriter.OBJECT;
	}

	// Always throws; the return type only lets callers write "throw wrapInvocationError(...)"
	static HessianException wrapInvocationError(Method method,
			Throwable cause) {
		// Builds a message such as "Foo.bar(): java.lang.RuntimeException: boom" from the
		// declaring class, member name and cause.
		String msg = method.getDeclaringClass().getSimpleName() + "."
				+ method.getName() + "(): " + cause;
		throw new HessianMethodSerializationException(msg, cause);
	}

	static class StringValueWriter extends AnnotationWriter.ValueWriter {
		static final ValueWriter STRING = new StringValueWriter();

		@Override
		void writeValue(AbstractHessianOutput out, Object object, Method method)
				throws IOException {
			// On IllegalAccessException the failure is only logged at FINE, and a null string is
			// written in place of the value.
			String value = null;
			try {
				value = (String) method.invoke(object, AnnotationWriter.EMPTY_ARGS);
			} catch (InvocationTargetException e) {
				throw AnnotationWriter.wrapInvocationError(method, e.getCause());
			} catch (IllegalAccessException e) {
				AnnotationWriter.logger.log(Level.FINE, e.toString(), e);
			}
			out.writeString(value);
		}
	}

	static class LongValueWriter extends AnnotationWriter.ValueWriter {
		static final ValueWriter LONG = new LongValueWriter();

		@Override
		void writeValue(AbstractHessianOutput out, Object object, Method method)
				throws IOException {
			// If access fails, the default 0 is written, so the stream holds 0 rather than an
			// error.
			long value = 0L;
			try {
				value = ((Long) method.invoke(object, AnnotationWriter.EMPTY_ARGS))
						.longValue();
			} catch (InvocationTargetException e) {
				throw AnnotationWriter.wrapInvocationError(method, e.getCause());
			} catch (IllegalAccessException e) {
				AnnotationWriter.logger.log(Level.FINE, e.toString(), e);
			}
			out.writeLong(value);
		}
	}

	static class IntValueWriter extends AnnotationWriter.ValueWriter {
		static final ValueWriter INT = new IntValueWriter();

		@Override
		void writeValue(AbstractHessianOutput out, Object object, Method method)
				throws IOException {
			int value = 0;
			try {
				// Casting to Number lets byte and short results widen to int.
				value = ((Number) method.invoke(object, AnnotationWriter.EMPTY_ARGS))
						.intValue();
			} catch (InvocationTargetException e) {
				throw AnnotationWriter.wrapInvocationError(method, e.getCause());
			} catch (IllegalAccessException e) {
				AnnotationWriter.logger.log(Level.FINE, e.toString(), e);
			}
			out.writeInt(value);
		}
	}

	static class DoubleValueWriter extends AnnotationWriter.ValueWriter {
		static final ValueWriter DOUBLE = new DoubleValueWriter();

		@Override
		void writeValue(AbstractHessianOutput out, Object object, Method method)
				throws IOException {
			double value = 0.0D;
			try {
				// Casting to Number lets float results widen to double.
				value = ((Number) method.invoke(object, AnnotationWriter.EMPTY_ARGS))
						.doubleValue();
			} catch (InvocationTargetException e) {
				throw AnnotationWriter.wrapInvocationError(method, e.getCause());
			} catch (IllegalAccessException e) {
				AnnotationWriter.logger.log(Level.FINE, e.toString(), e);
			}
			out.writeDouble(value);
		}
	}

	static class BooleanValueWriter extends AnnotationWriter.ValueWriter {
		static final ValueWriter BOOLEAN = new BooleanValueWriter();

		@Override
		void writeValue(AbstractHessianOutput out, Object object, Method method)
				throws IOException {
			boolean value = false;
			try {
				value = ((Boolean) method
						.invoke(object, AnnotationWriter.EMPTY_ARGS))
						.booleanValue();
			} catch (InvocationTargetException e) {
				throw AnnotationWriter.wrapInvocationError(method, e.getCause());
			} catch (IllegalAccessException e) {
				AnnotationWriter.logger.log(Level.FINE, e.toString(), e);
			}
			out.writeBoolean(value);
		}
	}

	/**
	 * The base class doubles as the fallback for any return type without a typed writer, handing
	 * the value to out.writeObject.
	 */
	static class ValueWriter {
		static final ValueWriter OBJECT = new ValueWriter();

		void writeValue(AbstractHessianOutput out, Object object, Method method)
				throws IOException {
			Object value = null;
			try {
				value = method.invoke(object, AnnotationWriter.EMPTY_ARGS);
			} catch (InvocationTargetException e) {
				throw AnnotationWriter.wrapInvocationError(method, e.getCause());
			} catch (IllegalAccessException e) {
				AnnotationWriter.logger.log(Level.FINE, e.toString(), e);
			}
			// Any exception from writing the value, IOException included, is rethrown with the
			// member name attached.
			try {
				out.writeObject(value);
			} catch (Exception e) {
				throw AnnotationWriter.wrapInvocationError(method, e);
			}
		}
	}

	static class DateValueWriter extends AnnotationWriter.ValueWriter {
		static final ValueWriter DATE = new DateValueWriter();

		@Override
		void writeValue(AbstractHessianOutput out, Object object, Method method)
				throws IOException {
			Date value = null;
			try {
				value = (Date) method.invoke(object, AnnotationWriter.EMPTY_ARGS);
			} catch (InvocationTargetException e) {
				throw AnnotationWriter.wrapInvocationError(method, e.getCause());
			} catch (IllegalAccessException e) {
				AnnotationWriter.logger.log(Level.FINE, e.toString(), e);
			}
			// A null date becomes an explicit Hessian null; otherwise its milliseconds since the
			// epoch are written.
			if (value == null)
				out.writeNull();
			else
				out.writeUTCDate(value.getTime());
		}
	}
}
