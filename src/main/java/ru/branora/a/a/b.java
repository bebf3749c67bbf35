/*
 * The entry method a gets a b_2 service and its c_2 settings, builds a path from the parent of a
 * File, stores two key/value pairs in the settings, then calls a with the service. Each private
 * helper does one call through a call site that is linked the first time it is used. The helper
 * reads its own slot in Linkage.cells; if the slot is empty it runs the bootstrap handle from slot
 * 1 with a lookup, a name, its expected type and data, stores the CallSite or LinkageError it
 * gets, and then invokes the site's target. Dw decodes a method descriptor and binds it, and
 * Linkage holds these results.
 */
package ru.branora.a.a;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import ru.branora.a.b_2;
import ru.branora.a.c_2;
import ru.branora.a.g;

public final class b extends g {
	public static void a(String... args) {
		// The order of steps matters: the settings come from the service, the File feeds
		// parentName, and the resolved string feeds joinPath, whose result is stored by record.
		b_2 service = createService();
		c_2 settings = settingsOf(service);
		String text = toText(c$a.n(""));
		File file = toFile(new File(text));
		String parent = parentName(file);
		// resolvePath and joinPath share pathType but use separate slots (5 and 4), so each gets
		// its own call site and may bind to a different method.
		String resolved = resolvePath(parent, new String[] { c$a.n("") }).toString();
		String joined = joinPath(resolved, new String[] { c$a.n(""), c$a.n("") }).toString();
		record(settings, c$a.n(""), joined);
		recordAgain(settings, c$a.n(""), c$a.n(""));
		a(service);
	}

	// Call-site bootstrap: decodes the descriptor in data with a key taken from the name and binds the described method
	private static Object Dw(Object lookup, Object name, Object type, Object data) {
		MethodHandle handle;
		try {
			int state0 = 0;
			int state1 = 0;
			int state2 = 0;
			int state3 = 0;
			int[] key = new int[4];
			char[] keyChars;
			// If data is already a char[] it is decoded in place; a String is copied first with
			// toCharArray.
			try {
				keyChars = (char[]) name;
			}
			catch (Exception e) {
				keyChars = ((String) name).toCharArray();
			}
			// Each key word packs two chars, the odd index into the high 16 bits; chars are
			// unsigned, so no sign bits leak into the high half.
			key[0] = keyChars[1] << 16 | keyChars[0];
			key[1] = keyChars[3] << 16 | keyChars[2];
			key[2] = keyChars[5] << 16 | keyChars[4];
			key[3] = keyChars[7] << 16 | keyChars[6];
			char[] chars;
			try {
				chars = (char[]) data;
			}
			catch (Exception e) {
				chars = ((String) data).toCharArray();
			}
			int length = chars.length;
			// The four state words are never reset, so each block of 8 chars is masked with state
			// mixed over every earlier block, and the output depends on the char's position.
			for (int i = 0; i < length; i++) {
				if (i % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						state1 += state0 + (state0 << 6 ^ state0 >> 8) + (key[round % 4] + round);
						state0 += state1 + (state1 << 6 ^ state1 >> 8) + (key[round % 4] + round);
						state3 += state2 + (state2 << 6 ^ state2 >> 8) + (key[round % 4] + round);
						state2 += state3 + (state3 << 6 ^ state3 >> 8) + (key[round % 4] + round);
					}
				}
				// Even positions take the high 16 bits of state0 or state2, and odd positions take
				// the low 16 bits of state1 or state3, through the (char) cast.
				switch (i % 8) {
					case 0:
						chars[i] = (char) (state0 >> 16 ^ chars[i]);
						break;
					case 1:
						chars[i] = (char) (state1 ^ chars[i]);
						break;
					case 2:
						chars[i] = (char) (state2 >> 16 ^ chars[i]);
						break;
					case 3:
						chars[i] = (char) (state3 ^ chars[i]);
						break;
					case 4:
						chars[i] = (char) (state0 >> 16 ^ chars[i]);
						break;
					case 5:
						chars[i] = (char) (state1 ^ chars[i]);
						break;
					case 6:
						chars[i] = (char) (state2 >> 16 ^ chars[i]);
						break;
					case 7:
						chars[i] = (char) (state3 ^ chars[i]);
						break;
					default:
						break;
				}
			}
			// Decoded layout: chars[0] is the call kind, chars[1] is the owner name length L, and
			// the owner name fills chars[2..L+1]. chars[L+2] is the method name length M, the name
			// starts at L+3, and the descriptor runs from L+M+3 to the end. For example, with L=5
			// and M=3 the name is at 8..10 and the descriptor starts at 11.
			Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
			MethodHandle found;
			switch (chars[0]) {
				// invokestatic opcode
				case '\u00b8':
					// Classes in the descriptor are resolved with b's class loader; any other kind
					// tag falls through to findVirtual.
					found = ((MethodHandles.Lookup) lookup)
							.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
							chars.length - (chars[1] + chars[chars[1] + 2] + 3)), b.class.getClassLoader()));
					break;
				default:
					found = ((MethodHandles.Lookup) lookup)
							.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
							chars.length - (chars[1] + chars[chars[1] + 2] + 3)), b.class.getClassLoader()));
					break;
			}
			// asType adapts the found handle to the call-site type that was asked for, so the
			// ConstantCallSite has exactly that type.
			handle = found.asType((MethodType) type);
		}
		catch (Exception e) {
			// Any failure, whether a bad name, a bad layout or a missing method, becomes a
			// BootstrapMethodError with no cause attached.
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	private static c_2 settingsOf(final Object o) {
		// Slot 0 caches the linked site for this helper; a LinkageError from the first attempt is
		// cached too, so every later call throws the same error.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", targetType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(0, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			// invokeExact needs the exact static types of targetType, (Object)c_2, so both the
			// Object parameter and the (c_2) cast must stay as they are.
			return (c_2)methodHandle.invokeExact(o);
		}
		catch (Throwable t) {
			// Linkage.pass rethrows any Throwable, checked or not, unchanged; the throw keyword
			// only satisfies the compiler.
			throw Linkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Slot 1 holds the handle that every other helper passes to Linkage.site, so it is looked
		// up at most once across all ten slots.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// The handle must have linkageType, four Objects in and Object out, which is the
				// signature of Dw.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(b.class, "", linkageType()), (LinkageError)null);
			}
			catch (ReflectiveOperationException ex) {
				// Reflective failures are turned into the matching LinkageError so they can be
				// stored in and rethrown from a Linkage.
				linked = Linkage.keep(1, (Object)null, Linkage.failure(ex));
			}
			catch (LinkageError err) {
				linked = Linkage.keep(1, (Object)null, err);
			}
		}
		return (MethodHandle)linked.get();
	}

	/**
	 * Uses Object parameters and return so that site can pass a Lookup, a name, a MethodType and
	 * data through invokeWithArguments.
	 */
	private static MethodType linkageType() {
		return MethodType.methodType(Object.class, new Class[] { Object.class, Object.class, Object.class, Object.class });
	}

	private static MethodType targetType() {
		return MethodType.methodType(c_2.class, new Class[] { Object.class });
	}

	private static b_2 createService() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(2, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			// There are no arguments, matching settingsType, which is ()b_2.
			return (b_2)methodHandle.invokeExact();
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType settingsType() {
		return MethodType.methodType(b_2.class, new Class[0]);
	}

	/**
	 * Shares stringType with parentName, but uses slot 3, so it binds on its own.
	 */
	private static String toText(final Object o) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(3, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			return (String)methodHandle.invokeExact(o);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType stringType() {
		return MethodType.methodType(String.class, new Class[] { Object.class });
	}

	private static Path joinPath(final Object o, final String[] array) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(4, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			return (Path)methodHandle.invokeExact(o, array);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType pathType() {
		return MethodType.methodType(Path.class, new Class[] { Object.class, String[].class });
	}

	private static Path resolvePath(final Object o, final String[] array) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(5, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			return (Path)methodHandle.invokeExact(o, array);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static String parentName(final Object o) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(6, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			return (String)methodHandle.invokeExact(o);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static File toFile(final Object o) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(7, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			// The result must be a File so that toFile matches fileType exactly.
			return (File)methodHandle.invokeExact(o);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType fileType() {
		return MethodType.methodType(File.class, new Class[] { Object.class });
	}

	/**
	 * The target type must be three Objects returning void, matching voidType; record and
	 * recordAgain each bind their own site, in slots 8 and 9.
	 */
	private static void record(final Object o, final Object o2, final Object o3) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(8, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			methodHandle.invokeExact(o, o2, o3);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType voidType() {
		return MethodType.methodType(Void.TYPE, new Class[] { Object.class, Object.class, Object.class });
	}

	private static void recordAgain(final Object o, final Object o2, final Object o3) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), (LinkageError)null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(9, (Object)null, err);
			}
		}
		try {
			final CallSite callSite = (CallSite)linked.get();
			final MethodHandle target = callSite.getTarget();
			final MethodHandle methodHandle = target;
			methodHandle.invokeExact(o, o2, o3);
		}
		catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static final class Linkage
	{
		/**
		 * There are ten slots, indices 0 to 9, one per helper above; each holds either a linked
		 * value or the error from linking it.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;
		
		Linkage(final Object value, final LinkageError error) {
			super();
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet from null means the first stored result wins. The method then returns
		 * whatever the slot holds, which after a race may be another thread's result, so all
		 * callers agree on one link.
		 */
		static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
			Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
			return Linkage.cells.get(n);
		}
		
		/**
		 * Throws the cached error instead of returning a value, so a failed link is never retried.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * The array is lookup, name, type and data, so array[2] is the MethodType the site's
		 * target must equal. A result that is not a CallSite, or has another type, is rejected.
		 */
		static Object site(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Accepts only a handle taking a Lookup first and at least two parameters. It passes the
		 * result through identity of the class in array[2], which checks that the value is of that
		 * type.
		 */
		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
				}
				throw new BootstrapMethodError();
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		static LinkageError failure(final ReflectiveOperationException ex) {
			// A LinkageError that is already the cause is returned as it is, rather than being
			// wrapped again.
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			// IncompatibleClassChangeError is the default; the checks below replace it with the
			// error matching the exception's type.
			LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(ex.getMessage());
			}
			// The cause is kept as the original exception, or its own cause if it has one, so the
			// trace still points at the lookup failure.
			linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return linkageError;
		}
		
		/**
		 * The generic T lets a checked Throwable be thrown without being declared; the
		 * RuntimeException return type is never actually returned.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T)t;
		}
		
		static {
			cells = new AtomicReferenceArray<Linkage>(10);
		}
	}
}
