/*
 * Stand-in for the utility library's PageControl.
 */
package org.hyperic.util.pager;

public class PageControl {

    private int pagenum;
    private int pagesize;
    private int sortattribute;
    private boolean ascending;

    /**
     * A pagesize of -1 means no limit.
     */
    public PageControl(int pagenum, int pagesize, int sortattribute, boolean ascending) {
        this.pagenum = pagenum;
        this.pagesize = pagesize;
        this.sortattribute = sortattribute;
        this.ascending = ascending;
    }

    public int getPagenum() {
        return pagenum;
    }

    public int getPagesize() {
        return pagesize;
    }

    public int getSortattribute() {
        return sortattribute;
    }

    public boolean isAscending() {
        return ascending;
    }
}
