/*
 * Builds and creates storage folders under the root path from UIHomeConstantUtil: gif and video
 * folders two levels below it, and the root itself as the image folder. The create methods rebuild
 * the same path strings as the getters instead of calling them, so a path change must be made in
 * both places. readFromStorageDirectory walks a folder tree and logs each .gif file.
 */
package g3.gifphoto.view.apputils

import android.util.Log
import java.io.File

class UIHomeFileUtil {

    fun getPathFolder(): String {
        return UIHomeConstantUtil.getPathFolderRoot() + File.separator + "G3GenIVG" + File.separator + "G3SaveGif"
    }

    fun getPathFolderVideo(): String {
        return UIHomeConstantUtil.getPathFolderRoot() + File.separator + "G3GenIVG" + File.separator + "G3SaveVideo"
    }

    fun getPathFolderImage(): String {
        return UIHomeConstantUtil.getPathFolderRoot()
    }

    /**
     * Recurses depth-first into subfolders; listFiles gives null when dir cannot be listed, which
     * ends that branch silently.
     */
    fun readFromStorageDirectory(dir: File) {
        val files = dir.listFiles()
        if (files != null) {
            for (i in files.indices) {
                if (files[i].isDirectory) {
                    readFromStorageDirectory(files[i])
                } else if (files[i].name.endsWith(".gif")) {
                    addPhoto(files[i].name, ".gif", dir)
                }
            }
        }
    }

    private fun addPhoto(fileName: String, extension: String, dir: File) {
        // countIndex[0] is the text before the first underscore, so "12_a.gif" gives "12".
        val countIndex = fileName.split("_")
        Log.e(
            "TAG",
            "addPhoto: ${fileName.replace(extension, "")} --- ${countIndex[0]} --- $dir/$fileName"
        )
    }

    fun createFolder() {
        createFolderGif()
        createFolderVideo()
        createFolderImage()
    }

    fun createFolderGif() {
        val folder = File(UIHomeConstantUtil.getPathFolderRoot() + File.separator + "G3GenIVG" + File.separator + "G3SaveGif")
        // mkdirs also creates missing parents such as G3GenIVG; an existing path is left alone.
        if (!folder.exists() && !folder.isDirectory) {
            folder.mkdirs()
        }
    }

    fun createFolderVideo() {
        val folder = File(UIHomeConstantUtil.getPathFolderRoot() + File.separator + "G3GenIVG" + File.separator + "G3SaveVideo")
        if (!folder.exists() && !folder.isDirectory) {
            folder.mkdirs()
        }
    }

    fun createFolderImage() {
        val folder = File(UIHomeConstantUtil.getPathFolderRoot())
        if (!folder.exists() && !folder.isDirectory) {
            folder.mkdirs()
        }
    }
}
