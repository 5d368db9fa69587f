package org.litepal.crud;

import java.util.List;

/** Stand-in for LitePal's ClusterQuery (not served): the ordering that DataSupport.order gives. */
public class ClusterQuery {
    final String orderBy;

    ClusterQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, orderBy, null);
    }
}
