// Stand-in for LitePal (org.litepal.crud.ClusterQuery), what DataSupport.where(...) returns; written from
// its callers in this project (LocalDbUtils.queryAndUpdate, ScanningDirFragment).
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * A where clause with its ? arguments: where("bookpath = ?", path).find(LocalBookBean.class).
 */
public class ClusterQuery {
    private final String mWhere;
    private final String[] mArgs;

    ClusterQuery(String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            mWhere = null;
            mArgs = null;
        } else {
            mWhere = conditions[0];
            mArgs = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        }
    }

    /** The matching rows of modelClass's table, in id order. */
    public <T> List<T> find(Class<T> modelClass) {
        // Rows come back in id order here. LitePal's find adds no ORDER BY unless order(...) was
        // called.
        return DataSupport.query(modelClass, mWhere, mArgs, "id ASC", null);
    }
}
