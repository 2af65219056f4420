/*
 * Builds a CursorLoader whose whole content query (uri, projection, selection, its arguments and
 * sort order) comes from one ILoader, so a single loader class serves any query that object
 * describes.
 */
package g3.videov2.module.medialoader.loader;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import g3.videov2.module.medialoader.inter.ILoader;

/**
 * Base cursor loader
 */
public class BaseCursorLoader extends CursorLoader {
    /**
     * Each ILoader getter is read once, here at construction, and its result is handed to the
     * matching CursorLoader setter.
     */
    public BaseCursorLoader(Context context, ILoader loader) {
        super(context);
        setProjection(loader.getSelectProjection());
        setUri(loader.getQueryUri());
        setSelection(loader.getSelections());
        setSelectionArgs(loader.getSelectionsArgs());
        setSortOrder(loader.getSortOrderSql());
    }
}
