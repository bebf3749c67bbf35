/*
 * Runs a logged action on a service object, routing each step through call sites that are linked
 * lazily at runtime instead of through direct calls. The public entry a calls five private
 * helpers. Each helper reads its slot in the shared Linkage.cells array. On first use it asks
 * Linkage.site to run the bootstrap Jm, whose handle is itself cached in slot 1. Jm decodes its
 * packed argument into an owner class, method name and descriptor and returns a ConstantCallSite,
 * so later calls in that slot reuse the same target, and a linking failure is stored in the slot
 * and rethrown instead.
 */
package ru.branora.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class f {
    private static final Logger LOG = LoggerFactory.getLogger(f.class);

    /**
     * The first message is built before dispatch runs and the second after it, each from a fresh
     * conversion of service. The first call of each helper pays the linking cost, and later calls
     * read the cached slot.
     */
    public static void a(b_2 service) {
        LOG.info(h$i.C(""), formatPair(toEntry(service),
                h$i.C("")));
        dispatch(service);
        LOG.info(h$i.C(""), formatPairAlt(toWrapper(service),
                h$i.C("")));
    }


    /**
     * Bootstrap for the call sites of this class: decodes the packed target
     * (owner class, method name and descriptor) and binds it as a constant call site.
     */
    private static Object Jm(Object lookup, Object keySource, Object type, Object encoded) {
        MethodHandle handle;
        try {
            // The four state words start at zero and are never reset, so each eight-character
            // block is XORed with state that depends on every earlier block. The same keySource
            // and encoded pair always decodes the same way.
            int first = 0;
            int second = 0;
            int third = 0;
            int fourth = 0;
            int[] key = new int[4];
            char[] keyChars;
            // Accepts either a char[] or a String. Anything else fails the String cast inside the
            // catch and reaches the outer handler.
            try {
                keyChars = (char[]) keySource;
            } catch (Exception e) {
                keyChars = ((String) keySource).toCharArray();
            }
            // Packs the first eight key characters into four ints, with the odd index in the high
            // half: keyChars[0]=0x0001 and keyChars[1]=0x0002 give key[0]=0x00020001. A key
            // shorter than eight characters throws ArrayIndexOutOfBoundsException, which the outer
            // catch turns into BootstrapMethodError.
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                data = (char[]) encoded;
            } catch (Exception e) {
                data = ((String) encoded).toCharArray();
            }
            int length = data.length;
            for (int index = 0; index < length; index++) {
                // the key stream is advanced every eight characters
                if (index % 8 == 0) {
                    // Forty-eight rounds mix the four state words with key[round % 4] plus the
                    // round number, and the int additions wrap silently on overflow.
                    for (int round = 0; round <= 47; round++) {
                        second += first + (first << 6 ^ first >> 8) + (key[round % 4] + round);
                        first += second + (second << 6 ^ second >> 8) + (key[round % 4] + round);
                        fourth += third + (third << 6 ^ third >> 8) + (key[round % 4] + round);
                        third += fourth + (fourth << 6 ^ fourth >> 8) + (key[round % 4] + round);
                    }
                }
                // The state is fixed within a block, so positions 0 and 4 get the same mask, as do
                // 1 and 5, and so on. The char cast keeps the low 16 bits, so first and third
                // contribute their upper halves after the shift, while second and fourth
                // contribute their lower halves.
                switch (index % 8) {
                    case 0:
                    case 4:
                        data[index] = (char) (first >> 16 ^ data[index]);
                        break;
                    case 1:
                    case 5:
                        data[index] = (char) (second ^ data[index]);
                        break;
                    case 2:
                    case 6:
                        data[index] = (char) (third >> 16 ^ data[index]);
                        break;
                    case 3:
                    case 7:
                        data[index] = (char) (fourth ^ data[index]);
                        break;
                    default:
                        break;
                }
            }
            // The decoded layout is data[0] the call kind, data[1] the owner name length, the
            // owner name, one length char for the method name, the name, then the descriptor to
            // the end. With classLength 10 and nameLength 3, the owner is chars 2 to 11, the name
            // length sits at 12, the name is 13 to 15 and descriptorStart is 16.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            int classLength = data[1];
            int nameLength = data[classLength + 2];
            int descriptorStart = classLength + nameLength + 3;
            String name = new String(data, classLength + 3, nameLength);
            // The descriptor is resolved with f's class loader, so its parameter types must be
            // visible to that loader.
            MethodType descriptor = MethodType.fromMethodDescriptorString(
                    new String(data, descriptorStart, data.length - descriptorStart), f.class.getClassLoader());
            MethodHandle target;
            // 0xB8 is the invokestatic opcode; anything else is bound as a virtual call
            switch (data[0]) {
                case '\u00b8':
                    target = ((MethodHandles.Lookup) lookup).findStatic(owner, name, descriptor);
                    break;
                default:
                    target = ((MethodHandles.Lookup) lookup).findVirtual(owner, name, descriptor);
                    break;
            }
            // asType adapts the found handle to the exact type the call site was requested with,
            // and the constant site is never rebound.
            handle = target.asType((MethodType) type);
        } catch (Exception e) {
            // Any failure in decoding, class loading or lookup surfaces only as a
            // BootstrapMethodError with no cause.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    private static String formatPair(Object p0, Object p1) {
        // Slot 0 caches this call site, and a cached failure makes current.get() rethrow the
        // stored LinkageError.
        Linkage current = Linkage.cells.get(0);
        if (current == null) {
            try {
                current = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                current = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact takes its expected type from the static types here,
            // (Object,Object)String, which matches stringPairType. Dropping the String cast would
            // change that type and fail with WrongMethodTypeException.
            return (String) ((CallSite) current.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches a handle to a static method of f with the four-Object signature from
     * bootstrapType, the shape Jm has. Every other slot passes this handle to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage current = Linkage.cells.get(1);
        if (current == null) {
            try {
                current = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(f.class, "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                current = Linkage.keep(1, null,
                        Linkage.failure(e));
            } catch (LinkageError error) {
                current = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) current.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringPairType() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * This uses the same lazy linking in slot 2 with type (Object)c_2, so the c_2 cast must stay
     * for invokeExact to match.
     */
    private static c_2 toEntry(Object p0) {
        Linkage current = Linkage.cells.get(2);
        if (current == null) {
            try {
                current = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType(), ""), null);
            } catch (LinkageError error) {
                current = Linkage.keep(2, null, error);
            }
        }
        try {
            return (c_2) ((CallSite) current.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType wrapType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(c_2.class, parameters);
    }

    /**
     * The call in slot 3 is a bare statement, so its symbolic return type is void, matching
     * voidType.
     */
    private static void dispatch(Object p0) {
        Linkage current = Linkage.cells.get(3);
        if (current == null) {
            try {
                current = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                current = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) current.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }

    }

    private static MethodType voidType() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * This shares stringPairType with formatPair but keeps its own slot 4, so the two get
     * independent call sites.
     */
    private static String formatPairAlt(Object p0, Object p1) {
        Linkage current = Linkage.cells.get(4);
        if (current == null) {
            try {
                current = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                current = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) current.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 5 is a second site of type wrapType, linked separately from slot 2.
     */
    private static c_2 toWrapper(Object p0) {
        Linkage current = Linkage.cells.get(5);
        if (current == null) {
            try {
                current = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapType(), ""), null);
            } catch (LinkageError error) {
                current = Linkage.keep(5, null, error);
            }
        }
        try {
            return (c_2) ((CallSite) current.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Holds one linking outcome per slot, either a value or the LinkageError raised while
     * producing it.
     */
    private static final class Linkage {
        /**
         * Six slots, indexed 0 to 5 by the helpers above. An empty slot means the site is not yet
         * linked.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            // The first stored outcome wins. If two threads link at once, the loser's result is
            // dropped and both return what is in the slot.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * A slot that failed to link fails the same way on every call and never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Expects args as lookup, name, type and data, so args[2] is the requested MethodType. A
         * non-CallSite result or a target of another type is rejected. Errors pass through
         * unchanged, and other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                Object out = boot.invokeWithArguments(args);
                if (!(out instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) out).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return out;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a LinkageError cause as it is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching errors, and
         * anything else becomes IncompatibleClassChangeError. The new error's cause is the
         * original's cause when present, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Rethrows any Throwable unchanged, checked or not, because the cast to T is erased and
         * checks nothing at runtime. It never returns, and the RuntimeException result lets
         * callers write throw Linkage.pass(t) so the compiler sees the path end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
