/*
 * Receives progress from a recursive file collection: its start, each added file with a count, and
 * the finished list.
 */
package g3.videov2.module.medialoader.inter;

import java.io.File;
import java.util.List;

/**
 * hanlder recursion
 */
public interface OnRecursionListener {
    void onStart();
    void onItemAdd(File file,int count);
    void onFinish(List<File> mListRecursion);
}
