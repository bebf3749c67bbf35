/*
 * Sets up and launches a service from the install arguments. install works out a work directory
 * and a set of paths, builds a Java argument string, and copies a bundled resource into the
 * configuration folder. It then fills a settings object from those values and from key-value
 * arguments, and calls start and finish on the service. Each helper call goes through a private
 * static wrapper that links a call site on first use, caches the outcome (site or LinkageError) in
 * one slot of Linkage.cells, and afterwards invokes the cached target with invokeExact. hC is a
 * bootstrap of the shape these wrappers expect: it rebuilds a member reference from its data after
 * XORing that data with a keystream derived from a key.
 */
package ru.branora.a.b;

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
 * Besides the public install, openResource is package-visible; every other member is private and
 * static, including the nested Linkage cache.
 */
public class Installer extends f {

    /**
     * Used only when the computed runtime folder is missing; that path is passed as the single
     * argument of the warning's message.
     */
    private static final Logger log = LoggerFactory.getLogger(Installer.class);

    /**
     * Runs every step in order on the calling thread. Only the resource copy catches anything, and
     * it rethrows, so a failure in any step before start stops the install before the service is
     * started. An empty args array skips the key-value loop.
     */
    public static void install (String... args) {

        // A null result means no work directory came from args, and the branch below fills one in.
        // The same args are scanned again at the end for key-value settings.
        String workDir = decodeArgs(args);

        // currentDir is used only to build currentAbsPath, which anchors both the default work
        // directory and the runtime folder check.
        String currentDir = toText(b$d.w(""));
        // toFile's result goes straight into absolutePath, so the File built here is the only
        // input for the absolute path string.
        String currentAbsPath = absolutePath(toFile(new File(currentDir)));

        // A directory is derived from currentAbsPath only when args gave none. The Path is turned
        // into a String, so later helpers receive the same type in both cases.
        if (workDir == null) {
            workDir = resolveDir(currentAbsPath, new String[]{b$d.w("")}).toString();
        }

        Path targetPath;
        // targetPath is kept as a Path for the argument text below, while only its file name goes
        // to setPath.
        String fileName = fileName(targetPath = resolveTarget(workDir, new String[]{b$d.w("")}));

        StringBuilder builder;
        // Calls run innermost first: appendLabel gets the new builder, appendString gets
        // appendLabel's result together with the source path string, and append gets
        // appendString's result. The chains after this one start again from the builder variable
        // itself.
        append(appendString(appendLabel(builder = new StringBuilder(),
                        b$d.w("")),
                        resolveSource(workDir, new String[]{b$d.w(""), b$d.w("")}).toString()),
                        b$d.w(""));
        appendLine(builder, b$d.w(""));
        // Same innermost-first order: appendName, then appendSeparator with targetPath, then
        // appendPath. The next line passes workDir after appendKey and before appendValue, and the
        // line after that passes workDir again after appendFooter.
        appendPath(appendSeparator(appendName(builder, b$d.w("")), targetPath), b$d.w(""));
        appendValue(appendSuffix(appendKey(builder, b$d.w("")), workDir), b$d.w(""));
        appendHeader(appendFooter(builder, b$d.w("")), workDir);
        // javaArgs is produced once here and handed unchanged to setCommand.
        String javaArgs = buildString(builder);

        // Each folder is resolved against workDir and turned into a String. rootPath takes two
        // segments, while libFolder and confFolder take one each.
        String rootPath = resolveRoot(workDir, new String[]{b$d.w(""), b$d.w("")}).toString();
        String libFolder = resolveLib(workDir, new String[]{b$d.w("")}).toString();
        String confFolder = resolveConf(workDir, new String[]{b$d.w("")}).toString();

        String customjre;
        // The runtime path is four segments below currentAbsPath. resolveParent is applied to it
        // with an empty segment array before the existence check, so the File of that resolved
        // path is what must exist, while customjre keeps the four-segment string.
        if (!exists(resolveParent(customjre = resolveChild(currentAbsPath,
                new String[]{b$d.w(""), b$d.w(""), b$d.w(""), b$d.w("")}).toString(), new String[0]).toFile())) {
            // When the check fails, the missing path is logged and customjre is replaced by a
            // value returned by b$d.w. setFlag therefore receives either a path whose check passed
            // or that replacement, never a path whose check failed.
            log.warn(b$d.w(""), customjre);
            customjre = b$d.w("");
        }

        // openResource looks the resource up relative to Installer.class and wraps whatever stream
        // openStream returns.
        InputStream in = openResource(Installer.class , b$d.w(""));
        Path wrapperOut = resolveOutput(confFolder, new String[]{b$d.w("")});

        // try-with-resources on the existing variable closes the stream after the copy, whether
        // the copy returns or throws. createDirectories runs before copy, and both results are
        // discarded.
        try (in) {
            createDirectories(wrapperOut);
            copy(in, wrapperOut, new CopyOption[0]);
        } catch (IOException closeFailure) {
            // rethrow lets the IOException leave install unchanged and undeclared; the throw
            // keyword only tells the compiler that the block ends here.
            throw rethrow(closeFailure);
        }

        // The service is created before its settings. The settings come from openConfig(service),
        // and start and finish run on that service only after every setter below has been called.
        b_2 service = createBuilder();
        c_2 settings = openConfig(service);
        // wrapperOut is the path the resource was just copied to, so this setting relies on the
        // copy block having completed without throwing.
        setEntry(settings, b$d.w(""), wrapperOut.toString());
        setName(settings, b$d.w(""), b$d.w(""));
        setVersion(settings, b$d.w(""), b$d.w(""));

        // These four values are computed above: the runtime folder or its replacement, the target
        // file name, the root folder, and the Java argument text.
        setFlag(settings, b$d.w(""), customjre);
        setPath(settings, b$d.w(""), fileName);
        setClasspath(settings, b$d.w(""), rootPath);
        setCommand(settings, b$d.w(""), javaArgs);

        // From here each value comes from b$d.w, except those taken from libFolder or confFolder.
        setMain(settings, b$d.w(""), b$d.w(""));
        setLog(settings, b$d.w(""), b$d.w(""));
        setPolicy(settings, b$d.w(""), b$d.w(""));
        setAutostart(settings, b$d.w(""), b$d.w(""));

        setTitle(settings, b$d.w(""), b$d.w(""));
        setIcon(settings, b$d.w(""), b$d.w(""));
        setDescription(settings, b$d.w(""), b$d.w(""));
        setVendor(settings, b$d.w(""), b$d.w(""));
        // libFolder is passed as it is here, and again as the base of the next two resolved paths.
        setUrl(settings, b$d.w(""), libFolder);
        setDir(settings, b$d.w(""), b$d.w(""));
        // Each resolved Path is turned into a String before it is stored, matching the String
        // values set elsewhere.
        setArgs(settings, b$d.w(""), resolveArgsPath(libFolder, new String[]{b$d.w("")}).toString());
        setExtra(settings, b$d.w(""), resolveIcon(libFolder, new String[]{b$d.w("")}).toString());
        setWorking(settings, b$d.w(""), b$d.w(""));
        // confFolder is the same folder that received the copied resource.
        setLibs(settings, b$d.w(""), confFolder);

        // each argument is split into a key and a value; one without a value is passed over
        for (String arg : args) {
            // split's result is cast to String[]; a target that returns any other type fails here
            // with ClassCastException.
            String[] optionArgs = (String[]) split(arg, b$d.w(""));

            // Parts after the second are dropped, and keys that matches accepts are skipped. For a
            // three-part argument, only the first two parts reach setProperty.
            if (optionArgs.length > 1 && !matches(optionArgs[0], b$d.w(""))) {
                setProperty(settings, optionArgs[0], optionArgs[1]);
            }
        }

        // start comes before finish, and both follow the argument loop, so every setter call,
        // including those from args, has run before start.
        start(service);
        finish(service);
    }

    /**
     * Any Throwable from openStream, or from wrapping its stream in o, is rethrown unchanged
     * through rethrow, so checked exceptions leave without being declared.
     */
    static InputStream openResource(Class <?> owner, String name) {
        try {
            return new o(openStream(owner, name));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Call-site bootstrap: decodes owner class, member name and descriptor from the encoded data
    private static Object hC(Object lookup, Object key, Object type, Object data) {
        // attempt is set to 2 at the top of the body, so the outer loop body runs once. After a
        // caught exception, continue re-tests attempt == 0, which is false, and control falls
        // through to the BootstrapMethodError at the end.
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                // Four running sums form the keystream state. They start at zero and are not reset
                // between 8-char blocks, so each block's keystream depends on every mixing round
                // before it.
                int sum0 = 0;
                int sum1 = 0;
                int sum2 = 0;
                int sum3 = 0;
                // serial holds the key as four 32-bit words packed from its first eight chars. A
                // key shorter than eight chars throws ArrayIndexOutOfBoundsException, which ends
                // in BootstrapMethodError.
                int[] serial = new int[4];
                int keyState = 0;
                char[] keyChars;
                // Accepts the key as either char[] or String. The first pass sets keyState and
                // tries the char[] cast; a failed cast continues, and the second pass sees
                // keyState non-zero and reads the String's chars instead.
                while (true) {
                    if (keyState != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyState = 2;
                        keyChars = (char[]) key;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                // Each word puts the odd-index char in the high half. With 0x0041 at index 0 and
                // 0x0002 at index 1, serial[0] = 0x0002 << 16 | 0x0041 = 0x00020041.
                serial[0] = keyChars[1] << 16 | keyChars[0];
                serial[1] = keyChars[3] << 16 | keyChars[2];
                serial[2] = keyChars[5] << 16 | keyChars[4];
                serial[3] = keyChars[7] << 16 | keyChars[6];
                int dataState = 0;
                char[] chars;
                // Same char[]-or-String handling as for the key. A char[] is changed in place by
                // the loop below, while a String's toCharArray gives a new array and leaves the
                // String as it was.
                while (true) {
                    if (dataState != 0) {
                        chars = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        dataState += 2;
                        chars = (char[]) data;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }
                int length = chars.length;
                // One pass XORs each data char with 16 bits of keystream; the header fields read
                // afterwards are meaningful only once every char has been processed. An empty
                // array fails at the first header read and so ends in BootstrapMethodError.
                for (int i = 0; i < length; i++) {
                    // At indices 0, 8, 16 and so on, 48 rounds remix all four sums before that
                    // block of eight chars is processed.
                    if (i % 8 == 0) {
                        for (int j = 0; j <= 47; j++) {
                            // Each round feeds one sum into its partner with shifts, XOR and the
                            // key word serial[j % 4] plus j; for example, j = 5 adds serial[1] +
                            // 5. int overflow wraps silently and is part of the mixing.
                            sum1 += sum0 + ((sum0 << 6) ^ (sum0 >> 8)) + (serial[j % 4] + j);
                            sum0 += sum1 + ((sum1 << 6) ^ (sum1 >> 8)) + (serial[j % 4] + j);
                            sum3 += sum2 + ((sum2 << 6) ^ (sum2 >> 8)) + (serial[j % 4] + j);
                            sum2 += sum3 + ((sum3 << 6) ^ (sum3 >> 8)) + (serial[j % 4] + j);
                        }
                    }
                    // Positions cycle through the sums: 0 and 4 use bits 16 to 31 of sum0, 1 and 5
                    // the low 16 bits of sum1, 2 and 6 bits 16 to 31 of sum2, and 3 and 7 the low
                    // 16 bits of sum3. The default case cannot occur for a non-negative index.
                    switch (i % 8) {
                        // The compound ^= narrows the int back to char, so only the low 16 bits of
                        // the shifted sum take effect.
                        case 0: chars[i] ^= (sum0 >> 16); break;
                        case 1: chars[i] ^= (sum1); break;
                        case 2: chars[i] ^= (sum2 >> 16); break;
                        case 3: chars[i] ^= (sum3); break;
                        case 4: chars[i] ^= (sum0 >> 16); break;
                        case 5: chars[i] ^= (sum1); break;
                        case 6: chars[i] ^= (sum2 >> 16); break;
                        case 7: chars[i] ^= (sum3); break;
                        default: break;
                    }
                }
                // After the XOR pass, chars[0] is a tag, chars[1] is the class name length, and
                // the name starts at index 2. With chars[1] = 5, the class name occupies indices 2
                // to 6, index 7 holds the member name length, and the member name starts at 8.
                Class owner = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle target;
                // Tag 184 selects findStatic; any other value selects findVirtual, whose handle
                // takes the receiver as its first parameter.
                switch (chars[0]) {
                    case 184:
                        // The descriptor runs from just after the member name to the end of the
                        // array. Continuing the example with a member name length of 3, the name
                        // occupies indices 8 to 10 and the descriptor starts at 5 + 3 + 3 = 11,
                        // running for chars.length minus 11 chars; it is parsed with Installer's
                        // class loader.
                        target = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Installer.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), Installer.class.getClassLoader()));
                        break;
                }
                // asType adapts the found handle to the requested call-site type, so the wrappers
                // can declare Object parameters where the member takes narrower reference types.
                // An impossible adaptation throws, and that ends in BootstrapMethodError.
                handle = target.asType((MethodType) type);
            } catch (Exception failure) {
                // Only Exceptions land here: a bad cast, a short array, a missing class or member,
                // or a failed asType. Errors such as a failed class initialisation propagate
                // directly.
                continue;
            }
            // ConstantCallSite fixes the target permanently, so the wrapper that caches this site
            // calls the same handle every time.
            return new ConstantCallSite(handle);
        }
        // Reached only after a caught exception, since a successful pass returns from inside the
        // loop.
        throw new BootstrapMethodError();
    }

    /**
     * Throws its argument as it is while the compiler infers T as an unchecked type at the call,
     * so checked exceptions escape undeclared. The declared RuntimeException return is never
     * produced; it only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links through slot 0. The first call stores either the site or the LinkageError; later calls
     * reuse whatever the slot holds, so a linking failure is rethrown on each call rather than
     * retried.
     */
    private static String decodeArgs(String[] p0) {
        var linked_ = Linkage.cells.get(0);
        if (linked_ == null) {
            try {
                // Linkage.site receives the bootstrap, lookup, name, type and one extra argument
                // in that order. The type typeOf1 is (String[])String, and site checks that the
                // produced target has exactly that type.
                linked_ = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf1(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact demands that the symbolic type, built from p0's declared String[] and
            // the String cast, equal typeOf1 exactly; changing either would throw
            // WrongMethodTypeException.
            return ((String) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            // Any throwable from the target, checked ones included, leaves unchanged through
            // Linkage.pass.
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle that every other wrapper passes to Linkage.site. It is
     * looked up in Installer with typeOf0's four-Object shape, the same shape hC declares.
     */
    private static MethodHandle bootstrapHandle() {
        var linked_ = Linkage.cells.get(1);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(1, MethodHandles.lookup().findStatic(Installer.class, "", typeOf0()), null);
            } catch (ReflectiveOperationException err) {
                // A reflective failure is turned into the matching LinkageError by
                // Linkage.failure, so it can be cached and rethrown like the other linking errors.
                linked_ = Linkage.keep(1, null, Linkage.failure(err));
            } catch (LinkageError err) {
                linked_ = Linkage.keep(1, null, err);
            }
        }
        // get rethrows a cached error, so every wrapper that links after a failed lookup fails
        // with that same error.
        return ((MethodHandle) linked_.get());
    }

    /**
     * (Object, Object, Object, Object)Object: the lookup, name, requested type and extra argument
     * that Linkage.site passes, in that order.
     */
    private static MethodType typeOf0() {
        var params = new Class<?>[] {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * (String[])String, used only by decodeArgs.
     */
    private static MethodType typeOf1() {
        var params = new Class<?>[] {String[].class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 2; its result becomes currentDir in install.
     */
    private static String toText(Object p0) {
        var linked_ = Linkage.cells.get(2);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf2(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(2, null, err);
            }
        }
        try {
            return ((String) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * (Object)String, shared by toText, absolutePath, fileName and buildString, each with its own
     * slot and therefore its own call site.
     */
    private static MethodType typeOf2() {
        var params = new Class<?>[] {Object.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 3; takes the File from toFile and returns the String that anchors the default work
     * directory and the runtime folder.
     */
    private static String absolutePath(Object p0) {
        var linked_ = Linkage.cells.get(3);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf2(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(3, null, err);
            }
        }
        try {
            return ((String) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 4, the only user of typeOf3; it returns a File, so absolutePath gets it unchanged.
     */
    private static File toFile(Object p0) {
        var linked_ = Linkage.cells.get(4);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf3(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(4, null, err);
            }
        }
        try {
            return ((File) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType typeOf3() {
        var params = new Class<?>[] {Object.class};
        return MethodType.methodType(File.class, params);
    }

    /**
     * Slot 5. p1 is passed as a single String[] argument, so invokeExact does not spread it and
     * the target receives the whole array.
     */
    private static Path resolveDir(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(5);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(5, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * (Object, String[])Path, shared by the eleven resolve helpers, one slot each.
     */
    private static MethodType typeOf4() {
        var params = new Class<?>[] {Object.class, String[].class};
        return MethodType.methodType(Path.class, params);
    }

    /**
     * Slot 6; takes targetPath, and its String result goes to setPath.
     */
    private static String fileName(Object p0) {
        var linked_ = Linkage.cells.get(6);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf2(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(6, null, err);
            }
        }
        try {
            return ((String) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 7; resolved from workDir, and its result is used both directly as a Path in the
     * argument chain and through fileName.
     */
    private static Path resolveTarget(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(7);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(7, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 8; the outermost call of the first chain, so it runs last of those three.
     */
    private static StringBuilder append(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(8);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(8, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * (Object, Object)StringBuilder, shared by the twelve append helpers. In a chain, each
     * returned builder becomes p0 of the next call out.
     */
    private static MethodType typeOf5() {
        var params = new Class<?>[] {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, params);
    }

    /**
     * Slot 9; receives the source path string as p1, after appendLabel and before append.
     */
    private static StringBuilder appendString(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(9);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(9, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 10; the first call made on the fresh builder.
     */
    private static StringBuilder appendLabel(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(10);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(10, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 11; resolved from workDir with two segments, and its String form goes to appendString.
     */
    private static Path resolveSource(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(11);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(11, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 12; called on builder directly, between the first chain and the targetPath chain, and
     * its result is discarded.
     */
    private static StringBuilder appendLine(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(12);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(12, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 13; runs after appendSeparator has received targetPath.
     */
    private static StringBuilder appendPath(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(13);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(13, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 14; p1 here is targetPath itself, a Path rather than a String, which the Object
     * parameter allows.
     */
    private static StringBuilder appendSeparator(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(14);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(14, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 15; the innermost call of its chain, so it is applied to builder first.
     */
    private static StringBuilder appendName(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(15);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(15, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 16; closes the chain in which workDir was passed between appendKey and this call.
     */
    private static StringBuilder appendValue(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(16);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(16, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 17; receives workDir as p1.
     */
    private static StringBuilder appendSuffix(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(17);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(17, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 18; starts the workDir chain on builder.
     */
    private static StringBuilder appendKey(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(18);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(18, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 19; receives workDir a second time after appendFooter, and is the last call on the
     * builder before buildString.
     */
    private static StringBuilder appendHeader(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(19);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(19, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 20; runs before appendHeader in the last chain.
     */
    private static StringBuilder appendFooter(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(20);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf5(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(20, null, err);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 21; its String result becomes javaArgs.
     */
    private static String buildString(Object p0) {
        var linked_ = Linkage.cells.get(21);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf2(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(21, null, err);
            }
        }
        try {
            return ((String) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 22; two segments under workDir, later passed to setClasspath.
     */
    private static Path resolveRoot(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(22);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(22, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 23; one segment, whose String form is both a stored value and the base for
     * resolveArgsPath and resolveIcon.
     */
    private static Path resolveLib(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(23);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(23, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 24; the folder that receives the copied resource and is passed to setLibs.
     */
    private static Path resolveConf(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(24);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(24, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 25. typeOf6 returns a primitive boolean, so the (boolean) cast, not Boolean, is what
     * keeps the exact match.
     */
    private static boolean exists(Object p0) {
        var linked_ = Linkage.cells.get(25);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf6(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(25, null, err);
            }
        }
        try {
            return ((boolean) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * (Object)boolean, shared with createDirectories.
     */
    private static MethodType typeOf6() {
        var params = new Class<?>[] {Object.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Slot 26; install calls it with an empty segment array on the runtime path string.
     */
    private static Path resolveParent(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(26);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(26, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 27; install passes four segments under currentAbsPath.
     */
    private static Path resolveChild(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(27);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(27, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 28; install ignores its boolean result and calls it before the copy, inside the try
     * block.
     */
    private static boolean createDirectories(Object p0) {
        var linked_ = Linkage.cells.get(28);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf6(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(28, null, err);
            }
        }
        try {
            return ((boolean) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 29; one segment under confFolder. The Path is used for the directory step, the copy and
     * setEntry.
     */
    private static Path resolveOutput(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(29);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(29, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 30. install passes an empty CopyOption array and discards the long result. If the
     * target throws an IOException, pass rethrows it unchanged, so it reaches install's catch.
     */
    private static long copy(Object p0, Object p1, CopyOption[] p2) {
        var linked_ = Linkage.cells.get(30);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf7(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(30, null, err);
            }
        }
        try {
            return ((long) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * (Object, Object, CopyOption[])long.
     */
    private static MethodType typeOf7() {
        var params = new Class<?>[] {Object.class, Object.class, CopyOption[].class};
        return MethodType.methodType(long.class, params);
    }

    /**
     * Slot 31. The call has no cast, so its symbolic return type is void, matching typeOf8; using
     * the result would change the type and break invokeExact.
     */
    private static void setEntry(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(31);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(31, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * (Object, Object, Object)void, shared by every setter called on settings, each through its
     * own slot.
     */
    private static MethodType typeOf8() {
        var params = new Class<?>[] {Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 32; takes the service from createBuilder and returns the settings object that all
     * setters write to.
     */
    private static c_2 openConfig(Object p0) {
        var linked_ = Linkage.cells.get(32);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf9(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(32, null, err);
            }
        }
        try {
            return ((c_2) ((CallSite) linked_.get()).getTarget().invokeExact(p0));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType typeOf9() {
        var params = new Class<?>[] {Object.class};
        return MethodType.methodType(c_2.class, params);
    }

    /**
     * Slot 33, the only call with no arguments, matching typeOf10's empty parameter list; the
     * invokeExact call must stay argument-free.
     */
    private static b_2 createBuilder() {
        var linked_ = Linkage.cells.get(33);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf10(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(33, null, err);
            }
        }
        try {
            return ((b_2) ((CallSite) linked_.get()).getTarget().invokeExact());
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType typeOf10() {
        var params = new Class<?>[] {};
        return MethodType.methodType(b_2.class, params);
    }

    /**
     * Slot 34; same void shape as setEntry, with both values from b$d.w.
     */
    private static void setName(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(34);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(34, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setVersion(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(35);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(35, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 36; receives customjre, either the checked runtime path or its replacement.
     */
    private static void setFlag(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(36);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(36, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 37; receives only the file name of targetPath.
     */
    private static void setPath(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(37);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(37, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 38; receives rootPath.
     */
    private static void setClasspath(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(38);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(38, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 39; receives the complete javaArgs text.
     */
    private static void setCommand(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(39);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(39, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setMain(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(40);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(40, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setLog(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(41);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(41, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setPolicy(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(42);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(42, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setAutostart(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(43);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(43, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setTitle(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(44);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(44, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setIcon(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(45);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(45, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setDescription(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(46);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(46, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setVendor(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(47);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(47, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 48; receives libFolder unchanged.
     */
    private static void setUrl(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(48);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(48, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setDir(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(49);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(49, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 50; its value is resolved one segment under libFolder by resolveArgsPath.
     */
    private static void setArgs(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(50);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(50, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 51; one segment under libFolder.
     */
    private static Path resolveArgsPath(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(51);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(51, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 52; its value is resolved one segment under libFolder by resolveIcon.
     */
    private static void setExtra(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(52);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(52, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 53; one segment under libFolder.
     */
    private static Path resolveIcon(Object p0, String[] p1) {
        var linked_ = Linkage.cells.get(53);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf4(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(53, null, err);
            }
        }
        try {
            return ((Path) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static void setWorking(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(54);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(54, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 55; receives confFolder.
     */
    private static void setLibs(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(55);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(55, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 56; a true result makes install skip that argument.
     */
    private static boolean matches(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(56);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf11(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(56, null, err);
            }
        }
        try {
            return ((boolean) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType typeOf11() {
        var params = new Class<?>[] {Object.class, Object.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Slot 57. typeOf12 declares an Object return, so the String[] cast stays at the caller.
     */
    private static Object split(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(57);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf12(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(57, null, err);
            }
        }
        try {
            return ((Object) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType typeOf12() {
        var params = new Class<?>[] {Object.class, Object.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Slot 58, the only setter whose key comes from the caller's arguments rather than from b$d.w.
     */
    private static void setProperty(Object p0, Object p1, Object p2) {
        var linked_ = Linkage.cells.get(58);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf8(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(58, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 59. typeOf13 is (Object)void, shared with finish.
     */
    private static void start(Object p0) {
        var linked_ = Linkage.cells.get(59);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf13(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(59, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType typeOf13() {
        var params = new Class<?>[] {Object.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 60; called after start on the same service.
     */
    private static void finish(Object p0) {
        var linked_ = Linkage.cells.get(60);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf13(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(60, null, err);
            }
        }
        try {
            ((CallSite) linked_.get()).getTarget().invokeExact(p0);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 61, the last of the 62; called only from openResource, with Installer.class and the
     * resource name.
     */
    private static InputStream openStream(Object p0, Object p1) {
        var linked_ = Linkage.cells.get(61);
        if (linked_ == null) {
            try {
                linked_ = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOf14(), ""), null);
            } catch (LinkageError err) {
                linked_ = Linkage.keep(61, null, err);
            }
        }
        try {
            return ((InputStream) ((CallSite) linked_.get()).getTarget().invokeExact(p0, p1));
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType typeOf14() {
        var params = new Class<?>[] {Object.class, Object.class};
        return MethodType.methodType(InputStream.class, params);
    }

    /**
     * Holds the outcome of linking one slot: a value (a call site or a handle) or the LinkageError
     * that linking raised. Once stored in cells, it is never replaced.
     */
    private static final class Linkage {
        /**
         * One slot per helper, 62 in all for indices 0 to 61; a null slot means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(62);
        /**
         * Every keep call in this class sets exactly one of value and error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: compareAndSet stores only into an empty slot, and the slot is then
         * read back. When two threads link the same slot, both use the one stored entry and the
         * loser's result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a failed link is reported again each
         * time the helper runs instead of being retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * The arguments are the lookup, name, type and extra value; arguments[2] is the requested
         * MethodType that the produced target's type is compared against.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array into the bootstrap's parameters, adapting
                // types where needed.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null or non-CallSite result is rejected before getTarget is read.
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // An exact type match is required because the wrappers call the target with
                // invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Runs a bootstrap whose result is a value rather than a call site; the bootstrap must
         * take at least two parameters with Lookup first.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke through identity of the class in arguments[2] casts the bootstrap's
                // result to that class. A value of the wrong type fails with ClassCastException,
                // which becomes a BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError subclass that linking would raise. A
         * cause that is already a LinkageError is returned as is; otherwise the default
         * IncompatibleClassChangeError is replaced by IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError according to the exception's type.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) return (LinkageError) failure.getCause();
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Uses the same unchecked rethrow as rethrow; every wrapper uses it so that a target's
         * checked exception leaves the wrapper unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
