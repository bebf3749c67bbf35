/*
 * Runs a setup sequence. The static method a picks an install directory from the arguments, or
 * from a path under a working directory when the arguments give none. From that directory it
 * builds an options line and a class path, and it copies a bundled resource into a target
 * directory. It then passes these values, plus each two-part argument, as entries to a settings
 * object obtained from a b_2 instance, and ends with two calls on that instance. Every library
 * call goes through a private callN wrapper that links a call site on first use through a static
 * bootstrap handle of OZ's shape. The wrappers share one table of lazily filled SyntheticLinkage
 * cells, so each site links once and later calls reuse the stored CallSite or rethrow its stored
 * LinkageError.
 */
package ru.branora.a.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.branora.a.b_2;
import ru.branora.a.c_2;
import ru.branora.a.f;

import sxc.ngt.o;

/**
 * Extends f, yet every member shown here is static, so nothing below reads instance state
 * inherited from f.
 */
public class a extends f {
	/**
	 * Used only for the warning written when the agent path check fails.
	 */
	private static final Logger logger = LoggerFactory.getLogger(a.class);

	public static void a(String... args) {
		// The code handles a null result from call0 in the fallback below, so call0 may return
		// null when the arguments carry no directory.
		String installDir = call0(args);
		String userDir = call1(c$d.c(""));
		// A File is built from userDir, passed through call3 and then call2, and the resulting
		// String anchors both the fallback install path and the agent path.
		String workDir = call2(call3(new File(userDir)));
		// Fallback: with no directory from the arguments, installDir becomes the String form of a
		// Path made from workDir and one extra part.
		if (installDir == null) {
			installDir = call4(workDir, new String[] { c$d.c("") })
					.toString();
		}

		Path jarPath;
		// jarPath keeps the Path for the options line below, while jarName holds the String that
		// call5 derives from it for the settings.
		String jarName = call5(jarPath = call6(installDir, new String[] { c$d.c("") }));
		StringBuilder options;
		// call7 to call15 each take the builder and one value and return a StringBuilder; call7's
		// return value is dropped and each later chain starts from options again.
		call7(options = new StringBuilder(),
				c$d.c(""));
		// Nested calls run innermost first, so call10 runs before call9 and call8: the values go
		// in as text, jarPath, text.
		call8(call9(call10(options, c$d.c("")),
				jarPath), c$d.c(""));
		// Same nesting: call13 adds a text value, call12 adds installDir, and call11 adds a
		// closing text value.
		call11(call12(call13(options, c$d.c("")),
				installDir), c$d.c(""));
		// The last step adds a text value and then installDir once more, so installDir appears
		// twice in the options.
		call14(call15(options, c$d.c("")), installDir);
		// optionsLine is read after the four builder steps; any step added after this line would
		// not reach the settings.
		String optionsLine = call16(options);

		StringBuilder classPathBuilder;
		// classPath is built in its own builder: the String of a Path under installDir with two
		// extra parts, then a trailing text value, applied in that order by the nesting.
		call17(call18(classPathBuilder = new StringBuilder(),
				call19(installDir,
						new String[] { c$d.c(""),
								c$d.c("") })
						.toString()), c$d.c(""));
		String classPath = call20(classPathBuilder);
		// libDir is reused below as the base for two more paths, both passed to the settings as
		// Strings.
		String libDir = call21(installDir, new String[] { c$d.c("") }).toString();
		String targetDir = call22(installDir, new String[] { c$d.c("") }).toString();
		String agentMainPath;
		// The agent path is built under workDir from four parts and turned back into a Path with
		// no further parts and then a File, and call23 judges that File.
		if (!call23(call24(agentMainPath = call25(workDir,
				new String[] { c$d.c(""), c$d.c(""),
						c$d.c(""), c$d.c("") })
				.toString(), new String[0]).toFile())) {
			// On a false result the warning logs the rejected path, and a fixed text value
			// replaces it, so the settings get the replacement rather than the rejected path.
			logger.warn(c$d.c(""),
					agentMainPath);
			agentMainPath = c$d.c("");
		}

		// The stream is opened before the try so try-with-resources can close it as an effectively
		// final variable; if openResource throws, there is nothing to close.
		InputStream resource = openResource(a.class, c$d.c(""));
		Path resourceCopy;
		try (resource) {
			// resourceCopy is a Path under targetDir; the boolean from call26 is not checked, so
			// the copy on the next line runs whatever call26 returns.
			call26(resourceCopy = call27(targetDir, new String[] { c$d.c("") }));
			// call28 receives the open stream, the target Path and an empty option array, and its
			// long result is dropped.
			call28(resource, resourceCopy, new CopyOption[0]);
		} catch (IOException closeFailure) {
			// An IOException from the body or from closing the stream leaves unwrapped through
			// rethrow, so callers see the original checked exception although a declares none.
			throw rethrow(closeFailure);
		}

		b_2 service;
		c_2 settings;
		// service has to exist first, because settings is obtained from it by call30 and the same
		// service gets the two closing calls; this first entry carries the String form of
		// resourceCopy, so the copy above finishes before any entry is set.
		call29(settings = call30(service = call31()),
				c$d.c(""),
				resourceCopy.toString());
		call32(settings, c$d.c(""),
				c$d.c(""));
		call33(settings, c$d.c(""),
				c$d.c(""));
		// agentMainPath is here either the path that passed call23 or the replacement from the
		// warning branch.
		call34(settings, c$d.c(""), agentMainPath);
		// jarName, classPath and optionsLine are each passed as Strings under a text key, one
		// wrapper per entry.
		call35(settings, c$d.c(""), jarName);
		call36(settings, c$d.c(""), classPath);
		call37(settings, c$d.c(""), optionsLine);
		call38(settings, c$d.c(""), c$d.c(""));
		call39(settings, c$d.c(""),
				c$d.c(""));
		call40(settings, c$d.c(""),
				c$d.c(""));
		call41(settings, c$d.c(""),
				c$d.c(""));
		call42(settings, c$d.c(""),
				c$d.c(""));
		call43(settings, c$d.c(""),
				c$d.c(""));
		call44(settings, c$d.c(""), c$d.c(""));
		call45(settings, c$d.c(""), c$d.c(""));
		// libDir goes in as computed above, before the two entries that build on it.
		call46(settings, c$d.c(""), libDir);
		call47(settings, c$d.c(""),
				c$d.c(""));
		// Two entries take Paths under libDir, each with one extra part and each turned into a
		// String at the call.
		call48(settings, c$d.c(""),
				call49(libDir,
						new String[] { c$d.c("") })
						.toString());
		call50(settings, c$d.c(""),
				call51(libDir,
						new String[] { c$d.c("") })
						.toString());
		call52(settings, c$d.c(""),
				c$d.c(""));
		// targetDir is the same String that received the resource copy.
		call53(settings, c$d.c(""), targetDir);
		// call54 takes its two values from the constants a and b of c_2 instead of from c$d.c.
		call54(settings, c_2.a, c_2.b);

		// Arguments are processed after every fixed entry, so each of their calls on settings
		// comes later than the fixed calls.
		for (String arg : args) {
			String[] pair;
			String key;
			// call56 maps each argument and a text value to an Object that is cast to String[]; a
			// result of any other type throws ClassCastException. Results with fewer than two
			// elements are skipped and elements past the second are ignored: a result of {k, v, w}
			// reaches call57 as k and v, and only when call55 returns false for k.
			if ((pair = (String[]) call56(arg, c$d.c(""))).length > 1
					&& !call55(key = pair[0],
					c$d.c(""))) {
				call57(settings, key, pair[1]);
			}
		}

		// The two closing calls go to service, not settings, and only after every argument is
		// handled; call58 runs before call59.
		call58(service);
		call59(service);
	}

	/**
	 * Gets a stream from call60 for the owner class and name and hands it to a new o; any
	 * Throwable, checked or not, leaves unchanged through rethrow.
	 */
	static InputStream openResource(Class owner, String name) {
		try {
			return new o(call60(owner, name));
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	// Bootstrap for the call sites below: decodes the owner class, method name
	// and descriptor from the site data, using a key taken from the site name.
	private static Object OZ(Object lookup, Object name, Object type, Object data) {
		// handle is set only on the success path; every Exception below ends as a
		// BootstrapMethodError with no cause, while Errors pass through untouched.
		MethodHandle handle;
		try {
			char[] keyChars;
			try {
				// The site name may arrive as char[] or String; a failed cast throws
				// ClassCastException, which is caught, and then the String form is used.
				keyChars = (char[]) name;
			} catch (Exception e) {
				keyChars = ((String) name).toCharArray();
			}

			// The first eight name characters are packed into four ints, odd index in the high
			// half: key[0] = name[1] << 16 | name[0]. A name shorter than eight characters throws,
			// and that ends in BootstrapMethodError.
			int[] key = new int[4];
			key[0] = keyChars[1] << 16 | keyChars[0];
			key[1] = keyChars[3] << 16 | keyChars[2];
			key[2] = keyChars[5] << 16 | keyChars[4];
			key[3] = keyChars[7] << 16 | keyChars[6];

			char[] decoded;
			try {
				// Decoding happens in place: when data arrives as char[], the caller's array
				// itself is changed.
				decoded = (char[]) data;
			} catch (Exception e) {
				decoded = ((String) data).toCharArray();
			}

			// The four words start at zero for each site and carry over from block to block, so
			// each eight-char block is combined with state stirred further than the block before
			// it.
			int h0 = 0;
			int h1 = 0;
			int h2 = 0;
			int h3 = 0;
			int length = decoded.length;
			for (int i = 0; i < length; i++) {
				// Every eighth character, before it is decoded, 48 rounds mix the words with the
				// key; the int arithmetic wraps silently on overflow.
				if (i % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						// Each round adds a shifted and XORed form of one word, plus key[round %
						// 4] + round, to its partner; h0 and h1 form one pair and h2 and h3 the
						// other.
						h1 += h0 + (h0 << 6 ^ h0 >> 8) + (key[round % 4] + round);
						h0 += h1 + (h1 << 6 ^ h1 >> 8) + (key[round % 4] + round);
						h3 += h2 + (h2 << 6 ^ h2 >> 8) + (key[round % 4] + round);
						h2 += h3 + (h3 << 6 ^ h3 >> 8) + (key[round % 4] + round);
					}
				}

				// The words do not change inside a block, so positions i and i + 4 are XORed with
				// the same value: even positions with the high 16 bits of h0 or h2, odd ones with
				// the low 16 bits of h1 or h3 left by the char cast.
				switch (i % 8) {
					case 0:
						decoded[i] = (char) (h0 >> 16 ^ decoded[i]);
						break;
					case 1:
						decoded[i] = (char) (h1 ^ decoded[i]);
						break;
					case 2:
						decoded[i] = (char) (h2 >> 16 ^ decoded[i]);
						break;
					case 3:
						decoded[i] = (char) (h3 ^ decoded[i]);
						break;
					case 4:
						decoded[i] = (char) (h0 >> 16 ^ decoded[i]);
						break;
					case 5:
						decoded[i] = (char) (h1 ^ decoded[i]);
						break;
					case 6:
						decoded[i] = (char) (h2 >> 16 ^ decoded[i]);
						break;
					case 7:
						decoded[i] = (char) (h3 ^ decoded[i]);
						break;
					default:
						break;
				}
			}

			// Decoded layout: [0] is the kind and [1] the owner name length n, followed by n name
			// characters; [n + 2] is the method name length m, followed by the name and then the
			// descriptor up to the end. Example: with n = 16 the class name fills 2 to 17, m sits
			// at 18, the name fills 19 to 18 + m, and the descriptor starts at 19 + m.
			Class owner = Class.forName(new String(decoded, 2, decoded[1]));
			MethodHandle resolved;
			// Kind 184 resolves a static method; any other value resolves a virtual one, whose
			// handle takes the receiver as its first parameter.
			switch (decoded[0]) {
				case 184:
					// The descriptor string is parsed with this class's loader, so every type it
					// names must be visible to that loader.
					resolved = ((MethodHandles.Lookup) lookup).findStatic(owner,
							new String(decoded, decoded[1] + 3,
									decoded[decoded[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(
									decoded, decoded[1] + decoded[decoded[1] + 2] + 3,
									decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)),
									a.class.getClassLoader()));
					break;
				default:
					resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner,
							new String(decoded, decoded[1] + 3,
									decoded[decoded[1] + 2]),
							MethodType.fromMethodDescriptorString(new String(
									decoded, decoded[1] + decoded[decoded[1] + 2] + 3,
									decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)),
									a.class.getClassLoader()));
					break;
			}
			// asType adapts the exact handle to the site type, which uses Object for reference
			// parameters; a wrong reference then fails with ClassCastException when the site is
			// called, not here.
			handle = resolved.asType((MethodType) type);
		} catch (Exception e) {
			throw new BootstrapMethodError();
		}

		// A ConstantCallSite fixes its target, so a site never relinks once it is built.
		return new ConstantCallSite(handle);
	}

	/**
	 * T is inferred as RuntimeException at each use, so the unchecked cast lets any Throwable
	 * propagate unchanged; the return type exists only so callers can write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(
			Throwable exception) throws T {
		throw (T) exception;
	}

	/**
	 * Every callN follows the same pattern. It reads its cell; on first use it links a site
	 * through makeCallSite with the bootstrap handle, a name, its MethodType and data, and stores
	 * the CallSite or the LinkageError. It then calls invokeExact. Cell 0 takes the argument array
	 * and yields installDir or null.
	 */
	private static String call0(String[] args) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(0,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type1(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(0, null, error);
			}
		}

		try {
			// invokeExact needs the static types to match type1 exactly, String[] in and String
			// out; changing the parameter type or dropping the cast throws
			// WrongMethodTypeException.
			return (String) ((CallSite) linkage.get())
					.getTarget().invokeExact(args);
		} catch (Throwable thrown) {
			// Throwables from the target, checked ones included, leave unchanged.
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 1 holds the bootstrap handle shared by every site: a static method of this class taking
	 * four Objects and returning Object, looked up once. Reflection failures are turned into a
	 * LinkageError and stored, so every later site fails with that same error.
	 */
	private static MethodHandle bootstrap() {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(1,
						MethodHandles.lookup()
								.findStatic(a.class, "",
										type0()),
						null);
			} catch (ReflectiveOperationException exception) {
				linkage = SyntheticLinkage.store(1, null,
						SyntheticLinkage.toLinkageError(exception));
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(1, null, error);
			}
		}

		// get throws the stored error instead of returning, so no site is ever built with a
		// missing bootstrap.
		return (MethodHandle) linkage.get();
	}

	private static MethodType type0() {
		// The bootstrap shape: lookup, name, site type and data, all passed as Object, matching
		// the four arguments makeCallSite forwards.
		Class[] parameters = new Class[] { Object.class, Object.class,
				Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType type1() {
		// Matches call0: the argument array in, a String out.
		Class[] parameters = new Class[] { String[].class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 2 takes one Object and returns a String per type2; its only use turns the c$d.c result
	 * into userDir.
	 */
	private static String call1(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(2,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type2(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(2, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type2() {
		// Shared by call1, call2, call5, call16 and call20, all of which take one Object and
		// return a String.
		Class[] parameters = new Class[] { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 3 turns the File produced by call3 into the workDir String.
	 */
	private static String call2(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(3,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type2(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(3, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 4 receives a File built from userDir and returns the File that call2 consumes.
	 */
	private static File call3(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(4,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type3(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(4, null, error);
			}
		}

		try {
			return (File) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type3() {
		Class[] parameters = new Class[] { Object.class };
		return MethodType.methodType(File.class, parameters);
	}

	/**
	 * Cell 5 builds the fallback Path from workDir and one part, used only when call0 returned
	 * null.
	 */
	private static Path call4(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(5,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(5, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type4() {
		// Shared by all ten Path-producing wrappers: an Object first part and a String[] of
		// further parts, with a Path out.
		Class[] parameters = new Class[] { Object.class, String[].class };
		return MethodType.methodType(Path.class, parameters);
	}

	/**
	 * Cell 6 derives jarName from jarPath.
	 */
	private static String call5(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(6,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type2(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(6, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 7 builds jarPath under installDir, so it needs installDir already resolved, fallback
	 * included.
	 */
	private static Path call6(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(7,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(7, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 8 is the first step on the fresh options builder; the builder it returns is not used.
	 */
	private static StringBuilder call7(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(8,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(8, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type5() {
		// Builder-step shape shared by call7 to call15, call17 and call18: two Objects in, a
		// StringBuilder out.
		Class[] parameters = new Class[] { Object.class, Object.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Cell 9 is the outermost call of the jarPath chain, so it runs last and adds the closing text
	 * value.
	 */
	private static StringBuilder call8(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(9,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(9, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 10 receives jarPath, between call10 and call8.
	 */
	private static StringBuilder call9(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(10);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(10,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(10, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 11 is the innermost call of the jarPath chain and runs first on options.
	 */
	private static StringBuilder call10(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(11);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(11,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(11, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 12 is the outermost call of the first installDir chain.
	 */
	private static StringBuilder call11(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(12);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(12,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(12, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 13 receives installDir after call13 has run.
	 */
	private static StringBuilder call12(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(13);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(13,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(13, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 14 runs first in the first installDir chain, on options itself.
	 */
	private static StringBuilder call13(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(14);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(14,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(14, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 15 adds installDir to the builder returned by call15.
	 */
	private static StringBuilder call14(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(15);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(15,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(15, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 16 is the innermost call of the last options chain.
	 */
	private static StringBuilder call15(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(16);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(16,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(16, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 17 reads optionsLine once every builder step has run.
	 */
	private static String call16(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(17);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(17,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type2(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(17, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 18 adds the trailing text value to the builder returned by call18.
	 */
	private static StringBuilder call17(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(18);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(18,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type5(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(18, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 19 starts classPathBuilder with the String of the Path from call19.
	 */
	private static StringBuilder call18(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(19,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "", type5(),
								""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(19, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 20 builds a Path from installDir and two extra parts, ahead of call18.
	 */
	private static Path call19(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(20,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(20, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 21 reads classPath from its builder.
	 */
	private static String call20(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(21,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type2(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(21, null, error);
			}
		}

		try {
			return (String) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 22 builds the Path whose String form becomes libDir.
	 */
	private static Path call21(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(22,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(22, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 23 builds the Path whose String form becomes targetDir.
	 */
	private static Path call22(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(23);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(23,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(23, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 24 returns a boolean for the agent File; false leads to the warning and the replacement
	 * value.
	 */
	private static boolean call23(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(24);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(24,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type6(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(24, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linkage.get()).getTarget()
					.invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type6() {
		Class[] parameters = new Class[] { Object.class };
		// Shared by call23 and call26: one Object in, a primitive boolean out.
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Cell 25: given an empty String[], the Path comes from the agent path String alone.
	 */
	private static Path call24(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(25);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(25,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(25, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 26 builds the agent Path from workDir and four parts.
	 */
	private static Path call25(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(26);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(26,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(26, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 27 takes resourceCopy; a ignores the boolean it returns.
	 */
	private static boolean call26(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(27);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(27,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type6(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(27, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linkage.get()).getTarget()
					.invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 28 builds resourceCopy under targetDir.
	 */
	private static Path call27(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(28);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(28,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(28, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 29 takes the source stream, the target Path and the option array; the explicit long
	 * cast keeps the call's static type equal to type7.
	 */
	private static long call28(Object source, Object target, CopyOption[] options) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(29);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(29,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type7(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(29, null, error);
			}
		}

		try {
			return (long) ((CallSite) linkage.get()).getTarget()
					.invokeExact(source, target, options);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type7() {
		// Stream, target and option array in, a primitive long out.
		Class[] parameters = new Class[] { Object.class, Object.class,
				CopyOption[].class };
		return MethodType.methodType(Long.TYPE, parameters);
	}

	/**
	 * Cell 30 sets the first settings entry, the one that carries the resourceCopy String.
	 */
	private static void call29(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(30);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(30,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(30, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type8() {
		// Void shape for every settings entry: a receiver plus two values; because it returns
		// void, these invokeExact calls need no cast.
		Class[] parameters = new Class[] { Object.class, Object.class,
				Object.class };
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Cell 31 obtains settings from service; every entry below goes to the object it returns.
	 */
	private static c_2 call30(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(31);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(31,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type9(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(31, null, error);
			}
		}

		try {
			return (c_2) ((CallSite) linkage.get())
					.getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type9() {
		Class[] parameters = new Class[] { Object.class };
		return MethodType.methodType(c_2.class, parameters);
	}

	/**
	 * Cell 32 is the only wrapper that takes no arguments; it supplies service.
	 */
	private static b_2 call31() {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(32);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(32,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type10(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(32, null, error);
			}
		}

		try {
			return (b_2) ((CallSite) linkage.get())
					.getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type10() {
		// An empty parameter list, with b_2 out.
		Class[] parameters = new Class[0];
		return MethodType.methodType(b_2.class, parameters);
	}

	/**
	 * Cell 33 sets an entry with two text values.
	 */
	private static void call32(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage.cells.get(33);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(33,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(33, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 34 sets a second entry with two text values.
	 */
	private static void call33(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(34);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(34,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(34, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 35 sets the agentMainPath entry.
	 */
	private static void call34(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(35);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(35,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(35, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 36 sets the jarName entry.
	 */
	private static void call35(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(36);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(36,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(36, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 37 sets the classPath entry.
	 */
	private static void call36(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(37);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(37,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(37, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 38 sets the optionsLine entry.
	 */
	private static void call37(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(38);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(38,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(38, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 39 sets an entry with two text values.
	 */
	private static void call38(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(39);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(39,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(39, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 40 sets one of five text-only entries set one after another.
	 */
	private static void call39(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(40);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(40,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(40, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 41 sets the second entry of that run of five.
	 */
	private static void call40(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(41);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(41,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(41, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 42 sets the third of the five.
	 */
	private static void call41(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(42);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(42,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(42, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 43 sets the fourth of the five.
	 */
	private static void call42(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(43);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(43,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(43, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 44 sets the last of the five.
	 */
	private static void call43(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(44);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(44,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(44, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 45 sets an entry with two text values.
	 */
	private static void call44(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(45);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(45,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(45, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 46 sets the next entry with two text values.
	 */
	private static void call45(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(46);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(46,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(46, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 47 sets the libDir entry.
	 */
	private static void call46(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(47);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(47,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(47, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 48 sets an entry with two text values.
	 */
	private static void call47(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(48);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(48,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(48, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 49 sets the entry for the first path under libDir.
	 */
	private static void call48(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(49);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(49,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(49, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 50 builds that first Path from libDir and one part.
	 */
	private static Path call49(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(50);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(50,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(50, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 51 sets the entry for the second path under libDir.
	 */
	private static void call50(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(51);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(51,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(51, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 52 builds the second Path under libDir.
	 */
	private static Path call51(Object first, String[] more) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(52);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(52,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type4(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(52, null, error);
			}
		}

		try {
			return (Path) ((CallSite) linkage.get())
					.getTarget().invokeExact(first, more);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 53 sets an entry with two text values.
	 */
	private static void call52(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(53);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(53,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(53, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 54 sets the targetDir entry.
	 */
	private static void call53(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(54);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(54,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(54, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 55 sets the entry made from c_2.a and c_2.b.
	 */
	private static void call54(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(55);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(55,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(55, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 56 takes an argument's key and a text value; true skips that argument.
	 */
	private static boolean call55(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(56);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(56,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type11(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(56, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type11() {
		// Two Objects in, a primitive boolean out.
		Class[] parameters = new Class[] { Object.class, Object.class };
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Cell 57 returns the array for one argument; the explicit Object cast is needed for
	 * invokeExact to match type12.
	 */
	private static Object call56(Object receiver, Object argument) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(57);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(57,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type12(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(57, null, error);
			}
		}

		try {
			return (Object) ((CallSite) linkage.get()).getTarget()
					.invokeExact(receiver, argument);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type12() {
		// Object out, so the narrowing to String[] happens in a only after the exact call.
		Class[] parameters = new Class[] { Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 58 stores one argument's key and second element.
	 */
	private static void call57(Object receiver, Object first, Object second) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(58);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(58,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type8(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(58, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver,
					first, second);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 59 is the first closing call on service.
	 */
	private static void call58(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(59);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(59,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type13(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(59, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * One Object in, void out; shared by the two closing calls.
	 */
	private static MethodType type13() {
		Class[] parameters = new Class[] { Object.class };
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Cell 60 is the second closing call, made after call58.
	 */
	private static void call59(Object receiver) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(60);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(60,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type13(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(60, null, error);
			}
		}

		try {
			((CallSite) linkage.get()).getTarget().invokeExact(receiver);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	/**
	 * Cell 61 is the last slot of the table; it yields the stream that openResource hands to o.
	 */
	private static InputStream call60(Object owner, Object name) {
		SyntheticLinkage linkage = SyntheticLinkage
				.cells.get(61);
		if (linkage == null) {
			try {
				linkage = SyntheticLinkage.store(61,
						SyntheticLinkage.makeCallSite(bootstrap(),
								MethodHandles.lookup(), "",
								type14(), ""),
						null);
			} catch (LinkageError error) {
				linkage = SyntheticLinkage.store(61, null, error);
			}
		}

		try {
			return (InputStream) ((CallSite) linkage
					.get()).getTarget()
					.invokeExact(owner, name);
		} catch (Throwable thrown) {
			throw SyntheticLinkage.rethrow(thrown);
		}
	}

	private static MethodType type14() {
		// Owner and name in, an InputStream out.
		Class[] parameters = new Class[] { Object.class, Object.class };
		return MethodType.methodType(InputStream.class, parameters);
	}

	/**
	 * A cell entry that never changes after construction: it holds either a linked value or the
	 * LinkageError raised while linking it.
	 */
	private static final class SyntheticLinkage {
		/**
		 * 62 slots, indexes 0 to 61: index 1 holds the bootstrap handle and every other index
		 * belongs to one wrapper; a new wrapper needs its own unused index, and the size must grow
		 * to include it.
		 */
		static final AtomicReferenceArray<SyntheticLinkage> cells = new AtomicReferenceArray(
				62);
		final Object value;
		final LinkageError error;

		SyntheticLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static SyntheticLinkage store(int cell, Object value,
				LinkageError error) {
			// compareAndSet keeps the first entry stored in a cell; a thread that loses a race
			// gets the winner's entry back, so each cell settles on one value or error, and the
			// loser's linking work is thrown away.
			cells.compareAndSet(cell, null,
					new SyntheticLinkage(value, error));
			return (SyntheticLinkage) cells.get(cell);
		}

		Object get() {
			// A stored error is thrown again on every use, so a site that failed to link fails the
			// same way on each call.
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		static Object makeCallSite(MethodHandle bootstrap, Object... args) {
			try {
				// args are lookup, name, site type and data, in the order the bootstrap takes
				// them, and args[2] is the MethodType the site must have.
				Object made = bootstrap.invokeWithArguments(args);
				if (!(made instanceof CallSite)) {
					// The ClassCastException and WrongMethodTypeException thrown here are caught
					// below and come out wrapped in BootstrapMethodError, which the callN wrappers
					// catch as a LinkageError and store.
					throw new ClassCastException();
				} else if (!((CallSite) made)
						.getTarget().type()
						.equals(args[2])) {
					throw new WrongMethodTypeException();
				} else {
					return made;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object makeConstant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type()
						.parameterCount() >= 2
						&& bootstrap.type()
								.parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class) args[2])
							.invoke(bootstrap.invokeWithArguments(args));
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError toLinkageError(
				ReflectiveOperationException exception) {
			// A LinkageError cause is returned as is; otherwise the subclass follows the exception
			// type, and since the three checks cover distinct types, at most one replaces the
			// default.
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}

			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());

			if (exception instanceof IllegalAccessException) {
				error = new IllegalAccessError(exception.getMessage());
			}

			if (exception instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(exception.getMessage());
			}

			if (exception instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(exception.getMessage());
			}

			// The cause is the exception's own cause if it has one, else the exception itself: a
			// NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
			// exception.
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}

		/**
		 * Same unchecked rethrow as in a, so wrapper failures keep their original type.
		 */
		static <T extends Throwable> RuntimeException rethrow(
				Throwable exception) throws T {
			throw (T) exception;
		}
	}
}
