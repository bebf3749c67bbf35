package ru.branora.a.c;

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
	/**
	 * Runs the start-up sequence. It fetches a context object, opens a settings target from it,
	 * builds a directory path from a looked-up value, stores a joined path and one more value into
	 * the settings, then hands the context on. Each helper call here goes through a lazily linked
	 * call site, so the first call of each helper also pays the linking cost.
	 */
	public static void a(final String... args) {
		final b_2 service = currentContext();
		final c_2 settings = openTarget(service);
		final String pwd = textOf(b$a.R(""));
		// The starting directory is turned into a File and canonicalized before a further element
		// is resolved against it.
		final java.io.File current = toFile(new java.io.File(pwd));
		final String base = resolve(canonicalOf(current), new String[] { b$a.R("") }).toString();
		// fall back to the starting directory when the resolved location does not exist
		final String path = (exists(pathOf(base, new String[0]).toFile()) ? base : pwd);
		// Two more elements are joined under whichever directory was chosen above.
		final String loader = joinPaths(path, new String[] { b$a.R(""), b$a.R("") }).toString();
		setEntry(settings, b$a.R(""), loader);
		setValue(settings, b$a.R(""), b$a.R(""));
		// b_2 is not String, so this call resolves to another a overload that takes the context,
		// rather than recursing into this varargs method.
		a(service);
	}

	// Bootstrap method: decodes the target class, member name and descriptor from the call-site data,
	// keyed by the call-site name, and links a constant call site to that member.
	private static Object Re(final Object lookup, final Object name, final Object type, final Object data) {
		char[] buffer = null;
		int i = 0;
		int j = 0;
		Object k = null;
		// state is set to 2 before any work, so the outer loop runs once. A failure anywhere below
		// leaves the loop and ends in BootstrapMethodError.
		int state = 0;
		Exception error = null;
		while (state == 0)
			try {
				state = 2;
				int mixA = 0;
				int mixB = 0;
				int mixC = 0;
				int mixD = 0;
				final int[] key = new int[4];
				int keyState = 0;
				Exception keyError = null;
				char[] keyChars;
				// Accepts the name as either a char array or a String. The first pass tries a
				// char[] cast and bumps keyState, so a ClassCastException makes the next pass take
				// the String branch.
				while (true) {
					if (keyState != 0) {
						keyChars = ((String) name).toCharArray();
						break;
					}
					try {
						keyState += 2;
						keyChars = (char[]) name;
					} catch (Exception caught) {
						keyError = caught;
						continue;
					}
					break;
				}
				// The first eight key chars are packed in pairs, with the higher-index char in the
				// upper half. For chars 65 and 66 at positions 0 and 1, key[0] is 66 << 16 | 65 =
				// 4325441. Fewer than eight chars throws, and the bootstrap fails.
				key[0] = (keyChars[1] << 16) | keyChars[0];
				key[1] = (keyChars[3] << 16) | keyChars[2];
				key[2] = (keyChars[5] << 16) | keyChars[4];
				key[3] = (keyChars[7] << 16) | keyChars[6];
				int dataState = 0;
				Exception dataError = null;
				char[] chars;
				// Same char[]-or-String handling as for the key. A char[] argument is decoded in
				// place, so the caller's array is changed.
				while (true) {
					if (dataState != 0) {
						chars = ((String) data).toCharArray();
						break;
					}
					try {
						dataState += 2;
						chars = (char[]) data;
					} catch (Exception caught) {
						dataError = caught;
						continue;
					}
					break;
				}
				final int length = chars.length;
				for (int idx = 0; idx < length; idx++) {
					// At every eighth position the four mixers run 48 more rounds. Their values
					// carry over between blocks, so the keystream depends on all earlier blocks
					// and the chars must be decoded in order from the start.
					if ((idx % 8) == 0) {
						for (int round = 0; round <= 47; round++) {
							mixA += mixB + ((mixB << 6) ^ (mixB >> 8)) + (key[round % 4] + round);
							mixB += mixA + ((mixA << 6) ^ (mixA >> 8)) + (key[round % 4] + round);
							mixD += mixC + ((mixC << 6) ^ (mixC >> 8)) + (key[round % 4] + round);
							mixC += mixD + ((mixD << 6) ^ (mixD >> 8)) + (key[round % 4] + round);
						}
					}
					// Each position XORs in one mixer or its upper half. The compound assignment
					// keeps only the low 16 bits of the int.
					switch (idx % 8) {
						case 0:
							chars[idx] ^= mixB >> 16;
							break;
						case 1:
							chars[idx] ^= mixA;
							break;
						case 2:
							chars[idx] ^= mixC >> 16;
							break;
						case 3:
							chars[idx] ^= mixD;
							break;
						case 4:
							chars[idx] ^= mixB >> 16;
							break;
						case 5:
							chars[idx] ^= mixA;
							break;
						case 6:
							chars[idx] ^= mixC >> 16;
							break;
						case 7:
							chars[idx] ^= mixD;
							break;
					}
				}
				// Decoded layout: chars[0] selects the lookup kind and chars[1] is the class-name
				// length n. The class name fills n chars from index 2, chars[n + 2] is the
				// member-name length m, the member name starts at n + 3, and the method descriptor
				// runs from n + m + 3 to the end. With n = 3 and m = 4, the length sits at 5, the
				// name at 6..9, and the descriptor starts at 10.
				final Class klass = Class.forName(new String(chars, 2, chars[1]));
				final MethodHandle handle;
				// 184 is the JVM invokestatic opcode value and selects findStatic. Any other value
				// is linked as a virtual method.
				switch (chars[0]) {
					case 184:
						handle = ((java.lang.invoke.MethodHandles.Lookup) lookup).findStatic(klass, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), b.class.getClassLoader()));
						break;
					default:
						handle = ((java.lang.invoke.MethodHandles.Lookup) lookup).findVirtual(klass, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), b.class.getClassLoader()));
						break;
				}
				// asType adapts the found handle to the type the call site asked for, which
				// Link.callSite then checks for an exact match.
				return new ConstantCallSite(handle.asType((MethodType) type));
			} catch (Exception failure) {
				error = failure;
			}
		throw new BootstrapMethodError();
	}

	/**
	 * Links slot 0 on first use and invokes it. The cast and argument types must match
	 * openTargetType exactly, because invokeExact fails with WrongMethodTypeException on any
	 * difference.
	 */
	private static c_2 openTarget(final Object a0) {
		Link link = Link.cells.get(0);
		if (link == null)
			try {
				link = Link.store(0, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", openTargetType(), ""), null);
			} catch (LinkageError linkError) {
				// A linking failure is cached in the slot too, so later calls rethrow the same
				// error instead of retrying.
				link = Link.store(0, null, linkError);
			}
		try {
			return (c_2) ((CallSite) link.get()).getTarget().invokeExact(a0);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	/**
	 * Slot 1 caches the handle of a static method of b with the four-Object shape from
	 * bootstrapType. Every call-site helper passes this handle to Link.callSite.
	 */
	private static MethodHandle bootstrapHandle() {
		Link link = Link.cells.get(1);
		if (link == null)
			try {
				link = Link.store(1, MethodHandles.lookup().findStatic(b.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException reflectError) {
				// Reflective failures are converted to the matching LinkageError so they can be
				// cached like the others.
				link = Link.store(1, null, Link.toError(reflectError));
			} catch (LinkageError linkError) {
				link = Link.store(1, null, linkError);
			}
		return (MethodHandle) link.get();
	}

	private static MethodType bootstrapType() {
		final Class[] params = new Class[] { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, params);
	}

	private static MethodType openTargetType() {
		final Class[] params = new Class[] { Object.class };
		return MethodType.methodType(c_2.class, params);
	}

	/**
	 * Same lazy pattern as openTarget on slot 2, with no arguments and a b_2 result.
	 */
	private static b_2 currentContext() {
		Link link = Link.cells.get(2);
		if (link == null)
			try {
				link = Link.store(2, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", currentContextType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(2, null, linkError);
			}
		try {
			return (b_2) ((CallSite) link.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	private static MethodType currentContextType() {
		final Class[] params = new Class[0];
		return MethodType.methodType(b_2.class, params);
	}

	/**
	 * Slot 3 shares textType with canonicalOf, so both take one Object and return a String.
	 */
	private static String textOf(final Object a0) {
		Link link = Link.cells.get(3);
		if (link == null)
			try {
				link = Link.store(3, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(3, null, linkError);
			}
		try {
			return (String) ((CallSite) link.get()).getTarget().invokeExact(a0);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	private static MethodType textType() {
		final Class[] params = new Class[] { Object.class };
		return MethodType.methodType(String.class, params);
	}

	/**
	 * Slot 4. The boolean cast gives the primitive return that invokeExact must see to match
	 * existsType.
	 */
	private static boolean exists(final Object a0) {
		Link link = Link.cells.get(4);
		if (link == null)
			try {
				link = Link.store(4, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", existsType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(4, null, linkError);
			}
		try {
			return (boolean) ((CallSite) link.get()).getTarget().invokeExact(a0);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	private static MethodType existsType() {
		final Class[] params = new Class[] { Object.class };
		return MethodType.methodType(boolean.class, params);
	}

	/**
	 * Slots 5, 6 and 9 all use pathType, so pathOf, resolve and joinPaths share the (Object,
	 * String[]) to Path shape but keep separate linked targets.
	 */
	private static Path pathOf(final Object a0, final String[] a1) {
		Link link = Link.cells.get(5);
		if (link == null)
			try {
				link = Link.store(5, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(5, null, linkError);
			}
		try {
			return (Path) ((CallSite) link.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	private static MethodType pathType() {
		final Class[] params = new Class[] { Object.class, String[].class };
		return MethodType.methodType(Path.class, params);
	}

	private static Path resolve(final Object a0, final String[] a1) {
		Link link = Link.cells.get(6);
		if (link == null)
			try {
				link = Link.store(6, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(6, null, linkError);
			}
		try {
			return (Path) ((CallSite) link.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	private static String canonicalOf(final Object a0) {
		Link link = Link.cells.get(7);
		if (link == null)
			try {
				link = Link.store(7, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", textType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(7, null, linkError);
			}
		try {
			return (String) ((CallSite) link.get()).getTarget().invokeExact(a0);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	/**
	 * Slot 8 links a one-Object call returning File, typed by toFileType.
	 */
	private static java.io.File toFile(final Object a0) {
		Link link = Link.cells.get(8);
		if (link == null)
			try {
				link = Link.store(8, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", toFileType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(8, null, linkError);
			}
		try {
			return (java.io.File) ((CallSite) link.get()).getTarget().invokeExact(a0);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	private static MethodType toFileType() {
		final Class[] params = new Class[] { Object.class };
		return MethodType.methodType(java.io.File.class, params);
	}

	private static Path joinPaths(final Object a0, final String[] a1) {
		Link link = Link.cells.get(9);
		if (link == null)
			try {
				link = Link.store(9, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(9, null, linkError);
			}
		try {
			return (Path) ((CallSite) link.get()).getTarget().invokeExact(a0, a1);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	/**
	 * Slots 10 and 11 share voidType. The invokeExact call stands as a statement, which gives it
	 * the void return the type requires.
	 */
	private static void setEntry(final Object a0, final Object a1, final Object a2) {
		Link link = Link.cells.get(10);
		if (link == null)
			try {
				link = Link.store(10, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(10, null, linkError);
			}
		try {
			((CallSite) link.get()).getTarget().invokeExact(a0, a1, a2);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	private static MethodType voidType() {
		final Class[] params = new Class[] { Object.class, Object.class, Object.class };
		return MethodType.methodType(Void.TYPE, params);
	}

	private static void setValue(final Object a0, final Object a1, final Object a2) {
		Link link = Link.cells.get(11);
		if (link == null)
			try {
				link = Link.store(11, Link.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
			} catch (LinkageError linkError) {
				link = Link.store(11, null, linkError);
			}
		try {
			((CallSite) link.get()).getTarget().invokeExact(a0, a1, a2);
		} catch (Throwable t) {
			throw Link.rethrow(t);
		}
	}

	/**
	 * Per-slot cache of linked call sites or their failures, shared by all the helpers above.
	 * cells has 12 entries, one per slot index 0 to 11, so a new helper needs a new index and a
	 * larger array.
	 */
	private static final class Link {
		static final AtomicReferenceArray<Link> cells = new AtomicReferenceArray(12);
		final Object value;
		final LinkageError error;

		Link(final Object v, final LinkageError e) {
			this.value = v;
			this.error = e;
		}

		/**
		 * compareAndSet only fills an empty slot, and the slot is then read back. When threads
		 * race to link the same slot, all of them use whichever Link was stored first.
		 */
		static Link store(final int index, final Object v, final LinkageError e) {
			Link.cells.compareAndSet(index, null, new Link(v, e));
			return (Link) Link.cells.get(index);
		}

		/**
		 * Rethrows a cached failure on every call, so a slot that failed to link stays failed.
		 */
		Object get() {
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		/**
		 * args holds lookup, name, type and data in bootstrap order, and args[2] is the requested
		 * MethodType. The result must be a CallSite whose target has exactly that type. Errors
		 * pass through; other throwables are wrapped in BootstrapMethodError.
		 */
		static Object callSite(final MethodHandle bootstrap, final Object... args) {
			try {
				final Object r = bootstrap.invokeWithArguments(args);
				if (!(r instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) r).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				} else {
					return r;
				}
			} catch (Error err) {
				throw err;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(final MethodHandle bootstrap, final Object... args) {
			try {
				// Requires a bootstrap taking at least two parameters with Lookup first. Its
				// result is passed through an identity handle of the type in args[2], which checks
				// and converts the result to that type.
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					final Class valueType = (Class) args[2];
					return MethodHandles.identity(valueType).invoke(bootstrap.invokeWithArguments(args));
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error err) {
				throw err;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError toError(final ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			} else {
				// Defaults to IncompatibleClassChangeError. The later instanceof checks overwrite
				// it with a more specific error when they match.
				LinkageError err = new IncompatibleClassChangeError(e.getMessage());
				if (e instanceof IllegalAccessException) {
					err = new IllegalAccessError(e.getMessage());
				}

				if (e instanceof NoSuchMethodException) {
					err = new NoSuchMethodError(e.getMessage());
				}

				if (e instanceof NoSuchFieldException) {
					err = new NoSuchFieldError(e.getMessage());
				}

				// Keeps the original cause, or the reflective exception itself when there is none.
				err.initCause(e.getCause() != null ? e.getCause() : e);
				return err;
			}
		}

		/**
		 * The cast to T is erased, so any Throwable, checked or not, is thrown as is without a
		 * throws clause. The RuntimeException return type lets callers write throw
		 * Link.rethrow(t), so the compiler sees the path end there.
		 */
		static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
			throw (T) t;
		}
	}
}
