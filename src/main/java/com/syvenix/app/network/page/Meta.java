/*
 * Paging data: total count, page count, current page and items per page. All four are nullable
 * Integers.
 */
package com.syvenix.app.network.page;

import java.io.Serializable;

public class Meta implements Serializable {
    public Integer totalCount;
    public Integer pageCount;
    public Integer currentPage;
    public Integer perPage;
}
