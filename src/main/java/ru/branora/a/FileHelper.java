/*
 * Unpacks a zip archive into a directory, joins the matching file paths of a directory into one
 * string, picks the first readable file from a list of tagged selections, and chooses a directory
 * from a primary path or a fallback path. Most library calls here go through private static
 * wrappers, each owning one slot of Linkage.cells. A wrapper links a call site on first use by
 * running a shared bootstrap handle with its method type, and keeps either the site or the
 * LinkageError. The bootstrap rebuilds owner class, member name and descriptor from its data with
 * a keystream derived from the key, then returns a ConstantCallSite. The static instance is
 * created on the first getInstance call.
 */
package ru.branora.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class FileHelper {
    private String label;

    private String text;

    private Exception error;

    private Exception pendingError;

    /**
     * Shared object returned by getInstance; it stays null until the first call.
     */
    private static b_2 instance;

    public FileHelper() {
    }

    /**
     * Creates the instance when the field is still null and returns the stored object on every
     * later call; the check and the assignment run without any lock.
     */
    public static b_2 getInstance() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public Exception getPendingError() {
        return pendingError;
    }

    public void setPendingError(Exception error) {
        pendingError = error;
    }

    /**
     * Returns the primary directory when the cell 3 check on it holds, otherwise a fallback built
     * from the same base; the fallback is returned without being checked.
     */
    public static File resolveDirectory() {
        // Both candidates start from this one base string, so it is computed only once per call.
        String baseDir = FileHelper.stringOf(b$i.t(""));
        String primary = FileHelper.toPath(baseDir, new String[]{b$i.t("")}).toString();
        // The primary File goes through cell 4 before the check, so the check and the return both
        // use the adjusted file, not the raw one.
        File dir = FileHelper.absoluteFile(new File(primary));
        if (!FileHelper.exists(dir)) {
            // A separate site, cell 5, builds the fallback, even though it has the same type as
            // cell 0.
            String fallback = FileHelper.resolvePath(baseDir, new String[]{b$i.t("")}).toString();
            dir = FileHelper.fileOf(new File(fallback));
        }
        return dir;
    }

    /**
     * Extracts each entry of archive under destDir, one at a time, and refuses any entry whose
     * canonical path lies outside it. The nested try blocks handle the input stream, the zip
     * stream and each output stream the same way: an inner catch records the throwable before
     * rethrowing, and the outer catch closes the resource and hands any closing failure, with the
     * recorded one, to a two-argument helper. Inner resources close before outer ones, so fos
     * closes before the zip stream, and the zip stream before the input stream.
     */
    public static void unzip(File archive, File destDir) {
        try {
            FileInputStream inputStream = new FileInputStream(archive);
            Throwable inputFailure = null;

            try {
                try {
                    ZipInputStream zipStream = new ZipInputStream(inputStream);
                    Throwable zipFailure = null;

                    try {
                        try {
                            // Cells 7 and 8 are separate sites that share entryType; a null entry
                            // ends the loop, so an archive with no entries writes nothing.
                            for (ZipEntry zipEntry = FileHelper.openEntry(zipStream); zipEntry != null; zipEntry = FileHelper.nextEntry(zipStream)) {
                                String fileName = FileHelper.entryName(zipEntry);
                                // The target path is plain text: destDir, then File.separator,
                                // then the entry name, appended in that order through cells 13, 12
                                // and 11. The name is not cleaned, which is why the canonical
                                // check below must run before anything is written.
                                StringBuilder pathBuilder = new StringBuilder();
                                pathBuilder = FileHelper.appendFile(pathBuilder, destDir);
                                pathBuilder = FileHelper.appendSeparator(pathBuilder, File.separator);
                                pathBuilder = FileHelper.appendName(pathBuilder, fileName);
                                String entryPath = FileHelper.toPathString(pathBuilder);
                                File newFile = new File(entryPath);
                                // Refuse entries that would land outside the target directory
                                if (destDir != null) {
                                    // Canonical paths resolve .. segments and links, so the test
                                    // is on where the file really lands. With destDir /data/out,
                                    // entry ../x gives /data/x and is refused; entry ../out2/f
                                    // gives /data/out2/f, which starts with /data/out but not with
                                    // /data/out plus the separator, so the separator in the test
                                    // is what refuses it. A refused entry throws before any
                                    // directory is made and aborts the whole unzip, leaving
                                    // earlier entries already written.
                                    String basePath = destDir.getCanonicalPath();
                                    String targetPath = newFile.getCanonicalPath();
                                    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                                        throw new IOException("Zip entry is outside of the target directory: " + fileName);
                                    }
                                }
                                // The parent directory is requested for every entry, directory or
                                // not, before a file is opened, so FileOutputStream is not left
                                // facing a missing folder; the boolean from cell 14 is ignored.
                                String parentDir = FileHelper.parentPath(newFile);
                                FileHelper.makeDirs(new File(parentDir));
                                // Directory entries stop here with no stream opened; only file
                                // entries get bytes written.
                                if (!FileHelper.isDirectory(zipEntry)) {
                                    FileOutputStream fos = new FileOutputStream(newFile);
                                    Throwable outputFailure = null;

                                    try {
                                        try {
                                            // ZipInputStream reads stop at the current entry's
                                            // boundary, so this copies exactly one entry's data
                                            // into newFile.
                                            IOUtils.copy(zipStream, fos);
                                        } catch (Throwable copyError) {
                                            // Recording the failure before rethrowing tells the
                                            // handler below that a primary throwable exists, so a
                                            // failure while closing fos is handed over with it
                                            // instead of replacing it.
                                            outputFailure = copyError;
                                            throw copyError;
                                        }
                                    } catch (Throwable outputError) {
                                        // With a recorded failure, fos goes through cell 17, and
                                        // any throwable from that is handed with the recorded
                                        // failure to cell 18; without one, fos goes through cell
                                        // 19. Either way the copy failure is rethrown afterward.
                                        if (outputFailure != null) {
                                            try {
                                                FileHelper.closeOutputSuppressed(fos);
                                            } catch (Throwable suppressed) {
                                                FileHelper.addOutputSuppressed(outputFailure, suppressed);
                                            }
                                        } else {
                                            FileHelper.closeOutputAfterFailure(fos);
                                        }

                                        throw outputError;
                                    }

                                    // On success the output stream closes through cell 20 before
                                    // the entry closes, so each file is finished before the next
                                    // entry is read.
                                    FileHelper.closeOutput(fos);
                                }

                                // Cell 21 runs for directory and file entries alike, before
                                // nextEntry is called.
                                FileHelper.closeEntry(zipStream);
                            }

                            // After the last entry, the zip stream goes through cell 22 inside the
                            // guarded block, so a failure there is handled like an entry failure;
                            // the cell 26 call after the block runs only when everything before it
                            // succeeded.
                            FileHelper.closeZip(zipStream);
                        } catch (Throwable entryError) {
                            zipFailure = entryError;
                            throw entryError;
                        }
                    } catch (Throwable zipError) {
                        // Same pattern for the zip stream, with cells 23, 24 and 25; it covers
                        // throwables from any entry, including the outside-directory IOException
                        // and rethrown output failures.
                        if (zipFailure != null) {
                            try {
                                FileHelper.closeZipSuppressed(zipStream);
                            } catch (Throwable suppressed) {
                                FileHelper.addZipSuppressed(zipFailure, suppressed);
                            }
                        } else {
                            FileHelper.closeZipAfterFailure(zipStream);
                        }

                        throw zipError;
                    }

                    FileHelper.closeZipDone(zipStream);
                } catch (Throwable streamError) {
                    inputFailure = streamError;
                    throw streamError;
                }
            } catch (Throwable inputError) {
                // Same pattern for the FileInputStream, with cells 27, 28 and 29. A failure in the
                // FileInputStream constructor happens before this try and goes straight to the
                // outermost catch.
                if (inputFailure != null) {
                    try {
                        FileHelper.closeInputSuppressed(inputStream);
                    } catch (Throwable suppressed) {
                        FileHelper.addInputSuppressed(inputFailure, suppressed);
                    }
                } else {
                    FileHelper.closeInputAfterFailure(inputStream);
                }

                throw inputError;
            }

            FileHelper.closeInput(inputStream);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Joins the paths of the directory's files whose names pass the cell 33 test, each followed by
     * the terminator, in the order cell 31 leaves the array; when nothing passes, sb stays empty.
     */
    public static String listPaths(Path directory) {
        StringBuilder sb = new StringBuilder();
        File[] files = (File[]) FileHelper.listFiles(directory.toFile());
        // A null listing is treated as empty, so the loop does nothing instead of failing.
        if (files == null) {
            files = new File[0];
        }
        // Sorting runs before filtering, so matches appear in sorted order.
        FileHelper.sortFiles(files);
        for (File file : files) {
            String name = FileHelper.nameOf(file);
            // The name tested is the value from cell 34, while the value appended for a match
            // comes from cell 37.
            if (FileHelper.endsWith(name, b$i.t(""))) {
                FileHelper.appendTerminator(FileHelper.appendPath(sb, FileHelper.pathOf(file)), b$i.t(""));
            }
        }

        return FileHelper.builderToString(sb);
    }

    /**
     * Returns the absolute path of the first selection that has at least two parts, whose first
     * part equals the expected kind, and whose second part names a readable regular file; no later
     * selection is examined after a match. A null or empty array, or no match, gives null.
     */
    public static String findFile(String[] selectedFiles) {
        if (selectedFiles == null || selectedFiles.length == 0) {
            return null;
        } else {
            for (String selection : selectedFiles) {
                // Each selection is split on the separator from h$i.C; only parts[0] and parts[1]
                // are read, so any further parts are ignored.
                String[] parts = (String[]) FileHelper.split(selection, h$i.C(""));
                String kind = parts[0];
                // A selection with a single part is skipped without its kind being compared,
                // because the length test runs first.
                if (parts.length > 1 && FileHelper.equalsValue(kind, h$i.C(""))) {
                    // A relative second part is resolved against the process's working directory
                    // when it is checked and made absolute.
                    File file = new File(parts[1]);
                    if (FileHelper.isFile(file) && FileHelper.canRead(file)) {
                        return FileHelper.absolutePath(file);
                    }
                }
            }

            return null;
        }
    }

    // Bootstrap for the indirect call sites: decodes owner, name and descriptor from the encoded data.
    private static Object xX(Object lookup, Object key, Object type, Object data) {
        // Any Exception in the steps below, such as a key shorter than eight chars, empty data, a
        // class name that does not resolve or a missing member, ends in a BootstrapMethodError
        // with no cause attached; an Error thrown inside is not caught here and passes out as it
        // is.
        try {
            // Two pairs of running accumulators, first/second and third/fourth; they start at zero
            // and carry their values from one eight-char block to the next, so each block's
            // keystream depends on every earlier mixing round.
            int first = 0;
            int second = 0;
            int third = 0;
            int fourth = 0;
            int[] seed = new int[4];
            // Key and data may arrive as String or char[]; a char[] data argument is used in
            // place, so it is overwritten with its decoded form.
            char[] keyChars = !(key instanceof char[]) ? ((String) key).toCharArray() : (char[]) key;
            // The first eight key chars are packed two per int, with the higher-indexed char in
            // the upper 16 bits: 'A' (0x41) at index 0 and 'B' (0x42) at index 1 give seed[0] =
            // 0x00420041.
            seed[0] = keyChars[1] << 16 | keyChars[0];
            seed[1] = keyChars[3] << 16 | keyChars[2];
            seed[2] = keyChars[5] << 16 | keyChars[4];
            seed[3] = keyChars[7] << 16 | keyChars[6];
            char[] chars = !(data instanceof char[]) ? ((String) data).toCharArray() : (char[]) data;
            int length = chars.length;

            for (int i = 0; i < length; ++i) {
                // Every eighth position, starting at index 0, runs 48 mixing rounds; round j adds
                // seed[j % 4] + j, so each seed word is used twelve times per block.
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; ++j) {
                        second += first + (first << 6 ^ first >> 8) + (seed[j % 4] + j);
                        first += second + (second << 6 ^ second >> 8) + (seed[j % 4] + j);
                        fourth += third + (third << 6 ^ third >> 8) + (seed[j % 4] + j);
                        third += fourth + (fourth << 6 ^ fourth >> 8) + (seed[j % 4] + j);
                    }
                }

                // Within a block, positions 0 and 4 take the upper 16 bits of first, 2 and 6 the
                // upper 16 bits of third, 1 and 5 the lower 16 bits of second, and 3 and 7 the
                // lower 16 bits of fourth, which the char cast keeps. Each pair of positions
                // therefore gets the same key char.
                switch (i % 8) {
                    case 0:
                        // For a negative value the shift can leave sign bits above bit 15, but the
                        // char cast drops them, so only the former upper half remains.
                        chars[i] = (char) ((first & -65536) >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] = (char) (second ^ chars[i]);
                        break;
                    case 2:
                        chars[i] = (char) ((third & -65536) >> 16 ^ chars[i]);
                        break;
                    case 3:
                        chars[i] = (char) (fourth ^ chars[i]);
                        break;
                    case 4:
                        chars[i] = (char) ((first & -65536) >> 16 ^ chars[i]);
                        break;
                    case 5:
                        chars[i] = (char) (second ^ chars[i]);
                        break;
                    case 6:
                        chars[i] = (char) ((third & -65536) >> 16 ^ chars[i]);
                        break;
                    case 7:
                        chars[i] = (char) (fourth ^ chars[i]);
                        break;
                    default:
                        break;
                }
            }

            // The decoded chars form a record: chars[0] selects the lookup kind, chars[1] is the
            // owner name length n, the owner fills indexes 2 to n+1, chars[n+2] is the member name
            // length m, the name fills n+3 to n+m+2, and the rest is the descriptor. With n = 5
            // and m = 3, the owner spans 2..6, the name length sits at 7, the name spans 8..10 and
            // the descriptor starts at 11.
            Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
            MethodHandle found;
            // Any kind value other than the one in the first case is looked up as a virtual
            // method, whose handle takes the receiver as its first parameter.
            switch (chars[0]) {
                // invokestatic
                case 184:
                    // The descriptor is parsed with FileHelper's class loader, so its parameter
                    // and return classes must be visible to that loader.
                    found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), FileHelper.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), FileHelper.class.getClassLoader()));
                    break;
            }

            // asType adapts the found handle to the call site's type, for example a String
            // receiver to the Object the wrapper passes; it throws when no such conversion exists,
            // which also ends in BootstrapMethodError. A ConstantCallSite never changes its
            // target, so each cell is linked once.
            MethodHandle handle = found.asType((MethodType) type);
            return new ConstantCallSite(handle);
        } catch (Exception failure) {
            throw new BootstrapMethodError();
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable, checked or not, is thrown
     * unchanged without being declared; the RuntimeException return type only lets callers write
     * throw rethrow(x), and no value is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Cell 0, used by resolveDirectory for the primary candidate. Every wrapper below follows
     * these steps: read its cell, link and store on first use, then call the target with
     * invokeExact. invokeExact needs the call's static types to equal the site's type exactly,
     * here (Object, String[]) with a Path result, which is why the cast sits in the same
     * expression as the call.
     */
    private static Path toPath(Object first, String[] more) {
        Linkage linked = Linkage.cells.get(0);
        // Two threads can both see null and both link; keep lets only the first stored Linkage
        // count, and both go on with that one.
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError error) {
                // A LinkageError, including the BootstrapMethodError from Linkage.callSite or one
                // thrown by bootstrapHandle, is stored instead of a site, so every later call
                // fails with the same error and no second link is tried. Other errors pass out
                // unstored, leaving the cell empty for a retry.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // get throws the stored error if there is one; otherwise the cast to CallSite holds,
            // because callSite returns only CallSite results.
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked exceptions included, leaves through pass
            // unchanged, not wrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1, shared by every wrapper: looks up a static method of FileHelper with the four-Object
     * type from bootstrapType and keeps it, so every other cell's linking starts with this call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FileHelper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure becomes the matching LinkageError through Linkage.failure
                // and is stored, so each wrapper's link attempt gets that error from here and
                // stores it in its own cell as well.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Object, Object, Object, Object)Object, the shape of xX's parameters, which receive lookup,
     * key, method type and data in that order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (Object, String[])Path, shared by cells 0 and 5.
     */
    private static MethodType pathType() {
        Class<?>[] parameters = {Object.class, String[].class};
        return MethodType.methodType(Path.class, parameters);
    }

    /**
     * Cell 2, type (Object)String; its result is the base from which both candidate paths of
     * resolveDirectory are built.
     */
    private static String stringOf(Object target) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object)String, shared by cells 2, 9, 10, 15, 34, 37, 38 and 43; a shared type does not mean
     * a shared target, since each cell links from its own site.
     */
    private static MethodType stringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3, type (Object)boolean; its answer on the primary directory decides whether
     * resolveDirectory builds the fallback.
     */
    private static boolean exists(Object target) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object)boolean, shared by cells 3, 14, 16, 41 and 42.
     */
    private static MethodType booleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 4; adjusts the primary File before the cell 3 check.
     */
    private static File absoluteFile(Object target) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object)File, shared by cells 4 and 6.
     */
    private static MethodType fileType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(File.class, parameters);
    }

    /**
     * Cell 5; same type as toPath but a separate site, reached only when the primary directory
     * fails its check.
     */
    private static Path resolvePath(Object first, String[] more) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", pathType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Path) ((CallSite) linked.get()).getTarget().invokeExact(first, more);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; turns the fallback File into the value resolveDirectory returns, with no check after
     * it.
     */
    private static File fileOf(Object target) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (File) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; called once per unzip call for the first entry, and a null result means the loop
     * body never runs.
     */
    private static ZipEntry openEntry(Object target) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", entryType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ZipEntry) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object)ZipEntry, shared by cells 7 and 8.
     */
    private static MethodType entryType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(ZipEntry.class, parameters);
    }

    /**
     * Cell 8; called after each entry is closed, and its null result ends the unzip loop.
     */
    private static ZipEntry nextEntry(Object target) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", entryType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ZipEntry) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; yields the raw entry name that is appended to the target path and reported in the
     * outside-directory message.
     */
    private static String entryName(Object target) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; turns the builder into the path string from which the target File is made.
     */
    private static String toPathString(Object target) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; appends the entry name last, after destDir and the separator.
     */
    private static StringBuilder appendName(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object, Object)StringBuilder, shared by cells 11, 12, 13, 35 and 36; unzip reassigns its
     * builder from each result, while listPaths keeps using sb.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 12; appends File.separator between destDir and the entry name.
     */
    private static StringBuilder appendSeparator(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; first of the three appends, receiving the empty builder and destDir.
     */
    private static StringBuilder appendFile(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; runs on the parent of every entry, and its boolean result is not checked, so a
     * failed creation shows up only when the file is opened.
     */
    private static boolean makeDirs(Object target) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; gives the parent path string that unzip wraps in a new File for cell 14.
     */
    private static String parentPath(Object target) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; a true result skips writing for the entry, while cells 14 and 21 still run for it.
     */
    private static boolean isDirectory(Object target) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; runs on the output stream only when a copy failure was recorded, and any throwable
     * it raises goes to cell 18 instead of out.
     */
    private static void closeOutputSuppressed(Object target) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object)void, used by the eleven cells 17, 19 to 23, 25 to 27, 29 and 30, whose wrappers
     * call invokeExact as a statement so the call's type is void as well.
     */
    private static MethodType voidType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 18; receives the recorded copy failure first and the closing failure second.
     */
    private static void addOutputSuppressed(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object, Object)void, shared by cells 18, 24 and 28.
     */
    private static MethodType voidPairType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 19; runs on the output stream when the handler has no recorded failure, and whatever it
     * throws replaces the pending throwable.
     */
    private static void closeOutputAfterFailure(Object target) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; runs only after a successful copy, outside the handlers.
     */
    private static void closeOutput(Object target) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; runs on the zip stream after each entry, whether written or skipped.
     */
    private static void closeEntry(Object target) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; runs on the zip stream after the loop, still inside the guarded block.
     */
    private static void closeZip(Object target) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; zip-level counterpart of cell 17, used when a failure was recorded, with its own
     * failure passed to cell 24.
     */
    private static void closeZipSuppressed(Object target) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24; receives the recorded zip-level failure first and the closing failure second.
     */
    private static void addZipSuppressed(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25; zip-level counterpart of cell 19.
     */
    private static void closeZipAfterFailure(Object target) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26; runs on the zip stream only when the guarded block finished without throwing.
     */
    private static void closeZipDone(Object target) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27; input-stream counterpart of cells 17 and 23.
     */
    private static void closeInputSuppressed(Object target) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28; receives the recorded input-level failure and the input stream's closing failure.
     */
    private static void addInputSuppressed(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29; input-stream counterpart of cells 19 and 25.
     */
    private static void closeInputAfterFailure(Object target) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30; the last call of a successful unzip, made on the FileInputStream.
     */
    private static void closeInput(Object target) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31; the File[] from listPaths is passed as Object[], which array covariance allows and
     * which matches sortType exactly; the array is changed in place and nothing is returned.
     */
    private static void sortFiles(Object[] target) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", sortType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object[])void, used only by cell 31.
     */
    private static MethodType sortType() {
        Class<?>[] parameters = {Object[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 32; returns Object, so listPaths casts the result to File[] and replaces a null result
     * with an empty array.
     */
    private static Object listFiles(Object target) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object)Object, used only by cell 32.
     */
    private static MethodType objectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 33; receives each file's name and the suffix from b$i.t, in that order, and a true
     * result admits the file to the listing.
     */
    private static boolean endsWith(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", equalsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object, Object)boolean, shared by cells 33 and 39.
     */
    private static MethodType equalsType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 34; gives the name tested by cell 33, while the text appended for a match comes from
     * cell 37.
     */
    private static String nameOf(Object target) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35; appends the b$i.t terminator after each matched path, so it also follows the last
     * one.
     */
    private static StringBuilder appendTerminator(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36; appends each matched file's path to sb.
     */
    private static StringBuilder appendPath(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37; gives the path string of a matched file.
     */
    private static String pathOf(Object target) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38; produces the string listPaths returns from sb.
     */
    private static String builderToString(Object target) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39; compares a selection's first part with the kind from h$i.C.
     */
    private static boolean equalsValue(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", equalsType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40; splits a selection on the separator from h$i.C, and findFile casts the Object
     * result to String[].
     */
    private static Object split(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", splitType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (Object, Object)Object, used only by cell 40.
     */
    private static MethodType splitType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 41; first of the two checks a selection's file must pass.
     */
    private static boolean isFile(Object target) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42; reached only when cell 41 returned true, because && short-circuits.
     */
    private static boolean canRead(Object target) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43; gives the string findFile returns for the first selection that passes.
     */
    private static String absolutePath(Object target) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site; a link failure is kept and rethrown on use.
    private static final class Linkage {
        /**
         * 44 slots, indexes 0 to 43, each used by one method of FileHelper; a null slot has not
         * been linked yet, and once filled a slot never changes.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(44);

        /**
         * The linked CallSite or MethodHandle; every keep call in this file passes null here
         * whenever it passes an error.
         */
        final Object value;

        /**
         * The link failure, if any; when non-null, get throws it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the slot is then read back, so a
         * caller that lost a race receives the winner's Linkage and its own is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same error object on every call, so a cell that failed to link fails the same
         * way each time without retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Runs the bootstrap with lookup, key, type and data, checks the result and returns it;
         * arguments[2] must be the MethodType the wrapper later uses with invokeExact, because the
         * target's type is compared with it.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // ClassCastException and WrongMethodTypeException are thrown inside the try, so
                // they reach the Throwable branch and come out wrapped in a BootstrapMethodError,
                // which the wrappers then store.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first of type
         * MethodHandles.Lookup. It invokes the bootstrap with the arguments and passes the result
         * through an identity handle for the class in arguments[2], which casts it to that class
         * or throws; non-Error failures become BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: the cause itself when it already is one;
         * otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type,
         * and IncompatibleClassChangeError for any other type, such as ClassNotFoundException.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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

                // The new error's cause is the original cause when there is one, otherwise the
                // exception itself, so the reflective detail stays reachable.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as FileHelper.rethrow; every wrapper uses it so a target's
         * exceptions leave unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
