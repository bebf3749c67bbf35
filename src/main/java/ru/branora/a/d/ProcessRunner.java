/*
 * Runs an external command given as an argument list, waits up to a timeout in seconds, logs what
 * it printed and returns its exit code. Standard output and standard error are each read to a
 * string on their own daemon thread while the process runs. Several steps go through call sites
 * that are linked lazily: turning the builder into a Process, the timed wait, reading the exit
 * value, fetching both streams, and boxing ints for the log. KJ resolves each site's target from
 * an encoded descriptor, and each linked site, or the error from linking it, is cached in its own
 * Linkage slot, so linking happens at most once per slot.
 */
package ru.branora.a.d;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRunner {

    private static final Logger log = LoggerFactory.getLogger(ProcessRunner.class);

    /**
     * Returns the exit code, or -1 if the thread is interrupted while waiting; in that case the
     * process is killed and the interrupt flag is set again. If the process outlives the timeout
     * it is killed and an IOException is thrown; rethrow lets that checked exception leave without
     * a throws clause.
     */
    public static int execute(List args, int timeout) {
        try {
            Process process = startProcess(new ProcessBuilder(args));
            int exitCode = -1;
            // both pipes are read while the process runs, so that a full pipe cannot stall it
            FutureTask<String> output = drain(inputStream(process));
            FutureTask<String> errors = drain(errorStream(process));

            try {
                // The wait takes a long, so the int timeout widens; for example, execute(args)
                // waits 30 seconds.
                if (!waitFor(process, timeout, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    log.error(e.T(""), StringUtils.join(args, e.T("")), boxTimeout(timeout));
                    throw new IOException(e.T(""));
                }
                exitCode = exitValue(process);
                log.debug(e.T(""), StringUtils.join(args, e.T("")),boxExitValue(exitCode));
                // get blocks until the reader task has hit end of stream. If reading failed, the
                // ExecutionException is unwrapped below and its cause is thrown.
                log.info(e.T(""), output.get());
                // Error output is logged only for a non-zero exit, but its reader thread runs
                // either way.
                if (exitCode != 0)
                    log.error(e.T(""), errors.get());
            } catch (ExecutionException failed) {
                // Throws the reader task's own failure rather than the wrapper; the outer catch
                // passes it on unchanged.
                throw failed.getCause();
            } catch (InterruptedException interrupted) {
                process.destroyForcibly();
                Thread.currentThread().interrupt();
                log.error(e.T(""), interrupted);
            }
            return exitCode;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int execute(List args) {
        return execute(args, 30);
    }

    /**
     * The thread is a daemon, so a reader still blocked on an open pipe does not keep the JVM
     * alive. try (stream) closes the stream once it is read or once reading fails.
     */
    private static FutureTask<String> drain(InputStream stream) {
        FutureTask<String> task = new FutureTask<>(() -> {
            try (stream) {
                return IOUtils.toString(stream, e.T(""));
            }
        });
        Thread reader = new Thread(task);
        reader.setDaemon(true);
        reader.start();
        return task;
    }

    // Decodes the call-site descriptor and resolves the method it names.
    private static Object KJ(
        Object lookup,
        Object keyParam,
        Object methodType,
        Object data
    ) {
        MethodHandle method;
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) keyParam;
            } catch (Exception notChars) {
                keyChars = ((String) keyParam).toCharArray();
            }

            // Each pair of 16-bit chars forms one 32-bit key word, high half from the odd index;
            // for example, chars 0x0001 and 0x0002 at indices 0 and 1 give key[0] = 0x00020001.
            int[] key = new int[4];
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];

            char[] buf;
            try {
                buf = (char[]) data;
            } catch (Exception notChars) {
                buf = ((String) data).toCharArray();
            }

            int
                s0 = 0,
                s1 = 0,
                s2 = 0,
                s3 = 0;

            // The four state words run 48 more mixing rounds at the start of every block of eight
            // chars, so state carries over from block to block and decoding must go front to back.
            for (int i = 0; i < buf.length; i++) {
                if (0 == i % 8) {
                    for (int j = 0; 47 >= j; j++) {
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (key[j % 4] + j);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (key[j % 4] + j);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (key[j % 4] + j);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (key[j % 4] + j);
                    }
                }

                // Even positions use the high 16 bits of s0 or s2, odd positions the low 16 bits
                // of s1 or s3; the cast to char keeps only those 16 bits.
                switch (i % 8) {
                    case 0:
                        buf[i] = (char) (s0 >> 16 ^ buf[i]);

                        break;

                    case 1:
                        buf[i] = (char) (s1 ^ buf[i]);

                        break;

                    case 2:
                        buf[i] = (char) (s2 >> 16 ^ buf[i]);

                        break;

                    case 3:
                        buf[i] = (char) (s3 ^ buf[i]);

                        break;

                    case 4:
                        buf[i] = (char) (s0 >> 16 ^ buf[i]);

                        break;

                    case 5:
                        buf[i] = (char) (s1 ^ buf[i]);

                        break;

                    case 6:
                        buf[i] = (char) (s2 >> 16 ^ buf[i]);

                        break;

                    case 7:
                        buf[i] = (char) (s3 ^ buf[i]);

                        break;
                }
            }

            // The class name length is read from the decoded buffer; for example, buf[1] = 5 puts
            // the name at indices 2 to 6, its method name length at index 7 and the method name
            // from index 8.
            Class clazz = Class.forName(new String(buf, 2, buf[1]));

            // A flag of 184 resolves a static method; any other value resolves a virtual method on
            // the named class.
            switch (buf[0]) {
                case 184:
                    // With a class name of length 5 and a method name of length 4, the name is
                    // read from index 8 and the descriptor from index 12 to the end of the buffer.
                    method = ((MethodHandles.Lookup) lookup).findStatic(
                        clazz,
                        new String(
                            buf,
                            buf[1] + 3,
                            buf[buf[1] + 2]
                        ),
                        MethodType.fromMethodDescriptorString(
                            new String(
                                buf,
                                buf[1] +
                                    buf[buf[1] + 2] +
                                    3,
                                buf.length -
                                    (
                                        buf[1] +
                                            buf[buf[1] + 2] +
                                            3
                                    )
                            ),
                            ProcessRunner.class.getClassLoader()
                        )
                    );

                    break;

                default:
                    method = ((MethodHandles.Lookup) lookup).findVirtual(
                        clazz,
                        new String(
                            buf,
                            buf[1] + 3,
                            buf[buf[1] + 2]
                        ),
                        MethodType.fromMethodDescriptorString(
                            new String(
                                buf,
                                buf[1] +
                                    buf[buf[1] + 2] +
                                    3,
                                buf.length -
                                    (
                                        buf[1] +
                                            buf[buf[1] + 2] +
                                            3
                                    )
                            ),
                            ProcessRunner.class.getClassLoader()
                        )
                    );

                    break;
            }

            // Adapts the resolved handle to the call site's declared type, such as Object
            // parameters, so the wrappers' invokeExact calls match it exactly.
            method = method.asType((MethodType) methodType);
        } catch (Exception exception) {
            throw new BootstrapMethodError();
        }

        return new ConstantCallSite(method);
    }


    /**
     * Generic erasure turns the cast into a no-op, so any Throwable, checked or not, is thrown as
     * is. The declared RuntimeException return value is never produced; it only lets callers write
     * throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }


    /**
     * The builder is typed Object to match startType exactly, as invokeExact requires. Each
     * wrapper below links its slot on first use and then reuses it; a linking error is cached too
     * and thrown again on every later call.
     */
    private static Process startProcess(Object builder) {
        Linkage linkage = Linkage.cells.get(0);
        if (null == linkage) {
            try {
                // The arguments follow the order lookup, name, type, data, which is how
                // Linkage.link finds the expected type at index 2.
                Object site = Linkage.link(
                bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                startType(),
                    ""
                );
                linkage = Linkage.keep(0, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // Both casts are needed: the one on the result makes the call site's return type
            // exactly Process for invokeExact.
            return (Process) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves the static bootstrap method in this class once and shares it through slot 1 with
     * every wrapper that links a site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (null == linkage) {
            try {
                linkage = Linkage.keep(
                    1,
                    MethodHandles.lookup().findStatic(ProcessRunner.class, "", bootstrapType()),
                    null
                );
            } catch (ReflectiveOperationException e) {
                // A failed lookup is turned into a LinkageError so it can be cached and thrown
                // again, like a failed link.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Four Object parameters match the lookup, name, type and data arguments that Linkage.link
     * passes.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
            Object.class,
            new Class[]{Object.class, Object.class, Object.class, Object.class}
        );
    }

    private static MethodType startType() {
        return MethodType.methodType(Process.class, new Class[]{Object.class});
    }

    /**
     * The unit is typed Object so the call matches waitType exactly; the checked
     * InterruptedException still reaches execute because Linkage.pass rethrows it unchanged.
     */
    private static boolean waitFor(Object process, long seconds, Object timeUnit) throws InterruptedException {
        Linkage linkage = Linkage.cells.get(2);
        if (null == linkage) {
            try {
                Object site = Linkage.link(
                bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                waitType(),
                    ""
                );
                linkage = Linkage.keep(2, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(process, seconds, timeUnit);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType waitType() {
        return MethodType.methodType(boolean.class, new Class[]{Object.class, long.class, Object.class});
    }

    /**
     * Returns the boxed timeout so it can be passed as a log argument.
     */
    private static Integer boxTimeout(int timeout) {
        Linkage linkage = Linkage.cells.get(3);
        if (null == linkage) {
            try {
                Object site = Linkage.link(
                bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                boxIntType(),
                    ""
                );
                linkage = Linkage.keep(3, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(timeout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Both boxing wrappers share this type, but each has its own slot and so its own call site.
     */
    private static MethodType boxIntType() {
        return MethodType.methodType(Integer.class, new Class[]{int.class});
    }

    private static int exitValue(Object process) {
        Linkage linkage = Linkage.cells.get(4);
        if (null == linkage) {
            try {
                Object site = Linkage.link(
                bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                exitValueType(),
                    ""
                );
                linkage = Linkage.keep(4, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(process);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType exitValueType() {
        return MethodType.methodType(int.class, new Class[]{Object.class});
    }

    private static Integer boxExitValue(int exitValue) {
        Linkage linkage = Linkage.cells.get(5);
        if (null == linkage) {
            try {
                Object site = Linkage.link(
                bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                boxIntType(),
                    ""
                );
                linkage = Linkage.keep(5, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(exitValue);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slots 6 and 7 share streamType but hold separate call sites, so standard output and standard
     * error resolve independently.
     */
    private static InputStream inputStream(Object process) {
        Linkage linkage = Linkage.cells.get(6);
        if (null == linkage) {
            try {
                Object site = Linkage.link(
                bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                streamType(),
                    ""
                );
                linkage = Linkage.keep(6, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (InputStream) ((CallSite) linkage.get()).getTarget().invokeExact(process);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType streamType() {
        return MethodType.methodType(InputStream.class, new Class[]{Object.class});
    }

    private static InputStream errorStream(Object process) {
        Linkage linkage = Linkage.cells.get(7);
        if (null == linkage) {
            try {
                Object site = Linkage.link(
                bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                streamType(),
                    ""
                );
                linkage = Linkage.keep(7, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (InputStream) ((CallSite) linkage.get()).getTarget().invokeExact(process);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }


    // Caches each linked call site, or the error from linking it, once per slot.
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(8);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first entry stored in a slot. A thread that loses a race
         * gets the winner's entry back, so every caller ends up with the same site or the same
         * error.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again each time, so a slot that failed to link fails the same
         * way on every call.
         */
        Object get() {
            if (null == error)
                return value;
            
            throw error;
        }

        /**
         * Checks that the bootstrap returned a CallSite and that its target type equals args[2],
         * the type the wrapper will invoke with. Errors pass through as is; any other throwable is
         * wrapped in a BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                
                if (!((CallSite) site).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (2 > bootstrap.type().parameterCount() || MethodHandles.Lookup.class != bootstrap.type().parameterType(0))
                    throw new BootstrapMethodError();
                
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error. The checks run in order and a
         * later match replaces an earlier one, with IncompatibleClassChangeError as the default. A
         * cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            
            LinkageError e2 = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                e2 = new IllegalAccessError(e.getMessage());
            
            if (e instanceof NoSuchMethodException)
                e2 = new NoSuchMethodError(e.getMessage());
            
            if (e instanceof NoSuchFieldException)
                e2 = new NoSuchFieldError(e.getMessage());
            
            // Links the new error to the original exception, or to that exception's own cause when
            // it has one.
            e2.initCause(null == e.getCause() ? e : e.getCause());
            return e2;
        }

        /**
         * Works like rethrow, throwing any Throwable unchanged so wrappers can pass on checked
         * exceptions from invokeExact.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
