/*
 * Resolves each operation lazily through method handles, then runs a fixed sequence with them. The
 * sequence obtains a service object, derives a settings object from it, builds a path string,
 * records that path in the settings, stores the settings and hands the service to the inherited a
 * method. Every call helper follows one pattern. It reads its own slot of Linkage.cells; on first
 * use it builds a CallSite through the bootstrap handle cached in slot 1, and records either the
 * site or the LinkageError in that slot. It then invokes the site's target with an exact type.
 * Once a slot is filled it never changes, so a link that failed keeps throwing the same error.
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
import ru.branora.a.i;

public final class CallSites extends i {
  /**
   * The steps must run in this order because each result feeds a later one: the settings come from
   * the service, and the full path is built from the absolute directory string.
   */
  public static void run(String... args) {
    b_2 service = sessionSite();
    c_2 settings = contextSite(service);
    String path = stringSite(c$a.n(""));
    File dir = toFile(new File(path));
    // The absolute path string goes to dirPathOf as the base, with one extra string. The resulting
    // Path is turned back into a String so that pathOf can take it as its base.
    String dirAbs = dirPathOf(absolutePathOf(dir), new String[] {c$a.n("")}).toString();
    String fullPath = pathOf(dirAbs, new String[] {c$a.n(""), c$a.n("")}).toString();
    put(settings, c$a.n(""), fullPath);
    store(settings, c$a.n(""), c$a.n(""));
    a(service);
  }

  /**
   * Acts as the bootstrap body. The first argument is a MethodHandles.Lookup, the second holds the
   * key characters, the third is the call site's MethodType and the fourth is the encoded target
   * reference. It decodes the fourth argument, finds a static or virtual method from it, adapts
   * that method to the site type and wraps it in a ConstantCallSite, so the target is fixed once
   * linked.
   */
  private static Object link(Object first, Object second, Object third, Object fourth) {
    MethodHandle handle;
    try {
      char[] keyChars;
      try {
        // Either a char[] or a String is accepted here. When the cast fails, the exception is
        // caught and the argument is treated as a String instead.
        keyChars = (char[]) second;
      } catch (Exception castFailure) {
        keyChars = ((String) second).toCharArray();
      }
      // Only the first eight key characters are read, packed in pairs into four 32-bit words with
      // the odd-indexed char in the high half. For example, 'A' (0x41) at index 0 and 'B' (0x42)
      // at index 1 give 0x00420041. A key shorter than eight characters throws, which ends as
      // BootstrapMethodError.
      int[] keyWords = new int[4];
      keyWords[0] = keyChars[1] << 16 | keyChars[0];
      keyWords[1] = keyChars[3] << 16 | keyChars[2];
      keyWords[2] = keyChars[5] << 16 | keyChars[4];
      keyWords[3] = keyChars[7] << 16 | keyChars[6];
      char[] chars;
      try {
        // When the fourth argument is a char[], decoding happens in place, so the caller's array
        // is overwritten.
        chars = (char[]) fourth;
      } catch (Exception castFailure) {
        chars = ((String) fourth).toCharArray();
      }
      // the target descriptor is XORed with a keystream refreshed every 8 chars
      int stateOne = 0, stateTwo = 0, stateThree = 0, stateFour = 0;
      int length = chars.length;
      for (int index = 0; index < length; index++) {
        // At indexes 0, 8, 16 and so on, the four state words advance by 48 rounds. Each round
        // mixes in keyWords[round % 4] + round, so every key word is used twelve times per
        // refresh. The states carry over between refreshes, so each block of eight characters gets
        // new values.
        if (index % 8 == 0) {
          for (int round = 0; round <= 47; round++) {
            stateTwo += stateOne + (stateOne << 6 ^ stateOne >> 8) + (keyWords[round % 4] + round);
            stateOne += stateTwo + (stateTwo << 6 ^ stateTwo >> 8) + (keyWords[round % 4] + round);
            stateFour += stateThree + (stateThree << 6 ^ stateThree >> 8) + (keyWords[round % 4] + round);
            stateThree += stateFour + (stateFour << 6 ^ stateFour >> 8) + (keyWords[round % 4] + round);
          }
        }
        // Positions 0 and 4 use the high 16 bits of stateOne, and positions 2 and 6 the high bits
        // of stateThree. Positions 1, 5, 3 and 7 use the low 16 bits of stateTwo or stateFour,
        // kept by the char cast. The default branch cannot be reached, since index % 8 is always 0
        // to 7 here.
        switch (index % 8) {
          case 0:
            chars[index] = (char) (stateOne >> 16 ^ chars[index]);
            break;
          case 1:
            chars[index] = (char) (stateTwo ^ chars[index]);
            break;
          case 2:
            chars[index] = (char) (stateThree >> 16 ^ chars[index]);
            break;
          case 3:
            chars[index] = (char) (stateFour ^ chars[index]);
            break;
          case 4:
            chars[index] = (char) (stateOne >> 16 ^ chars[index]);
            break;
          case 5:
            chars[index] = (char) (stateTwo ^ chars[index]);
            break;
          case 6:
            chars[index] = (char) (stateThree >> 16 ^ chars[index]);
            break;
          case 7:
            chars[index] = (char) (stateFour ^ chars[index]);
            break;
          default:
            break;
        }
      }
      // layout: [kind][owner length][owner][name length][name][descriptor]
      Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
      MethodHandle found;
      switch (chars[0]) {
        case '\u00b8':
          found = ((MethodHandles.Lookup) first).findStatic(owner,
              new String(chars, chars[1] + 3, chars[chars[1] + 2]),
              MethodType.fromMethodDescriptorString(
                  new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                      chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                  CallSites.class.getClassLoader()));
          break;
        default:
          found = ((MethodHandles.Lookup) first).findVirtual(owner,
              new String(chars, chars[1] + 3, chars[chars[1] + 2]),
              MethodType.fromMethodDescriptorString(
                  new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                      chars.length - (chars[1] + chars[chars[1] + 2] + 3)),
                  CallSites.class.getClassLoader()));
          break;
      }
      // asType adapts the found handle to the requested site type, for example by casting Object
      // parameters. Any mismatch, lookup failure or decoding fault is replaced by a
      // BootstrapMethodError with no cause attached.
      handle = found.asType((MethodType) third);
    } catch (Exception event) {
      throw new BootstrapMethodError();
    }
    return new ConstantCallSite(handle);
  }

  private static c_2 contextSite(Object tag) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
      try {
        // If two threads link at once, both may run the bootstrap, but keep stores only the first
        // Linkage and returns that one to both threads.
        linkage = Linkage.keep(0,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", contextType(),
                ""),
            null);
      } catch (LinkageError error) {
        // Caching the error makes every later call rethrow it from get instead of trying to link
        // again.
        linkage = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs this call's static types to match contextType exactly: one Object
      // argument and a result cast to c_2. Any other cast would throw WrongMethodTypeException.
      return (c_2) ((CallSite) linkage.get()).getTarget().invokeExact(tag);
    } catch (Throwable exception) {
      // pass rethrows the original throwable unchanged, including checked exceptions, so callers
      // see the target's own failure.
      throw Linkage.pass(exception);
    }
  }

  /**
   * Looks up a static method of this class typed (Object, Object, Object, Object)Object, the same
   * shape as link. The handle is cached in slot 1 and shared by every helper.
   */
  private static MethodHandle bootstrap() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(1,
            MethodHandles.lookup().findStatic(CallSites.class, "", bootstrapType()),
            null);
      } catch (ReflectiveOperationException exception) {
        // Reflective failures are first converted to the matching LinkageError, so they can be
        // cached like any other link error.
        linkage = Linkage.keep(1, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class });
  }

  private static MethodType contextType() {
    return MethodType.methodType(c_2.class, new Class<?>[] { Object.class });
  }

  /**
   * The site type here has no parameters, so the target is invoked with no arguments and must
   * return b_2.
   */
  private static b_2 sessionSite() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(2,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", sessionType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(2, null, error);
      }
    }
    try {
      return (b_2) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  private static MethodType sessionType() {
    return MethodType.methodType(b_2.class, new Class<?>[0]);
  }

  /**
   * Shares stringType with absolutePathOf but uses its own slot, 3 against 6, so each of the two
   * links its own target.
   */
  private static String stringSite(Object tag) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(3,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(tag);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  private static MethodType stringType() {
    return MethodType.methodType(String.class, new Class<?>[] { Object.class });
  }

  /**
   * Uses slot 4, while dirPathOf uses slot 5. Both use the same site type, but each links its own
   * target.
   */
  private static Path pathOf(Object base, String[] parts) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(4,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", pathType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(4, null, error);
      }
    }
    try {
      return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(base, parts);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  private static MethodType pathType() {
    return MethodType.methodType(Path.class, new Class<?>[] { Object.class, String[].class });
  }

  private static Path dirPathOf(Object base, String[] parts) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(5,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", pathType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(5, null, error);
      }
    }
    try {
      return (Path) ((CallSite) linkage.get()).getTarget().invokeExact(base, parts);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  private static String absolutePathOf(Object entry) {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(6,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(entry);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  /**
   * The File argument is passed as Object, matching fileType's single Object parameter.
   */
  private static File toFile(Object entry) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(7,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", fileType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(7, null, error);
      }
    }
    try {
      return (File) ((CallSite) linkage.get()).getTarget().invokeExact(entry);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  private static MethodType fileType() {
    return MethodType.methodType(File.class, new Class<?>[] { Object.class });
  }

  private static void put(Object namespace, Object name, Object value) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(8,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", voidType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(8, null, error);
      }
    }
    // Because the call is a statement, the expected return type is void, which matches voidType. A
    // different call shape would fail invokeExact.
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(namespace, name, value);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  private static MethodType voidType() {
    return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class, Object.class });
  }

  private static void store(Object destination, Object file, Object alias) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(9,
            Linkage.site(bootstrap(), MethodHandles.lookup(), "", voidType(),
                ""),
            null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(9, null, error);
      }
    }
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(destination, file, alias);
    } catch (Throwable exception) {
      throw Linkage.pass(exception);
    }
  }

  /**
   * Each instance is immutable and holds either a linked value or the error from linking. The ten
   * cells are indexes 0 to 9, one slot for each helper in this class.
   */
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int index, Object value, LinkageError error) {
      // compareAndSet succeeds only on an empty slot. Returning the slot's content rather than the
      // new object makes every caller see the same stored Linkage.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs the bootstrap with caller, marker, type and name as four Objects. The result must be a
     * CallSite whose target type equals the requested type. An Error passes through unchanged; any
     * other throwable is wrapped in BootstrapMethodError with the throwable as its cause.
     */
    static Object site(MethodHandle bootstrap, Object caller, String marker, MethodType type, String name) {
      try {
        Object value = bootstrap.invokeWithArguments(new Object[] { caller, marker, type, name });
        if (!(value instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) value).getTarget().type().equals(type)) throw new WrongMethodTypeException();
        return value;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Requires at least two parameters with Lookup first. The result then passes through an
     * identity handle for the given type, which casts it, or unboxes it for a primitive type; a
     * wrong result type fails and is wrapped in BootstrapMethodError.
     */
    static Object constant(MethodHandle bootstrap, Object caller, String marker, Class<?> type, String name) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(new Object[] { caller, marker, type, name }));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * A cause that is already a LinkageError is returned as it is. Otherwise the error type
     * follows the exception type: a NoSuchMethodException, for example, becomes a
     * NoSuchMethodError with the same message. The cause is the exception's own cause, or the
     * exception itself when it has none.
     */
    static LinkageError failure(ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
      LinkageError result = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) result = new IllegalAccessError(exception.getMessage());
      if (exception instanceof NoSuchMethodException) result = new NoSuchMethodError(exception.getMessage());
      if (exception instanceof NoSuchFieldException) result = new NoSuchFieldError(exception.getMessage());
      result.initCause(exception.getCause() == null ? exception : exception.getCause());
      return result;
    }

    /**
     * The cast to T is erased, so the original object is thrown. The RuntimeException return type
     * lets callers write throw pass(...), although the method never returns.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
