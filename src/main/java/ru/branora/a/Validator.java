/*
 * Runs named checks against a shared c_2 settings object and throws d_2 carrying a non-zero result
 * code when a check fails. Each check method passes a subject string to check, which gathers
 * values into a list and reduces it to an int code. It gets these values only through the
 * linkedXxx helpers. Each helper links a method-handle call site once through the Zx bootstrap. It
 * stores the site, or the LinkageError that linking raised, in its own slot of Linkage.cells, then
 * invokes the site's target with exact types. The slots are static, so every Validator instance
 * shares one linked site per helper.
 */
package ru.branora.a;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Validator {

    private static final Logger log = LoggerFactory.getLogger(Validator.class);

    /**
     * One c_2 is created per Validator. getSettings hands out this same reference, so changes a
     * caller makes to it are what later checks read.
     */
    private c_2 settings = new c_2();
    /**
     * Package-private, so only code in ru.branora.a can create a Validator.
     */
    Validator(){}

    public final c_2 getSettings() {
        return this.settings;
    }

    /**
     * The four check methods differ only in the subject string they pass to check. The first three
     * get it from h$i.C and checkFourth gets it from b$i.t.
     */
    final void checkFirst() throws d_2 {
        this.check(h$i.C(""));
    }

    final void checkSecond() throws d_2 {
        this.check(h$i.C(""));
    }

    final void checkThird() throws d_2 {
        this.check(h$i.C(""));
    }

    final void checkFourth() throws d_2 {
        this.check(b$i.t(""));
    }

    // Collects the settings entries for the subject and fails when the resulting check code is non-zero
    private void check(String subject) throws d_2 {
        // The list always starts with two entries. The first is a String from linkedString0
        // applied to settings. The second is the result of passing a new builder through
        // linkedBuilder3 with the subject, then linkedBuilder2 with a second settings-derived
        // String, then linkedString1.
        List<Object> feedbackList = new ArrayList<>();
        feedbackList.add(linkedString0(this.settings, b$i.t("")));
        feedbackList.add(linkedString1(linkedBuilder2(linkedBuilder3(new StringBuilder(), subject),
                linkedString4(this.settings, b$i.t("")))));
        // Named entries are added only when linkedBoolean5 accepts the subject. Otherwise the code
        // is computed from the two leading entries alone.
        if (linkedBoolean5(subject, b$i.t(""))) {
            Iterator iterator = linkedSet6(this.settings.c).iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                // A name is kept only if all three tests reject it. Each kept name adds two
                // entries in order. For a set {a, b} with nothing excluded, the list grows by a,
                // value(a), b, value(b), in whatever order the set's iterator yields them.
                if (!linkedBoolean7(name, b$i.t(""))
                        && !linkedBoolean8(name, b$i.t(""))
                        && !linkedBoolean9(name, b$i.t(""))) {
                    feedbackList.add(name);
                    feedbackList.add(linkedString10(this.settings, name));
                }
            }
        }
        int errorCode;
        // linkedInt11 reduces the whole list to one int, and only zero lets check return normally.
        // A non-zero code goes into the exception twice: once as its own argument and once inside
        // the message.
        if ((errorCode = linkedInt11(feedbackList)) != 0) {
            // The builder calls nest inside out, so the builder receives the prefix first, then
            // the subject, a string, the code and a final string. linkedString12 then turns it
            // into the message.
            throw new d_2(linkedString12(linkedBuilder13(linkedBuilder14(linkedBuilder15(linkedBuilder16(
                    new StringBuilder(b$i.t("")), subject), b$i.t("")), errorCode), b$i.t(""))), errorCode);
        }
    }

    // Bootstrap for the linked call sites: decodes the target class, member name and descriptor
    private static Object Zx(Object lookup, Object keySource, Object callType, Object encoded) {
        // Every Exception raised while decoding or looking up, such as a bad cast, a too-short
        // array, an unknown class or a missing member, ends as a BootstrapMethodError.
        // Linkage.site rethrows it unchanged because it is an Error.
        try {
            char[] keyChars;
            try {
                // The key source may arrive as a char[] or a String. A failed cast falls through
                // to the String branch. Fewer than eight chars makes the indexing below throw.
                keyChars = (char[]) keySource;
            } catch (Exception e) {
                keyChars = ((String) keySource).toCharArray();
            }
            int[] key = new int[4];
            // Pairs of chars are packed into one int with the odd-indexed char in the high half.
            // For example, chars 0x41 at index 0 and 0x42 at index 1 give key[0] = 0x00420041.
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] arr;
            try {
                // When a char[] is passed it is decoded in place, so the caller's array is
                // altered. A String is first copied by toCharArray.
                arr = (char[]) encoded;
            } catch (Exception e) {
                arr = ((String) encoded).toCharArray();
            }
            // Decrypt in place
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int s4 = 0;
            int len = arr.length;
            // The keystream is refreshed at i = 0, 8, 16 and so on. Each refresh runs 48 more
            // rounds on s1 to s4, continuing from their previous values, so later blocks depend on
            // earlier refreshes. All arithmetic is int and wraps on overflow.
            for (int i = 0; i < len; i++) {
                if (i % 8 == 0) {
                    for (int r = 0; r <= 47; r++) {
                        // Each round mixes in key[r % 4] + r, cycling through the four key words
                        // 12 times. The s1/s2 pair and the s3/s4 pair never read each other; they
                        // share only the key schedule.
                        s2 += s1 + (s1 << 6 ^ s1 >> 8) + (key[r % 4] + r);
                        s1 += s2 + (s2 << 6 ^ s2 >> 8) + (key[r % 4] + r);
                        s4 += s3 + (s3 << 6 ^ s3 >> 8) + (key[r % 4] + r);
                        s3 += s4 + (s4 << 6 ^ s4 >> 8) + (key[r % 4] + r);
                    }
                }
                // The compound ^= narrows the int to its low 16 bits. So >> 16 selects bits 16 to
                // 31 of s1 or s3, while s2 and s4 contribute bits 0 to 15. Cases 4 to 7 repeat
                // cases 0 to 3 with the same state, so chars i and i + 4 of a block get the same
                // mask.
                switch (i%8) {
                    case 0: arr[i] ^= s1 >> 16; break;
                    case 1: arr[i] ^= s2; break;
                    case 2: arr[i] ^= s3 >> 16; break;
                    case 3: arr[i] ^= s4; break;
                    case 4: arr[i] ^= s1 >> 16; break;
                    case 5: arr[i] ^= s2; break;
                    case 6: arr[i] ^= s3 >> 16; break;
                    case 7: arr[i] ^= s4; break;
                }
            }
            // Layout: kind, class name length, class name, member name length, member name, descriptor
            Class owner = Class.forName(new String(arr, 2, arr[1]));
            MethodHandle mh;
            // Kind 184 selects a static lookup. Any other kind selects a virtual lookup, whose
            // handle takes the receiver as its first parameter.
            switch (arr[0]) {
                case (char)184:
                    mh = ((MethodHandles.Lookup) lookup).findStatic(
                            owner,
                            new String(arr, arr[1] + 3, arr[arr[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(arr, arr[1] + arr[arr[1] + 2] + 3,
                                               arr.length - (arr[1] + arr[arr[1] + 2] + 3)),
                                    Validator.class.getClassLoader()));
                    break;
                default:
                    mh = ((MethodHandles.Lookup) lookup).findVirtual(
                            owner,
                            new String(arr, arr[1] + 3, arr[arr[1] + 2]),
                            MethodType.fromMethodDescriptorString(
                                    new String(arr, arr[1] + arr[arr[1] + 2] + 3,
                                               arr.length - (arr[1] + arr[arr[1] + 2] + 3)),
                                    Validator.class.getClassLoader()));
                    break;
            }
            MethodType mgType = (MethodType) callType;
            // asType inserts the casts that let the Object-typed site call a member with narrower
            // parameter or return types. A mismatch that cannot be adapted throws
            // WrongMethodTypeException, which the catch below turns into BootstrapMethodError.
            if (!mgType.equals(mh.type())) {
                mh = mh.asType(mgType);
            }
            // A ConstantCallSite's target never changes, which is why each helper may cache the
            // site permanently.
            return new ConstantCallSite(mh);
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }

    /**
     * All linkedXxx helpers follow this pattern with their own slot. The first caller links the
     * site. Racing threads may each run the bootstrap, but keep retains only the first result, so
     * every caller sees one site. A stored error is rethrown by get on every later call.
     */
    private static String linkedString0(Object first, Object second) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Zx receives these four values as lookup, key source, call type and encoded
                // member. Linkage.site then checks the returned target against the third value.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static shape to match the site type exactly, here
            // (Object, Object) returning String. The cast and the Object parameters are what make
            // it match.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            // Anything the target throws, checked or not, reaches the caller unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the bootstrap handle rather than a call site, so call-site helpers use slots 0
     * and 2 to 17. The static lookup uses the four-Object signature that Zx has.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Validator.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so they can be
                // stored and rethrown like other linking errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must stay identical to Zx's parameter and return types, or findStatic will not find the
     * bootstrap.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }

    /**
     * Each type helper must describe exactly the invokeExact call in the helper that uses it. If
     * it does not, Linkage.site rejects the target or invokeExact throws WrongMethodTypeException.
     */
    private static MethodType stringPairType() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class});
    }

    private static String linkedString1(Object first) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringSingleType() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class});
    }

    private static StringBuilder linkedBuilder2(Object first, Object second) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderPairType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class});
    }

    private static StringBuilder linkedBuilder3(Object first, Object second) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString4(Object first, Object second) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean linkedBoolean5(Object first, Object second) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanPairType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[]{Object.class, Object.class});
    }

    private static Set linkedSet6(Object first) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setSingleType() {
        return MethodType.methodType(Set.class, new Class<?>[]{Object.class});
    }

    private static boolean linkedBoolean7(Object first, Object second) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean linkedBoolean8(Object first, Object second) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean linkedBoolean9(Object first, Object second) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String linkedString10(Object first, Object second) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The (int) cast keeps the return primitive so that invokeExact matches intSingleType.
     */
    private static int linkedInt11(Object first) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intSingleType() {
        return MethodType.methodType(Integer.TYPE, new Class<?>[]{Object.class});
    }

    private static String linkedString12(Object first) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSingleType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(first);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder linkedBuilder13(Object first, Object second) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The second parameter stays a primitive int to match builderIntType. Passing it boxed would
     * break invokeExact.
     */
    private static StringBuilder linkedBuilder14(Object first, int second) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderIntType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Integer.TYPE});
    }

    private static StringBuilder linkedBuilder15(Object first, Object second) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder linkedBuilder16(Object first, Object second) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds the outcome of one linking attempt: either a value or the LinkageError raised while
     * producing it.
     */
    private static final class Linkage {
        /**
         * There are 18 slots, one for each index from 0 to 17 that the helpers use. Any other
         * index throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins. A thread that loses the compareAndSet discards its own result and
         * returns the stored one, even when the two differ in success.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * The same error instance is thrown on every call, so a failed link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * invokeWithArguments spreads the array into the bootstrap's parameters. The result must
         * be a CallSite whose target type equals arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only bootstraps with at least two parameters whose first is a Lookup.
                // identity on the class in arguments[2] then casts the bootstrap's result, and a
                // wrong type surfaces as a wrapped ClassCastException.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned directly. Otherwise the error type follows the
            // exception type: IllegalAccessException gives IllegalAccessError,
            // NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
            // NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the original cause when present, else the exception itself. For
                // example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
                // caused by that exception.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Because of erasure, the cast to T is not checked at run time, so the Throwable is thrown
         * exactly as received. The RuntimeException return type lets callers write throw pass(...)
         * to end a path without declaring checked exceptions.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
