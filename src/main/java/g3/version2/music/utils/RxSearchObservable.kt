/*
 * Filters a list of ItemAudio by the text typed into an EditText, matching names regardless of
 * accents and case, and hands the results to a callback on the main thread. searchText stores the
 * source list in listFeature and attaches a TextWatcher. On each change the watcher tells the
 * callback whether the field is empty, then rebuilds the shared listSearch on an io thread under a
 * lock. It passes a copy to onSuccess only if the field still holds the text that search used.
 */
package g3.version2.music.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import g3.videoeditor.database.ItemAudio
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.Normalizer
import java.util.regex.Pattern

class RxSearchObservable(private val context: Context, private val onChangeTextSearch: OnChangeTextSearch) {

    private val listSearch = ArrayList<ItemAudio>()
    private val listFeature = ArrayList<ItemAudio>()

    /**
     * listFeature is replaced on every call, and every watcher attached so far reads that same
     * list.
     */
    fun searchText(edtSearch: EditText, list: ArrayList<ItemAudio>) {
        listFeature.clear()
        listFeature.addAll(list)
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every keystroke, before and apart from the background filtering.
                if (s.isEmpty()) {
                    onChangeTextSearch.onCloseImage(true)
                } else {
                    onChangeTextSearch.onCloseImage(false)
                }
                // The query is captured now so the subscriber can later compare it with the
                // field's current text.
                val query = s.toString()
                Observable.fromCallable {
                    // Fast typing can start several callables whose io threads overlap, and all of
                    // them clear and refill the one listSearch, so each run holds the lock for its
                    // whole rebuild.
                    synchronized(listSearch) {
                    try {
                        listSearch.clear()
                        // A blank or whitespace-only query such as "  " restores the full list
                        // instead of matching spaces.
                        if (query.trim().isEmpty()) {
                            listSearch.addAll(listFeature)
                        } else {
                            // Both the query and the names are accent-stripped: "Đà" becomes "Da"
                            // and matches names containing "da" in any case, and also ones with
                            // "đà".
                            requestSearch(deAccent(query))
                        }
                    } catch (e: Exception) {
                        // If an exception escapes the filter, listSearch keeps whatever matches
                        // were added before it and is still returned.
                        print(e)
                    }
                    // A copy is emitted so later runs clearing listSearch cannot change the list
                    // the main thread receives.
                    ArrayList(listSearch)
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        if (query == edtSearch.text.toString()) {
                            onChangeTextSearch.onSuccess(result)
                        }
                    }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Appends matches to listSearch in listFeature order: a name matches if its accent-stripped
     * form contains sb ignoring case, or if its upper-cased form contains upper-cased sb. A null
     * audioName makes !! throw, which the callable's catch absorbs.
     */
    private fun requestSearch(sb: String) {
        for (i in listFeature.indices) {
            if (deAccent(listFeature[i].audioName!!).contains(
                    sb,
                    ignoreCase = true
                ) || listFeature[i].audioName!!.toUpperCase().contains(
                    sb.toUpperCase(),
                    ignoreCase = false
                )
            ) {
                if (!checkExit(listFeature[i])) {
                    listSearch.add(listFeature[i])
                }
            }
        }
    }

    /**
     * Linear scan comparing with ==, so two entries in listFeature that are equal under
     * ItemAudio's equals end up in listSearch only once.
     */
    private fun checkExit(name: ItemAudio): Boolean {
        if (listSearch.isEmpty()) {
            return false
        }

        for (i in listSearch.indices) {
            try {
                if (name == listSearch[i]) {
                    return true
                }
            } catch (e: IndexOutOfBoundsException) {
                break
            }
        }
        return false
    }


    // Strips diacritics so accented names match plain queries.
    fun deAccent(str: String): String {
        val nfdNormalizedString: String = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern: Pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        val str2 = pattern.matcher(nfdNormalizedString).replaceAll("")
        // NFD does not split đ and Đ into a base letter plus a mark, so they are mapped by hand
        // after the marks are removed.
        return str2.replace("\u0111", "d", ignoreCase = false).replace("\u0110", "D", ignoreCase = false)
    }

    interface OnChangeTextSearch {
        fun onSuccess(listSearch: ArrayList<ItemAudio>)
        fun onCloseImage(isClose: Boolean)
    }
}
