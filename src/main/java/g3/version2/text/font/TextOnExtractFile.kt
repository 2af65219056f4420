/*
 * Unpacks every entry of a zip archive into a folder it creates, then reports that folder's path
 * through onSuccess, or calls onError if any step throws. The two unzip overloads differ only in
 * how they name the target folder: one nests nameFolder under parentFolder, the other uses
 * nameFolder directly under unzipAtLocation. Both walk the entries in order and hand each to
 * unzipEntry, which checks the path, makes the needed directories and copies the bytes. onSuccess
 * runs only after the last entry is written; files written before a failure are left on disk.
 */
package g3.version2.text.font

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class TextOnExtractFile(private val onSuccess: (String) -> Unit, private val onError: () -> Unit) {

    /**
     * Extracts into unzipAtLocation/parentFolder/nameFolder; the ZipFile is closed by use before
     * the catch runs.
     */
    fun unzip(zipFilePath: String, unzipAtLocation: String, parentFolder: String, nameFolder: String) {

        Log.e("TAG", "zipFilePath = $zipFilePath")
        val archive = File(zipFilePath)
        try {
            ZipFile(archive).use { zipfile ->
                val entries: Enumeration<*> = zipfile.entries()
                val outputFolder = createDir(unzipAtLocation, parentFolder + File.separator + nameFolder);
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement() as ZipEntry
                    unzipEntry(zipfile, entry, outputFolder.absolutePath)
                }
                onSuccess(removeEndPathWithFileSeparator(outputFolder.absolutePath))
            }
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "AnimStickerExtractFile Exception = $e")
            onError()
        }

    }

    fun unzip(zipFilePath: String, unzipAtLocation: String, nameFolder: String) {

        Log.e("TAG", "zipFilePath = $zipFilePath")
        val archive = File(zipFilePath)
        try {
            ZipFile(archive).use { zipfile ->
                val entries: Enumeration<*> = zipfile.entries()
                val outputFolder = createDir(unzipAtLocation, nameFolder);
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement() as ZipEntry
                    unzipEntry(zipfile, entry, outputFolder.absolutePath)
                }
                onSuccess(removeEndPathWithFileSeparator(outputFolder.absolutePath))
            }
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "AnimStickerExtractFile Exception = $e")
            onError()
        }

    }

    /**
     * Writes one entry below outputDir, rebuilding its relative path from entry.name.
     */
    private fun unzipEntry(zipfile: ZipFile, entry: ZipEntry, outputDir: String) {
        val outputFile = File(outputDir, entry.name)
        // Reject entries that would resolve outside the output folder
        if (!outputFile.canonicalPath.startsWith(File(outputDir).canonicalPath + File.separator)) {
            throw IOException("Entry is outside of the target dir: ${entry.name}")
        }
        if (entry.isDirectory) {
            createDir(outputFile)
            return
        }
        // Zip files may list a file before its directory entry, so the parent is created here when
        // missing.
        if (!outputFile.parentFile.exists()) {
            createDir(outputFile.parentFile)
        }
        val zin = BufferedInputStream(zipfile.getInputStream(entry))
        val inFile = BufferedOutputStream(FileOutputStream(outputFile))
        try {
            // Copies one byte per read until read returns -1 at the end of the entry's stream.
            var c = zin.read()
            while (c != -1) {
                inFile.write(c)
                c = zin.read()
            }
        } finally {
            inFile.close()
            zin.close()
        }
    }

    private fun createDir(dir: File) {
        if (dir.exists()) {
            return
        }
        if (!dir.mkdirs()) {
            throw RuntimeException("Can not create dir $dir")
        }
    }

    /**
     * If mkdir fails, for example because intermediate folders are missing, it tries mkdirs
     * instead; the result of mkdirs is not checked.
     */
    private fun createDir(path: String, nameFolder: String): File {

        val dir = File(path, nameFolder)

        if (!dir.mkdir()) {
            dir.mkdirs()
        }

        return dir
    }

    /**
     * Strips one trailing "/" only, so "/x/y/" becomes "/x/y".
     */
    private fun removeEndPathWithFileSeparator(pathIn: String): String {
        var path = pathIn
        if (path.endsWith("/")) {
            path = path.substring(0, path.length - 1)
        }
        return path
    }
}
