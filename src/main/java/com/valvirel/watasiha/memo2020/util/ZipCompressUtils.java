package com.valvirel.watasiha.memo2020.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a whole directory with entry names relative to it. The archive may be written inside that
 * directory (ExportTxt does so); it is then left out of itself.
 */
public class ZipCompressUtils {

    /**
     * true on success, false when an IOException occurred.
     */
    public static boolean compressDirectoryUTF8(String outFilePath, String dirPath) {
        return compressDirectory(outFilePath, dirPath, StandardCharsets.UTF_8);
    }

    /**
     * Entry names are written in Shift_JIS for unzip tools that expect it. A name with a character
     * it lacks can't be written: ZipOutputStream throws IllegalArgumentException.
     */
    public static boolean compressDirectoryShiftJis(String outFilePath, String dirPath) {
        return compressDirectory(outFilePath, dirPath, Charset.forName("Shift_JIS"));
    }

    private static boolean compressDirectory(String outFilePath, String dirPath, Charset charset) {
        File outFile = new File(outFilePath);
        // FileOutputStream creates or empties the archive before the tree is listed.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outFile), charset)) {
            // Canonical paths let the archive be recognised even through relative paths or links.
            addChildren(zos, new File(dirPath), "", outFile.getCanonicalFile());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Directories get their own entry ("a/b/"), so empty folders are kept in the archive.
     */
    private static void addChildren(ZipOutputStream zos, File dir, String prefix, File outFile) throws IOException {
        File[] children = dir.listFiles();
        // listFiles returns null when dir is not a directory or can't be read. This makes the
        // whole run return false.
        if (children == null) {
            throw new IOException("cannot list " + dir);
        }
        for (File child : children) {
            if (child.getCanonicalFile().equals(outFile)) {
                continue;
            }
            // Zip names always use "/", e.g. "a/b.txt", whatever the platform.
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                zos.putNextEntry(new ZipEntry(name + "/"));
                zos.closeEntry();
                addChildren(zos, child, name + "/", outFile);
            } else {
                zos.putNextEntry(new ZipEntry(name));
                // Each file is copied in 8 KiB blocks and closed before the next entry starts.
                try (InputStream in = new FileInputStream(child)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        }
    }
}
