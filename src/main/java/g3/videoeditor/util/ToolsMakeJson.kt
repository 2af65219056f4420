/*
 * Builds JSON text by string concatenation and only prints it to the debug log: a fixed run of
 * category entries, and the names of the files in the music folder in batches.
 */
package g3.videoeditor.util

import android.util.Log

import java.io.File

object ToolsMakeJson {
    val tag = "ToolsMakeJson"

    fun makeJsonSky() {
        var json = ""
        // Each of the 63 entries starts with a comma, so the output follows existing entries;
        // index runs from 31 at i = 0 to 93 at i = 62.
        for (i in 0..62) {
            val item = ",\n" +
                    "    {\n" +
                    "      \"name\": \"Popular\",\n" +
                    "      \"name_vi\": \"Trời đẹp\",\n" +
                    "      \"folder\": \"Popular\",\n" +
                    "      \"cover\": \"Cover\",\n" +
                    "      \"index\": ${31 + i},\n" +
                    "      \"totalImage\": 0\n" +
                    "    }"
            json += item
        }
        Log.d(tag, "json = $json")
    }

    var pathFolderMusic = "/storage/emulated/0/Download/Music"

    fun makeJsonMusic() {
        var json = ""
        val listFile = File(pathFolderMusic).listFiles()
        val totalFile = listFile.size

        Log.d(tag, "totalFile = $totalFile")

        for (i in 0 until totalFile) {
            var item = "{\"name\":\"" + listFile[i].name + "\"}"
            if (json.isNotEmpty()){
                item = "$json,$item"
            }
            // Entry 0 is logged alone, entries 1 to 100 accumulate and are logged together at i =
            // 100, and so on; the remainder is logged after the loop.
            if (i % 100 == 0) {
                Log.d(tag,"json = $item")
                json = ""
            }else{
                json = item
            }
        }

        Log.d(tag,"json = $json")

    }
}
