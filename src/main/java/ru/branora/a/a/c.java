/*
 * Runs one fixed configuration step. It obtains a b_2 object, derives a c_2 object from it, builds
 * a path string from decoded strings through a file and two path lookups, writes two values into
 * the c_2 object, and then hands the b_2 object to the one-argument a overload. Every call to
 * another type goes through a helper that links a call site on its first use and keeps it in one
 * slot of Linkage.cells. The link is made by the handle in slot 1, which decodes a char array into
 * an owner class, a member name and a descriptor.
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
import ru.branora.a.h;

public final class c extends h {
    /**
     * The steps depend on each other in order. The c_2 object comes from the b_2 object, each path
     * result feeds the next call, and the string from the last path call is the value passed to
     * apply.
     */
    public static void a(String... args) {
        b_2 service = getB2();
        c_2 settings = getC2(service);
        String name = asString(c$d.c(""));
        File file = toFile(new File(name));
        String path = asPathString(file);
        // Both path helpers take the previous result as a receiver-style Object and return a Path.
        // Calling toString on that Path turns it back into a plain string for the next step.
        String child = toPath(path, new String[]{ c$d.c("") }).toString();
        String resolved = resolvePath(child, new String[]{ c$d.c(""), c$d.c("") }).toString();
        apply(settings, c$d.c(""), resolved);
        apply2(settings, c$d.c(""), c$d.c(""));
        a(service);
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle that every other slot needs. It is looked up once, and
        // any lookup failure is stored there as a LinkageError that is thrown again on every later
        // call.
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(c.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException thrown) {
                // Reflective exceptions are checked exceptions, so they are first converted to the
                // matching LinkageError. Only a LinkageError can be stored in a cell.
                cell = Linkage.keep(1, null, Linkage.failure(thrown));
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(1, null, thrown);
            }
        }
        return (MethodHandle) cell.get();
    }

    // Decodes the encoded member reference with the given key and links it as a constant call site.
    private static Object bootstrapCall(Object lookup, Object name,
                                        Object kind, Object parameters) {
        char[] key = null;
        boolean invoke = false;
        boolean done = false;
        Object raw = null;
        boolean otherwise = false;
        Exception failure = null;
        // The outer loop runs only once, because otherwise is set to true at its start. Any
        // exception in the decoding or the lookup ends the loop, and the method then throws a
        // BootstrapMethodError with no cause.
        while (!otherwise) {
            try {
                otherwise = true;
                int s0 = 0, s1 = 0, s2 = 0, s3 = 0;
                int[] k = new int[4];
                boolean b1 = false;
                Exception exception = null;
                // The name argument may be a char[] or a String. The loop first tries the cast to
                // char[]. If that cast throws, the loop runs again with b1 set and converts a
                // String instead.
                while (true) {
                    if (b1) {
                        failure = exception;
                        key = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        b1 = true;
                        key = (char[]) (char[]) name;
                    }
                    catch (Exception e) {
                        exception = e;
                        continue;
                    }
                    break;
                }
                // The key must have at least eight chars. Each pair of chars is packed into one
                // int with the odd-index char in the high half. For example, key[0]=0x41 and
                // key[1]=0x42 give k[0]=0x00420041.
                k[0] = key[1] << 16 | key[0];
                k[1] = key[3] << 16 | key[2];
                k[2] = key[5] << 16 | key[4];
                k[3] = key[7] << 16 | key[6];
                boolean b2 = false;
                exception = null;
                while (true) {
                    if (b2) {
                        failure = exception;
                        raw = ((String) parameters).toCharArray();
                        break;
                    }
                    try {
                        b2 = true;
                        raw = (char[]) (char[]) parameters;
                    }
                    catch (Exception e) {
                        exception = e;
                        continue;
                    }
                    break;
                }
                int length = ((char[]) raw).length;
                for (int i = 0; i < length; i++) {
                    // At the start of every eight-char block, the four state words are stirred
                    // through 48 rounds, and each round mixes in k[r % 4] + r. The state carries
                    // over from one block to the next and is never reset, so the chars must be
                    // decoded in order from index 0.
                    if (i % 8 == 0) {
                        for (int r = 0; r <= 47; r++) {
                            s1 += s0 + (s0 << 6 ^ s0 >> 8) + (k[r % 4] + r);
                            s0 += s1 + (s1 << 6 ^ s1 >> 8) + (k[r % 4] + r);
                            s3 += s2 + (s2 << 6 ^ s2 >> 8) + (k[r % 4] + r);
                            s2 += s3 + (s3 << 6 ^ s3 >> 8) + (k[r % 4] + r);
                        }
                    }
                    // The cast to char keeps the low 16 bits. For this reason, positions using s0
                    // or s2 take those words' high halves through the shift by 16, while positions
                    // using s1 or s3 take their low halves. The same pattern repeats at positions
                    // 4 through 7.
                    switch (i % 8) {
                        case 0: ((char[]) raw)[i] = (char) (s0 >> 16 ^ ((char[]) raw)[i]);
                            break;
                        case 1: ((char[]) raw)[i] = (char) (s1 ^ ((char[]) raw)[i]);
                            break;
                        case 2: ((char[]) raw)[i] = (char) (s2 >> 16 ^ ((char[]) raw)[i]);
                            break;
                        case 3: ((char[]) raw)[i] = (char) (s3 ^ ((char[]) raw)[i]);
                            break;
                        case 4: ((char[]) raw)[i] = (char) (s0 >> 16 ^ ((char[]) raw)[i]);
                            break;
                        case 5: ((char[]) raw)[i] = (char) (s1 ^ ((char[]) raw)[i]);
                            break;
                        case 6: ((char[]) raw)[i] = (char) (s2 >> 16 ^ ((char[]) raw)[i]);
                            break;
                        case 7: ((char[]) raw)[i] = (char) (s3 ^ ((char[]) raw)[i]);
                            break;
                    }
                }
                // Decoded layout: raw[0] selects the lookup kind, and raw[1] is the length of the
                // class name, which starts at index 2. For example, with raw[1]=5 the name fills
                // indices 2 to 6.
                Class<?> owner = Class.forName(new String((char[]) raw, 2, ((char[]) raw)[1]));
                MethodHandle value;
                // With raw[1]=5, the member name length is at raw[7] and the name starts at index
                // 8. If that length is 3, the descriptor runs from index 11 to the end. A value of
                // 184 selects findStatic, and any other value selects findVirtual.
                switch (((char[]) raw)[0]) {
                    case 184:
                        value = ((MethodHandles.Lookup) lookup).findStatic(owner, new String((char[]) raw, ((char[]) raw)[1] + 3, ((char[]) raw)[((char[]) raw)[1] + 2]), MethodType.fromMethodDescriptorString(new String((char[]) raw, ((char[]) raw)[1] + ((char[]) raw)[((char[]) raw)[1] + 2] + 3, ((char[]) raw).length - (((char[]) raw)[1] + ((char[]) raw)[((char[]) raw)[1] + 2] + 3)), c.class.getClassLoader()));
                        break;
                    default:
                        value = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String((char[]) raw, ((char[]) raw)[1] + 3, ((char[]) raw)[((char[]) raw)[1] + 2]), MethodType.fromMethodDescriptorString(new String((char[]) raw, ((char[]) raw)[1] + ((char[]) raw)[((char[]) raw)[1] + 2] + 3, ((char[]) raw).length - (((char[]) raw)[1] + ((char[]) raw)[((char[]) raw)[1] + 2] + 3)), c.class.getClassLoader()));
                }
                // The asType call adapts the found handle to the type requested at the call site.
                // The helpers later use invokeExact, which needs that exact type.
                return new ConstantCallSite(value.asType((MethodType) kind));
            }
            catch (Exception thrown) {
                failure = thrown;
            }
        }
        throw new BootstrapMethodError();
    }

    /**
     * Type expected of the bootstrap method: the lookup, the name, the call type and one extra
     * argument, all as Object, returning Object.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {
                Object.class, Object.class, Object.class, Object.class });
    }

    private static MethodType c2Type() {
        return MethodType.methodType(c_2.class, new Class<?>[] { Object.class });
    }

    /**
     * The call's type returns c_2 and takes one Object, so it matches c2Type exactly. The cast of
     * the invokeExact result has to name c_2, because invokeExact fails on any difference in type.
     */
    private static c_2 getC2(Object arg0) {
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", c2Type(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(0, null, thrown);
            }
        }
        try {
            // If linking failed earlier, cell.get throws the stored LinkageError here on every
            // call. The pass call throws it again unchanged.
            return (c_2) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType b2Type() {
        return MethodType.methodType(b_2.class, new Class<?>[] {});
    }

    /**
     * Uses slot 2 for a call with no arguments. The rest of the linking pattern is the same as in
     * getC2.
     */
    private static b_2 getB2() {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", b2Type(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(2, null, thrown);
            }
        }
        try {
            return (b_2) ((CallSite) cell.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }

    /**
     * Uses slot 3. The same stringType is shared with asPathString, but each keeps its own slot,
     * so the two can link to different members.
     */
    private static String asString(Object arg0) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", stringType(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(3, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pathType() {
        return MethodType.methodType(Path.class, new Class<?>[] { Object.class, String[].class });
    }

    /**
     * Uses slot 4. It shares pathType with toPath, which uses slot 5, so the two helpers differ
     * only in the member decoded at link time.
     */
    private static Path resolvePath(Object arg0, String[] arg1) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", pathType(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(4, null, thrown);
            }
        }
        try {
            return (Path) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Path toPath(Object arg0, String[] arg1) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", pathType(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(5, null, thrown);
            }
        }
        try {
            return (Path) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType fileType() {
        return MethodType.methodType(File.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 6 links a call that takes one Object and returns a String. In a, the File from toFile
     * is passed here.
     */
    private static String asPathString(Object arg0) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", stringType(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(6, null, thrown);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7 links a call that takes one Object and returns a File. In a, it receives the File
     * built from the decoded name.
     */
    private static File toFile(Object arg0) {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", fileType(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(7, null, thrown);
            }
        }
        try {
            return (File) ((CallSite) cell.get()).getTarget().invokeExact(arg0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidType3() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class, Object.class, Object.class });
    }

    /**
     * Slots 8 and 9 both link a void call with three Object arguments. In a, each is called with
     * the c_2 object, a decoded string and a value.
     */
    private static void apply(Object arg0, Object arg1, Object arg2) {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", voidType3(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(8, null, thrown);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1, arg2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void apply2(Object arg0, Object arg1, Object arg2) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", voidType3(), ""), null);
            }
            catch (LinkageError thrown) {
                cell = Linkage.keep(9, null, thrown);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1, arg2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds the result of one linking attempt. A cell has either a call site or handle in value,
     * or the error that stopped linking. It is never both, as every keep call in the document
     * passes null for one of the two.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<Linkage>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The compareAndSet installs the new cell only when the slot is still empty. It then
         * returns whatever the slot holds, so threads racing on the first call all use the first
         * stored result, whether that is a success or a failure.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again each time, so a slot that failed once never retries
         * linking.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The args are passed as lookup, name, call type and extra. The result must be a CallSite
         * whose target type equals args[2], the requested call type. Errors are thrown again as
         * they are, and any other Throwable is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle recipe, Object... args) {
            try {
                Object value = recipe.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error thrown) {
                throw thrown;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * The recipe's first parameter must be a Lookup, and it must take at least two parameters.
         * Passing the result through an identity handle for the class in args[2] checks that the
         * result can be converted to that type.
         */
        static Object constant(MethodHandle recipe, Object... args) {
            try {
                if (recipe.type().parameterCount() < 2
                    || recipe.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(recipe.invokeWithArguments(args));
            }
            catch (Error thrown) {
                throw thrown;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError that is already the cause is returned as it is. Otherwise the exception
         * is mapped to a matching LinkageError, with IncompatibleClassChangeError as the default.
         * For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
         * cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable unchanged, checked ones included, because the cast to T is erased
         * at runtime. The RuntimeException return type lets callers write throw pass(thrown), so
         * the compiler sees that the method ends there.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown)
            throws T {
            throw (T) thrown;
        }
    }
}
