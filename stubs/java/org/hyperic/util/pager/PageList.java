/*
 * Stand-in for the utility library's PageList: one page of results and the size of the whole.
 */
package org.hyperic.util.pager;

import java.util.ArrayList;

public class PageList extends ArrayList {

    private int totalSize;

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
