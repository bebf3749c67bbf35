/*
 * Turns a b_2 value into four texts, one per title and file name, each tied to a File inside a
 * directory string derived from that value, and then logs two more values from it through SLF4J.
 * write calls writeFile once per pair, and writeFile gets its text from build before it hands that
 * text to a writer. Most steps are not direct calls: each callN wrapper links a ConstantCallSite
 * on first use by invoking the handle from bootstrapHandle with a typeN call-site type and a
 * descriptor, then calls the target with invokeExact. Wj, whose signature matches bootstrapType,
 * reads an owner class, a method name and a method descriptor out of that descriptor and binds a
 * static or virtual method. Each wrapper owns one slot of the shared Linkage.cells array, and slot
 * 1 holds the bootstrap handle, so a site or a linking failure is fixed after the first use and
 * reused from then on.
 */
package ru.branora.a;

import java.io.BufferedWriter;
import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ReportWriter {

    private static final Logger LOG = LoggerFactory.getLogger(ReportWriter.class);

    /**
     * Calls writeFile four times in a fixed order, each time with its own title and name from
     * StringDecoder. A throwable from any call stops the remaining calls and the log line, and
     * nothing here undoes the earlier calls.
     */
    public static void write(final b_2 service) {
        writeFile(service, StringDecoder.decode(""),
                StringDecoder.decode(""));
        writeFile(service, StringDecoder.decode(""),
                StringDecoder.decode(""));
        writeFile(service, StringDecoder.decode(""),
                StringDecoder.decode(""));
        writeFile(service, StringDecoder.decode(""),
                StringDecoder.decode(""));
        // Logs a StringDecoder message with two arguments. call1 and call3 each turn service into
        // a c_2 through their own call site before call0 and call2 produce the logged strings.
        LOG.info(StringDecoder.decode(""),
                call0(call1(service), StringDecoder.decode("")),
                call2(call3(service), StringDecoder.decode("")));
    }

    /**
     * Any throwable from the steps below, checked or not, leaves unchanged through sneakyThrow, so
     * callers see the original exception type even though this method declares none.
     */
    private static void writeFile(final b_2 service, final String title, final String name) {
        try {
            // The directory string comes from a c_2 derived from service plus a StringDecoder key.
            // It is computed again on every writeFile call and is not cached.
            final String dir = call6(call7(service), StringDecoder.decode(""));
            // dir with an empty String array goes to call5, and its Path result with an empty
            // FileAttribute array goes to call4. This runs before the File for name is made inside
            // dir.
            call4(call5(dir, new String[0]), new FileAttribute[0]);
            final File out = new File(dir, name);
            // The boolean from call8 is discarded, so its outcome never stops the steps that
            // follow.
            call8(call9(out));
            call10(call11(out), new FileAttribute[0]);
            // The text is built before call13 and call12 produce the writer, so if build throws,
            // no writer has been opened yet.
            final String text = build(service, title);
            final BufferedWriter writer = call12(call13(out), StandardCharsets.UTF_8, new OpenOption[0]);
            // t keeps the throwable from call14 so the outer handler can attach a second failure
            // from call15 to it.
            Throwable t = null;
            try {
                try {
                    call14(writer, text);
                } catch (final Throwable t1) {
                    t = t1;
                    throw t1;
                }
            } catch (final Throwable t1) {
                if (writer != null) {
                    if (t != null) {
                        try {
                            // On a failed write, call15 runs on the writer. A throwable from it is
                            // passed to call16 together with t instead of replacing t.
                            call15(writer);
                        } catch (final Throwable t2) {
                            call16(t, t2);
                        }
                    } else {
                        call17(writer);
                    }
                }
                // The throwable from call14 is rethrown after that handling, so the write failure
                // is what reaches sneakyThrow.
                throw t1;
            }
            // On the normal path, call18 runs once on the writer after call14 returns.
            if (writer != null) {
                call18(writer);
            }
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the text for one title. A c_2 from call19 supplies the values that call20 to call25
     * place on sb along with title, and per-name entries are added only when call26 accepts the
     * title. Each StringBuilder-typed wrapper takes the result of the inner one as its first
     * argument, so the inner call runs first.
     */
    private static String build(final b_2 service, final String title) {
        final c_2 settings = call19(service);
        final StringBuilder sb = new StringBuilder();
        call20(sb, call21(settings, StringDecoder.decode("")));
        call22(sb, StringDecoder.decode(""));
        call23(call24(sb, title), call25(settings, StringDecoder.decode("")));
        if (call26(title, StringDecoder.decode(""))) {
            // call27 returns a raw Set. The for-each casts each element to String, so a non-String
            // element throws ClassCastException partway through the loop and build fails.
            final Set<String> names = call27(settings.c);
            for (final String name : names) {
                // A name is skipped when any of call28, call29 or call30 returns true for it. The
                // || stops at the first true, so later tests do not run for that name.
                if (call28(name, StringDecoder.decode("")) || call29(name, StringDecoder.decode("")) || call30(name, StringDecoder.decode(""))) {
                    continue;
                }
                // Java evaluates arguments left to right, so the call34, call33 and call32 chain
                // on sb finishes before call35 reads the value for name. call31 then receives both
                // results.
                call31(call32(call33(call34(sb, StringDecoder.decode("")), name), StringDecoder.decode("")), call35(settings, name));
            }
        }
        // call36 turns sb into the returned String. The per-name entries follow the iteration
        // order of the set from call27.
        return call36(sb);
    }

    /**
     * The cast to T is unchecked and erased, so ex is thrown as it is. The RuntimeException return
     * type only lets callers write throw sneakyThrow(...); the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable ex) throws T {
        throw (T)ex;
    }

    /**
     * Uses slot 0 of Linkage.cells. type1 fixes the site to two Object arguments and a String
     * result, and these must match the invokeExact call below exactly, cast included.
     */
    private static String call0(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(0);
        // A null slot means no thread has linked it yet. Two threads may both link here, but keep
        // installs only the first result, and both then use that one.
        if (l == null) {
            try {
                // Linkage.site receives the lookup, a name, the call-site type and the descriptor
                // in that order. Index 2 of that list is the type it checks the new site against.
                l = Linkage.keep(0, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError e) {
                // A LinkageError is stored in place of a site. This covers the
                // BootstrapMethodError from a failed bootstrap and a cached error rethrown by
                // bootstrapHandle, so every later call rethrows the same error without retrying.
                l = Linkage.keep(0, null, e);
            }
        }
        try {
            // get throws the stored error if linking failed. The call sits inside the try, so that
            // error also leaves unchanged through Linkage.pass.
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 holds the handle every wrapper uses as its bootstrap. It is a static method of this
     * class, found by findStatic with bootstrapType.
     */
    private final static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try {
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(ReportWriter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException re) {
                // Linkage.failure turns a ReflectiveOperationException from the lookup into the
                // matching LinkageError, which is cached here. The wrapper that asked then catches
                // it as a LinkageError and caches it in its own slot too.
                l = Linkage.keep(1, null, Linkage.failure(re));
            } catch (LinkageError e) {
                l = Linkage.keep(1, null, e);
            }
        }
        // Throws the cached error when the lookup failed. Callers run this inside their own catch
        // of LinkageError.
        return (MethodHandle) l.get();
    }

    /**
     * Four Object parameters and an Object result, so invokeWithArguments can pass the lookup,
     * name, type and descriptor whatever their static types.
     */
    private final static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class });
    }

    // Decrypts the call-site descriptor and binds the named static or virtual method
    private static Object Wj(final Object caller, final Object name, final Object type, final Object descriptor) {
        // stage becomes 2 at the start of the only pass. An Exception caught at the continue
        // therefore leaves the loop and ends in the BootstrapMethodError below, so there is a
        // single attempt.
        int stage = 0;
        while (stage == 0) {
            MethodHandle handle;
            try {
                stage = 2;
                int k0 = 0;
                int k1 = 0;
                int k2 = 0;
                int k3 = 0;
                final int[] seed = new int[4];
                // keyStage lets name be a char[] or a String. The first pass tries the char[]
                // cast, and a ClassCastException sends it round again with keyStage 2, which takes
                // the String path. A null name passes the cast and then fails at key[1].
                int keyStage = 0;
                char[] key;
                while (true) {
                    if (keyStage != 0) {
                        key = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        keyStage = 2;
                        key = (char[]) name;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                // The first eight chars of the key become four 32-bit seed words, with the odd
                // index in the high half and the even index in the low half. For example, key[0]
                // 0x0041 and key[1] 0x0042 give seed[0] 0x00420041. A key shorter than eight chars
                // throws here, and linking fails.
                seed[0] = key[1] << 16 | key[0];
                seed[1] = key[3] << 16 | key[2];
                seed[2] = key[5] << 16 | key[4];
                seed[3] = key[7] << 16 | key[6];
                // descriptor is accepted as char[] or String in the same way. A char[] is changed
                // in place, while toCharArray gives a fresh array for a String.
                int dataStage = 0;
                char[] data;
                while (true) {
                    if (dataStage != 0) {
                        data = ((String) descriptor).toCharArray();
                        break;
                    }
                    try {
                        dataStage += 2;
                        data = (char[]) descriptor;
                    } catch (Exception e) {
                        continue;
                    }
                    break;
                }
                // k0 to k3 start at zero and are never reset, so each block of eight chars uses
                // state carried over from every earlier block. The keystream depends only on the
                // seed and the block position.
                final int length = data.length;
                for (int i = 0; i < length; i++) {
                    if (i % 8 == 0) {
                        // 48 rounds run at the start of every block, at i 0, 8, 16 and so on. Each
                        // round mixes one word into the next with shifts, XOR and seed[round % 4]
                        // plus round, and int overflow simply wraps.
                        for (int round = 0; round <= 47; round++) {
                            k1 += k0 + (k0 << 6 ^ k0 >> 8) + (seed[round % 4] + round);
                            k0 += k1 + (k1 << 6 ^ k1 >> 8) + (seed[round % 4] + round);
                            k3 += k2 + (k2 << 6 ^ k2 >> 8) + (seed[round % 4] + round);
                            k2 += k3 + (k3 << 6 ^ k3 >> 8) + (seed[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 of a block use bits 16 to 31 of k0, positions 1 and 5 the
                    // low 16 bits of k1, positions 2 and 6 bits 16 to 31 of k2, and positions 3
                    // and 7 the low 16 bits of k3. For i 13 the case is 5, so it uses k1 as left
                    // by the rounds run at i 8.
                    switch (i % 8) {
                        case 0:
                            data[i] = (char) (k0 >> 16 ^ data[i]);
                            break;
                        case 1:
                            data[i] = (char) (k1 ^ data[i]);
                            break;
                        case 2:
                            data[i] = (char) (k2 >> 16 ^ data[i]);
                            break;
                        case 3:
                            data[i] = (char) (k3 ^ data[i]);
                            break;
                        case 4:
                            data[i] = (char) (k0 >> 16 ^ data[i]);
                            break;
                        case 5:
                            data[i] = (char) (k1 ^ data[i]);
                            break;
                        case 6:
                            data[i] = (char) (k2 >> 16 ^ data[i]);
                            break;
                        case 7:
                            data[i] = (char) (k3 ^ data[i]);
                            break;
                        default:
                            break;
                    }
                }
                // The result holds a selector char, a class-name length L, the class name from
                // index 2, a method-name length M at index L+2, the method name from L+3, and the
                // method descriptor from L+M+3 to the end. With L 5 and M 3, the name spans
                // indexes 8 to 10 and the descriptor starts at 11.
                final Class<?> owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle target;
                // A selector of 184 binds a static method, and every other value binds a virtual
                // one, so a wrong selector only shows up when the lookup fails.
                switch (data[0]) {
                    case 184: {
                        // The method descriptor is parsed with this class's loader. caller must be
                        // a MethodHandles.Lookup, or the cast throws and linking fails.
                        target = ((MethodHandles.Lookup) caller).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), ReportWriter.class.getClassLoader()));
                        break;
                    }
                    default: {
                        target = ((MethodHandles.Lookup) caller).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), ReportWriter.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the bound method to the wrapper's call-site type, such as Object
                // parameters and a cast result. An adaptation that cannot be made throws, and that
                // becomes the BootstrapMethodError.
                handle = target.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            // A ConstantCallSite never changes its target, which is why each wrapper can cache the
            // site once and reuse it.
            return new ConstantCallSite(handle);
        }
        // Reached only after an Exception in the single pass. Errors thrown above are not caught
        // by that handler and leave directly.
        throw new BootstrapMethodError();
    }

    /**
     * Used by call0, call2, call6, call21, call25 and call35, and each of them still gets its own
     * slot and its own bound target.
     */
    private static MethodType type1() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Slot 2, with type2. write passes service here and hands the c_2 result to call0.
     */
    private static c_2 call1(Object obj1) {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.keep(2, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(2, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (c_2) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by call1, call3, call7 and call19, each taking one Object and returning c_2.
     */
    private static MethodType type2() {
        return MethodType.methodType(c_2.class, new Class<?>[] {Object.class});
    }

    /**
     * Slot 3, the same shape as call0. Its first argument is the c_2 from call3, and its String is
     * the second logged value.
     */
    private static String call2(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.keep(3, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(3, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 4, linked separately from call1 even though both take service and return c_2.
     */
    private static c_2 call3(Object obj1) {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(4, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (c_2) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 5. Its second argument must have the static type FileAttribute[], because type3 says so
     * and invokeExact checks types exactly.
     */
    private static Path call4(Object obj1, FileAttribute[] obj2) {
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
            try {
                l = Linkage.keep(5, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(5, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Path) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Used by call4 and call10, and writeFile calls both with an empty FileAttribute array.
     */
    private static MethodType type3() {
        return MethodType.methodType(Path.class, new Class<?>[] {Object.class, FileAttribute[].class});
    }

    /**
     * Slot 6. It receives dir and an empty String array, and its Path goes straight to call4.
     */
    private static Path call5(Object obj1, String[] obj2) {
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.keep(6, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(6, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Path) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The String[] parameter is part of the exact type, so call5 must keep its String[] parameter.
     */
    private static MethodType type4() {
        return MethodType.methodType(Path.class, new Class<?>[] {Object.class, String[].class});
    }

    /**
     * Slot 7. Its String result is the directory used for the File in one writeFile call.
     */
    private static String call6(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(7);
        if (l == null) {
            try {
                l = Linkage.keep(7, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(7, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 8. It turns service into the c_2 that call6 reads the directory from.
     */
    private static c_2 call7(Object obj1) {
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.keep(8, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(8, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (c_2) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 9. The result is cast to the primitive boolean to match type5.
     */
    private static boolean call8(Object obj1) {
        Linkage l = Linkage.cells.get(9);
        if (l == null) {
            try {
                l = Linkage.keep(9, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(9, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (boolean) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Only call8 uses this one-argument boolean shape.
     */
    private static MethodType type5() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Object.class});
    }

    /**
     * Slot 10. It takes the File out, and its Path goes to call8.
     */
    private static Path call9(Object obj1) {
        Linkage l = Linkage.cells.get(10);
        if (l == null) {
            try {
                l = Linkage.keep(10, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(10, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Path) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by call9, call11 and call13, each turning the same File into a Path through its own
     * site.
     */
    private static MethodType type6() {
        return MethodType.methodType(Path.class, new Class<?>[] {Object.class});
    }

    /**
     * Slot 11. It is called with the Path from call11 and an empty FileAttribute array, after
     * call8 and before the text is built.
     */
    private static Path call10(Object obj1, FileAttribute[] obj2) {
        Linkage l = Linkage.cells.get(11);
        if (l == null) {
            try {
                l = Linkage.keep(11, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(11, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Path) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 12. Its Path for out goes to call10.
     */
    private static Path call11(Object obj1) {
        Linkage l = Linkage.cells.get(12);
        if (l == null) {
            try {
                l = Linkage.keep(12, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(12, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Path) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 13. It takes three arguments, with the charset passed as Object, and returns the
     * BufferedWriter that receives the text.
     */
    private static BufferedWriter call12(Object obj1, Object obj2, OpenOption[] obj3) {
        Linkage l = Linkage.cells.get(13);
        if (l == null) {
            try {
                l = Linkage.keep(13, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(13, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (BufferedWriter) site.getTarget().invokeExact(obj1, obj2, obj3);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Only call12 uses this three-argument shape.
     */
    private static MethodType type7() {
        return MethodType.methodType(BufferedWriter.class, new Class<?>[] {Object.class, Object.class, OpenOption[].class});
    }

    private static Path call13(Object obj1) {
        Linkage l = Linkage.cells.get(14);
        if (l == null) {
            try {
                l = Linkage.keep(14, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(14, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Path) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 15. The result is void, so the invokeExact call is a statement with no cast. It
     * receives the writer and the built text.
     */
    private static void call14(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(15);
        if (l == null) {
            try {
                l = Linkage.keep(15, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(15, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Void with two Objects, shared by call14 and call16.
     */
    private static MethodType type8() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Slot 16. writeFile calls it on the writer only after call14 has thrown.
     */
    private static void call15(Object obj1) {
        Linkage l = Linkage.cells.get(16);
        if (l == null) {
            try {
                l = Linkage.keep(16, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(16, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Void with one Object, shared by call15, call17 and call18.
     */
    private static MethodType type9() {
        return MethodType.methodType(void.class, new Class<?>[] {Object.class});
    }

    /**
     * Slot 17. It gets the write failure first and the later throwable second.
     */
    private static void call16(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(17);
        if (l == null) {
            try {
                l = Linkage.keep(17, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(17, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void call17(Object obj1) {
        Linkage l = Linkage.cells.get(18);
        if (l == null) {
            try {
                l = Linkage.keep(18, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(18, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 19. It is the last step of a writeFile whose write succeeded.
     */
    private static void call18(Object obj1) {
        Linkage l = Linkage.cells.get(19);
        if (l == null) {
            try {
                l = Linkage.keep(19, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(19, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 20. It supplies the c_2 that build reads every value from.
     */
    private static c_2 call19(Object obj1) {
        Linkage l = Linkage.cells.get(20);
        if (l == null) {
            try {
                l = Linkage.keep(20, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(20, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (c_2) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 21. It is the first call on sb in build, with the String from call21.
     */
    private static StringBuilder call20(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(21);
        if (l == null) {
            try {
                l = Linkage.keep(21, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(21, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * StringBuilder result and two Objects, shared by call20, call22, call23, call24 and call31 to
     * call34.
     */
    private static MethodType type10() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Slot 22. It reads a String from the c_2 with a StringDecoder key.
     */
    private static String call21(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(22);
        if (l == null) {
            try {
                l = Linkage.keep(22, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(22, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 23. It places a StringDecoder constant after call20's value.
     */
    private static StringBuilder call22(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(23);
        if (l == null) {
            try {
                l = Linkage.keep(23, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(23, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 24. It receives the builder returned by call24 and the String from call25.
     */
    private static StringBuilder call23(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(24);
        if (l == null) {
            try {
                l = Linkage.keep(24, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(24, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 25. This is the call in build that takes title.
     */
    private static StringBuilder call24(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(25);
        if (l == null) {
            try {
                l = Linkage.keep(25, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(25, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 26. It reads the second String from the c_2.
     */
    private static String call25(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(26);
        if (l == null) {
            try {
                l = Linkage.keep(26, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(26, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 27. A true result for title and a StringDecoder constant enables the per-name loop in
     * build.
     */
    private static boolean call26(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(27);
        if (l == null) {
            try {
                l = Linkage.keep(27, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type11(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(27, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (boolean) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Boolean result and two Objects, shared by call26 and call28 to call30.
     */
    private static MethodType type11() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Object.class, Object.class});
    }

    /**
     * Slot 28. Its raw Set result is what build iterates over.
     */
    private static Set call27(Object obj1) {
        Linkage l = Linkage.cells.get(28);
        if (l == null) {
            try {
                l = Linkage.keep(28, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type12(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(28, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Set) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Only call27 uses the Set shape, and the element type is not part of the call-site type.
     */
    private static MethodType type12() {
        return MethodType.methodType(Set.class, new Class<?>[] {Object.class});
    }

    /**
     * Slot 29. It is the first of the three skip tests run on each name.
     */
    private static boolean call28(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(29);
        if (l == null) {
            try {
                l = Linkage.keep(29, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type11(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(29, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (boolean) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 30. It runs only when call28 returned false.
     */
    private static boolean call29(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(30);
        if (l == null) {
            try {
                l = Linkage.keep(30, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type11(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(30, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (boolean) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 31. It runs only when call28 and call29 both returned false.
     */
    private static boolean call30(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(31);
        if (l == null) {
            try {
                l = Linkage.keep(31, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type11(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(31, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (boolean) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 32. It is the outermost call in the per-name chain and receives call35's value last.
     */
    private static StringBuilder call31(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(32);
        if (l == null) {
            try {
                l = Linkage.keep(32, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(32, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 33. It places a StringDecoder constant after the name.
     */
    private static StringBuilder call32(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(33);
        if (l == null) {
            try {
                l = Linkage.keep(33, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(33, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 34. It receives the name right after call34's constant.
     */
    private static StringBuilder call33(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(34);
        if (l == null) {
            try {
                l = Linkage.keep(34, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(34, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 35. It is the innermost call of the chain, so it runs first and acts on sb itself.
     */
    private static StringBuilder call34(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(35);
        if (l == null) {
            try {
                l = Linkage.keep(35, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(35, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (StringBuilder) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 36. It reads the value for name from the c_2 after the chain above it has run.
     */
    private static String call35(Object obj1, Object obj2) {
        Linkage l = Linkage.cells.get(36);
        if (l == null) {
            try {
                l = Linkage.keep(36, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(36, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(obj1, obj2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 37, the last of the 38 cells. It turns sb into build's result.
     */
    private static String call36(Object obj1) {
        Linkage l = Linkage.cells.get(37);
        if (l == null) {
            try {
                l = Linkage.keep(37, Linkage.site(ReportWriter.bootstrapHandle(), MethodHandles.lookup(), "", type13(), ""), null);
            } catch (LinkageError e) {
                l = Linkage.keep(37, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(obj1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * String result and one Object, used only by call36.
     */
    private static MethodType type13() {
        return MethodType.methodType(String.class, new Class<?>[] {Object.class});
    }

    // Caches the linked call site (or the linkage failure) for each call site slot
    private static final class Linkage {
        /**
         * There are 38 slots: 0 for call0, 1 for the bootstrap handle, and N+1 for callN from
         * call1 to call36. A new wrapper needs a fresh index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds the linked CallSite, or the bootstrap MethodHandle in slot 1. It is null when
         * error is set.
         */
        final Object value;
        /**
         * Set instead of value when linking failed, and rethrown on every use.
         */
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(38);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only if the slot is still null. The first result,
         * success or failure, wins for good, and the entry read back is what every caller then
         * uses.
         */
        static Linkage keep(final int i, final Object value, final LinkageError error) {
            cells.compareAndSet(i, (Linkage)null, new Linkage(value, error));
            return (Linkage)cells.get(i);
        }

        /**
         * Throws the stored error instance itself, the same one every time, rather than a new
         * error.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and accepts only a CallSite whose target
         * type equals arguments[2], the requested call-site type.
         */
        static Object site(final MethodHandle m, final Object... arguments) {
            try {
                final Object value = m.invokeWithArguments(arguments);
                if (value instanceof CallSite) {
                    // A mismatch would make the later invokeExact fail, so it is rejected here as
                    // a WrongMethodTypeException, which the handler below wraps.
                    if (!((CallSite)value).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return value;
                }
                else {
                    throw new ClassCastException();
                }
            }
            catch (Error e) {
                // Errors, BootstrapMethodError included, pass through unchanged so that the
                // callers' LinkageError handlers can cache them.
                throw e;
            }
            catch (Throwable t) {
                // Any other throwable, such as the WrongMethodTypeException or ClassCastException
                // above, is wrapped in a BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle m, final Object... arguments) {
            try {
                if (m.type().parameterCount() >= 2) {
                    if (m.type().parameterType(0) == MethodHandles.Lookup.class) {
                        return MethodHandles.identity((Class<?>)arguments[2]).invoke(m.invokeWithArguments(arguments));
                    }
                }
                throw new BootstrapMethodError();
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is; otherwise the subclass follows the exception kind, and
         * IncompatibleClassChangeError covers every other kind.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError new_ = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                new_ = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                new_ = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                new_ = new NoSuchFieldError(e.getMessage());
            }
            // The cause is set to the original cause when there is one, or else to the exception
            // itself, so the reflective detail stays reachable.
            new_.initCause((e.getCause() == null) ? e : e.getCause());
            return (LinkageError)new_;
        }

        /**
         * The same unchecked-cast rethrow as sneakyThrow. Every wrapper uses it to let the
         * target's throwables out unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
    }
}
