package g3.version2.saveproject.objectData

import java.util.ArrayList

/**
 * The keys of the saved projects, the most recently saved last.
 */
class ManagerListKeyProject {
    var listKeyProject: ArrayList<String> = arrayListOf()

}
