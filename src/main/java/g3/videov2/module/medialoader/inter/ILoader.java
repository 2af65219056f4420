package g3.videov2.module.medialoader.inter;

import android.net.Uri;

/**
 * see and use to folder loader
 */
public interface ILoader {
    /**
     * Passed to a CursorLoader; selection args fill the "?" marks of getSelections in order.
     */
    String[] getSelectionsArgs();//selection arg
    Uri getQueryUri();//query uri
    String getSelections();//selections
    String[] getSelectProjection();//projection
    String getSortOrderSql();//sortOrder
}
