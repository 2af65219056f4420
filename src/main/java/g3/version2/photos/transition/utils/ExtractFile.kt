/*
 * Extracts every entry of a zip archive into a target folder and reports the outcome through
 * callbacks. unzip walks the entries and hands each to unzipEntry. unzipEntry skips any entry
 * whose resolved path leaves the folder, creates directories and copies file contents. Any
 * exception raised during extraction, including one from createDir or from onSuccess itself, is
 * caught in unzip and turned into an onError call.
 */
package g3.version2.photos.transition.utils

import android.util.Log

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * onSuccess receives unzipAtLocation joined directly to the first entry's name, with no separator
 * added. A failed unzip calls unzip's onError instead.
 */
class ExtractFile(private val onSuccess: (path: String) -> Unit) {
    @Throws(Exception::class)
    fun unzip(zipFilePath: String?, unzipAtLocation: String, onError: () -> Unit = {}) {
        val fileZip = File(zipFilePath)

        try {
            ZipFile(fileZip).use { zipfile ->
                val en: Enumeration<*> = zipfile.entries()
                while (en.hasMoreElements()) {
                    val ze: ZipEntry = en.nextElement() as ZipEntry
                    // The per-entry callback only logs; unzipEntry runs it in finally, so it also
                    // runs when a copy fails.
                    unzipEntry(zipfile, ze, unzipAtLocation) {
                        Log.d("LOC_VP_ZIP", "zipfile=${zipfile}")
                    }
                }

                Log.d("LOC_VP_ZIP", "vvvvvvvvvvvvvdddddd")
                // Runs only after every entry is written. An empty archive throws
                // NoSuchElementException here, so onError is called instead.
                onSuccess(unzipAtLocation + (zipfile.entries().nextElement() as ZipEntry).name)
            }
        } catch (e: Exception) {
            Log.d("LOC_VP_PATH", "Exception=${e}")
            onError()
        }
    }

    @Throws(IOException::class)
    private fun unzipEntry(
        zipfile: ZipFile,
        entry: ZipEntry,
        outputDir: String,
        onSuccess: () -> Unit
    ) {
        // Skip entries whose path would land outside outputDir
        if (!isInsideDir(File(outputDir, entry.name), outputDir)) {
            return
        }

        if (entry.isDirectory) {
            createDir(File(outputDir, entry.name))
            return;
        }

        val outputFile = File(outputDir, entry.name)
        // Creates missing parent folders for entries whose directory has no entry of its own in
        // the archive.
        if (!outputFile.parentFile.exists()) {
            createDir(outputFile.parentFile)
        }

        val zin = zipfile.getInputStream(entry)
        val inputStream = BufferedInputStream(zin)
        val outputStream = BufferedOutputStream(FileOutputStream(outputFile))

        try {
            // Copies one byte per read and write call; the buffered streams keep each call from
            // reaching the file directly.
            var c = inputStream.read()
            while (c != -1) {
                outputStream.write(c);
                c = inputStream.read()
            }
        } finally {
            outputStream.close();
            inputStream.close();
            onSuccess()
        }
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. With outputDir /data/out,
     * entry '../x' becomes /data/x and is rejected. Adding the separator to the prefix keeps
     * /data/outer/x from matching /data/out.
     */
    private fun isInsideDir(file: File, outputDir: String): Boolean {
        val dirPath = File(outputDir).canonicalPath
        val filePath = file.canonicalPath
        return filePath == dirPath || filePath.startsWith(dirPath + File.separator)
    }

    /**
     * A failed mkdirs becomes a RuntimeException, which unzip's catch turns into onError.
     */
    private fun createDir(dir: File) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw RuntimeException("Can not create dir " + dir)
        }
    }
}
