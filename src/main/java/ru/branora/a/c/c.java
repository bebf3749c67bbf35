/*
 * Runs one fixed sequence of steps in which every helper call goes through a lazily linked call
 * site, not a direct method call. Each private helper owns one slot in the shared Linkage table.
 * On first use it runs the bootstrap method to build a CallSite and stores it there, or stores the
 * LinkageError if linking failed. After that, every call invokes the cached target with
 * invokeExact. The bootstrap method recovers an owner class, a method name and a descriptor from
 * its key and data arguments, then finds a static or virtual method and adapts it to the requested
 * type. Slot 1 holds the bootstrap handle itself, and slots 0 and 2 through 11 each belong to one
 * helper.
 */
package ru.branora.a.c;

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
import ru.branora.a.h;

public final class c extends h {

    /**
     * Obtains a service, converts it to settings, then derives a candidate path from a fixed
     * target and resolves the final path from it. It emits the settings with that path and a
     * second pair of values, then passes the service to the one-argument a overload. Each step
     * feeds the next, so the order cannot change.
     */
    public static void a(String... args) {
        b_2 service = currentB();
        c_2 settings = convert(service);
        String target = asString(c$c.P(""));
        File targetFile = toFile(new File(target));
        String normalizedTarget = normalize(targetFile);
        // The candidate is the target after it has been wrapped as a File, normalized, and
        // resolved against a single extra segment.
        String candidate = resolveBase(normalizedTarget, new String[]{c$c.P("")}).toString();

        // Fall back to the original target when the resolved candidate does not pass the check
        if (!check(resolvePath(candidate, new String[0]).toFile())) {
            candidate = target;
        }

        // The result path is resolved from whichever string was kept, either the candidate or the
        // unmodified target.
        Path resultPath = resolveTarget(candidate, new String[]{c$c.P(""), c$c.P("")});
        emit(settings, c$c.P(""), resultPath.toString());
        emitSecond(settings, c$c.P(""), c$c.P(""));
        a(service);
    }

    // Decodes the call-site descriptor (kind, owner class, method name, method type)
    // with the given key and links the call site to the resolved method.
    private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
        MethodHandle $mh;
        try {
            int $k0 = 0, $k1 = 0, $k2 = 0, $k3 = 0;
            int[] $k = new int[4];
            char[] $c;
            // The key may arrive as a char array or as a String. A failed cast throws
            // ClassCastException, which is caught here, and the String branch then converts the
            // key.
            try {
                $c = (char[]) key;
            } catch (Exception $keyEx) {
                $c = ((String) key).toCharArray();
            }
            // Packs the first eight key chars into four ints, two chars per int with the odd index
            // in the high half. A key shorter than eight chars throws inside the outer try and
            // ends as BootstrapMethodError.
            $k[0] = $c[1] << 16 | $c[0];
            $k[1] = $c[3] << 16 | $c[2];
            $k[2] = $c[5] << 16 | $c[4];
            $k[3] = $c[7] << 16 | $c[6];

            char[] $b;
            try {
                $b = (char[]) data;
            } catch (Exception $dataEx) {
                $b = ((String) data).toCharArray();
            }

            // Decodes the data in place by XORing each char with a keystream that depends only on
            // the key and the char's position.
            for (int $i = 0; $i < $b.length; $i++) {
                if (($i % 8) == 0) {
                    // Before each block of eight chars, the four state words are remixed through
                    // 48 rounds, cycling through the packed key words. This means chars 0 to 7 use
                    // one state and chars 8 to 15 use the next.
                    for (int r = 0; r <= 47; r++) {
                        $k1 += $k0 + ($k0 << 6 ^ $k0 >> 8) + ($k[r % 4] + r);
                        $k0 += $k1 + ($k1 << 6 ^ $k1 >> 8) + ($k[r % 4] + r);
                        $k3 += $k2 + ($k2 << 6 ^ $k2 >> 8) + ($k[r % 4] + r);
                        $k2 += $k3 + ($k3 << 6 ^ $k3 >> 8) + ($k[r % 4] + r);
                    }
                }
                // The compound XOR narrows its result to char, so only the low 16 bits of each int
                // count. The shifted cases therefore take a word's upper half. Positions 0 and 4
                // both use the upper half of k0, for example.
                switch ($i % 8) {
                    case 0:
                        $b[$i] ^= $k0 >> 16;
                        break;
                    case 1:
                        $b[$i] ^= $k1;
                        break;
                    case 2:
                        $b[$i] ^= $k2 >> 16;
                        break;
                    case 3:
                        $b[$i] ^= $k3;
                        break;
                    case 4:
                        $b[$i] ^= $k0 >> 16;
                        break;
                    case 5:
                        $b[$i] ^= $k1;
                        break;
                    case 6:
                        $b[$i] ^= $k2 >> 16;
                        break;
                    case 7:
                        $b[$i] ^= $k3;
                        break;
                }
            }

            // Decoded layout: char 0 is the call kind, char 1 is the owner name length n, and the
            // owner name follows from index 2. With n = 5 the name fills chars 2 to 6 and char 7
            // holds the method name length m. With m = 3 the method name fills chars 8 to 10, and
            // the descriptor runs from char 11 to the end.
            Class cls = Class.forName(new String($b, 2, $b[1]));
            MethodHandle $target;
            switch ($b[0]) {
                // 184 is the JVM invokestatic opcode, so this kind links a static method. Every
                // other kind is looked up as a virtual method on the owner class.
                case 0xB8 /*184*/:
                    $target = ((MethodHandles.Lookup) lookup).findStatic(cls, new String($b, $b[1] + 3, $b[$b[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String($b, $b[1] + $b[$b[1] + 2] + 3, $b.length - ($b[1] + $b[$b[1] + 2] + 3)),
                                    c.class.getClassLoader()));
                    break;
                default:
                    $target = ((MethodHandles.Lookup) lookup).findVirtual(cls, new String($b, $b[1] + 3, $b[$b[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String($b, $b[1] + $b[$b[1] + 2] + 3, $b.length - ($b[1] + $b[$b[1] + 2] + 3)),
                                    c.class.getClassLoader()));
                    break;
            }
            // Adapts the found handle to the exact type the call site asked for. Without this, the
            // type check in Linkage.site and the invokeExact calls in the helpers would fail.
            $mh = $target.asType((MethodType) type);
        } catch (Exception $ex) {
            // Any failure in decoding, lookup or adaptation surfaces as a BootstrapMethodError
            // with no cause attached.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite($mh);
    }

    /**
     * Uses slot 0. If another thread stores its Linkage first, keep returns that stored one, so
     * every thread uses a single call site.
     */
    private static c_2 convert(Object $P0) {
        Linkage $l;
        $l = Linkage.cells.get(0);
        if ($l == null) {
            try {
                $l = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", convertType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(0, null, $e);
            }
        }
        try {
            // invokeExact needs the static argument and result types to equal the linked type
            // exactly, here (Object) returning c_2. This is why the parameter is declared Object
            // and the result is cast. Changing either would throw WrongMethodTypeException.
            return (c_2) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    /**
     * Caches the handle of the bootstrap method in slot 1, which every other helper passes to
     * Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage $l = Linkage.cells.get(1);
        if ($l == null) {
            try {
                $l = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(c.class, "",
                                bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException $rx) {
                // Lookup failures are turned into the matching LinkageError, so they are cached
                // and rethrown the same way as link errors.
                $l = Linkage.keep(1, null, Linkage.failure($rx));
            } catch (LinkageError $e) {
                $l = Linkage.keep(1, null, $e);
            }
        }
        return (MethodHandle) $l.get();
    }

    /**
     * The bootstrap method takes four Object parameters and returns Object. Linkage.site passes
     * exactly four arguments: lookup, name, type and data.
     */
    private static MethodType bootstrapType() {
        Class[] $acls = new Class[4];
        $acls[0] = Object.class;
        $acls[1] = Object.class;
        $acls[2] = Object.class;
        $acls[3] = Object.class;
        Class[] $pcls = $acls;
        return MethodType.methodType(Object.class, $pcls);
    }

    private static MethodType convertType() {
        Class[] $acls = new Class[1];
        $acls[0] = Object.class;
        Class[] $pcls = $acls;
        return MethodType.methodType(c_2.class, $pcls);
    }

    /**
     * Uses slot 2 and a no-argument type returning b_2. Its invokeExact call therefore passes
     * nothing.
     */
    private static b_2 currentB() {
        Linkage $l;
        $l = Linkage.cells.get(2);
        if ($l == null) {
            try {
                $l = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", currentBType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(2, null, $e);
            }
        }
        try {
            return (b_2) ((CallSite) $l.get()).getTarget()
                    .invokeExact();
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    private static MethodType currentBType() {
        Class[] $acls = new Class[0];
        Class[] $pcls = $acls;
        return MethodType.methodType(b_2.class, $pcls);
    }

    private static String asString(Object $P0) {
        Linkage $l;
        $l = Linkage.cells.get(3);
        if ($l == null) {
            try {
                $l = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", asStringType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(3, null, $e);
            }
        }
        try {
            return (String) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    private static MethodType asStringType() {
        Class[] $acls = new Class[1];
        $acls[0] = Object.class;
        Class[] $pcls = $acls;
        return MethodType.methodType(String.class, $pcls);
    }

    /**
     * Uses slot 4. The primitive boolean cast is required because the linked type returns boolean,
     * not Boolean.
     */
    private static boolean check(Object $P0) {
        Linkage $l;
        $l = Linkage.cells.get(4);
        if ($l == null) {
            try {
                $l = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(4, null, $e);
            }
        }
        try {
            return (boolean) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    private static MethodType checkType() {
        Class[] $acls = new Class[1];
        $acls[0] = Object.class;
        Class[] $pcls = $acls;
        return MethodType.methodType(boolean.class, $pcls);
    }

    /**
     * Shares resolveType with resolveBase and resolveTarget but keeps its own slot, 5. Each of the
     * three links its own call site even though their types are the same.
     */
    private static Path resolvePath(Object $P0, String[] $P1) {
        Linkage $l;
        $l = Linkage.cells.get(5);
        if ($l == null) {
            try {
                $l = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(5, null, $e);
            }
        }
        try {
            return (Path) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0, $P1);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    private static MethodType resolveType() {
        Class[] $acls = new Class[2];
        $acls[0] = Object.class;
        $acls[1] = String[].class;
        Class[] $pcls = $acls;
        return MethodType.methodType(Path.class, $pcls);
    }

    private static Path resolveBase(Object $P0, String[] $P1) {
        Linkage $l;
        $l = Linkage.cells.get(6);
        if ($l == null) {
            try {
                $l = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(6, null, $e);
            }
        }
        try {
            return (Path) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0, $P1);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    /**
     * Uses the Object-to-String shape of asString but its own slot, 7, so it links a separate
     * target.
     */
    private static String normalize(Object $P0) {
        Linkage $l;
        $l = Linkage.cells.get(7);
        if ($l == null) {
            try {
                $l = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", asStringType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(7, null, $e);
            }
        }
        try {
            return (String) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    private static File toFile(Object $P0) {
        Linkage $l;
        $l = Linkage.cells.get(8);
        if ($l == null) {
            try {
                $l = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toFileType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(8, null, $e);
            }
        }
        try {
            return (File) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    private static MethodType toFileType() {
        Class[] $acls = new Class[1];
        $acls[0] = Object.class;
        Class[] $pcls = $acls;
        return MethodType.methodType(File.class, $pcls);
    }

    private static Path resolveTarget(Object $P0, String[] $P1) {
        Linkage $l;
        $l = Linkage.cells.get(9);
        if ($l == null) {
            try {
                $l = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(9, null, $e);
            }
        }
        try {
            return (Path) ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0, $P1);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    /**
     * The void return type means the invokeExact result is discarded. A cast here would change the
     * expected type and break the exact match.
     */
    private static void emit(Object $P0, Object $P1, Object $P2) {
        Linkage $l;
        $l = Linkage.cells.get(10);
        if ($l == null) {
            try {
                $l = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", emitType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(10, null, $e);
            }
        }
        try {
            ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0, $P1, $P2);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    private static MethodType emitType() {
        Class[] $acls = new Class[3];
        $acls[0] = Object.class;
        $acls[1] = Object.class;
        $acls[2] = Object.class;
        Class[] $pcls = $acls;
        return MethodType.methodType(void.class, $pcls);
    }

    /**
     * Has the same shape as emit but a separate slot, 11, which is the last of the twelve.
     */
    private static void emitSecond(Object $P0, Object $P1, Object $P2) {
        Linkage $l;
        $l = Linkage.cells.get(11);
        if ($l == null) {
            try {
                $l = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", emitType(), ""),
                        null
                );
            } catch (LinkageError $e) {
                $l = Linkage.keep(11, null, $e);
            }
        }
        try {
            ((CallSite) $l.get()).getTarget()
                    .invokeExact($P0, $P1, $P2);
        } catch (Throwable $throw) {
            throw Linkage.pass($throw);
        }
    }

    /**
     * Holds one slot's result: a linked value or the error from linking it, never both.
     */
    private static final class Linkage {

        /**
         * Twelve slots, indexed 0 to 11. Each one is written at most once, because keep only sets
         * a slot that is still null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(12);
        final Object value;
        final LinkageError error;

        Linkage(Object $value, LinkageError $error) {
            value = $value;
            error = $error;
        }

        /**
         * compareAndSet lets only the first writer win a race. Reading back the slot returns the
         * winner's Linkage even when this call lost.
         */
        static Linkage keep(int $cell, Object $value, LinkageError $error) {
            cells.compareAndSet($cell, null,
                    new Linkage($value, $error));
            return cells.get($cell);
        }

        /**
         * A cached error is rethrown on every call, so a slot that failed to link fails the same
         * way each time, without retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name, type and data, then requires a CallSite whose
         * target type equals the requested type in args[2]. Errors pass through unchanged, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle $boot, Object... $args) {
            try {
                Object $r = $boot.invokeWithArguments($args);
                if (!($r instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) $r).getTarget().type().equals($args[2])) {
                    throw new WrongMethodTypeException();
                }
                return $r;
            } catch (Error $e) {
                throw $e;
            } catch (Throwable $t) {
                throw new BootstrapMethodError($t);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters whose first is a Lookup. It
         * then returns the bootstrap result converted through an identity handle of the class in
         * args[2], so a value of the wrong type fails during that conversion.
         */
        static Object constant(MethodHandle $boot, Object... $args) {
            try {
                if ($boot.type().parameterCount() < 2
                        || $boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) $args[2])
                        .invoke($boot.invokeWithArguments($args));
            } catch (Error $e) {
                throw $e;
            } catch (Throwable $t) {
                throw new BootstrapMethodError($t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned unchanged. Otherwise the result
         * defaults to IncompatibleClassChangeError and is replaced when the exception is one of
         * the three specific reflective types.
         */
        static LinkageError failure(ReflectiveOperationException $e) {
            if ($e.getCause() instanceof LinkageError) {
                return (LinkageError) $e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError($e.getMessage());
            if ($e instanceof IllegalAccessException) {
                result = new IllegalAccessError($e.getMessage());
            }
            if ($e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError($e.getMessage());
            }
            if ($e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError($e.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            result.initCause($e.getCause() == null ? $e : $e.getCause());
            return result;
        }

        /**
         * Throws any Throwable, checked ones included, without declaring it, because the cast to T
         * is erased. The RuntimeException return type lets callers write throw pass(t) so the
         * compiler sees the path end, but the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable $t) throws T {
            throw (T) $t;
        }
    }
}
