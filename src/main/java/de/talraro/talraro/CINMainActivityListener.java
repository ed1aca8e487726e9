/*
 * Callbacks for search queries, search completion and main pager page changes.
 */
package de.talraro.talraro;

public interface CINMainActivityListener {
    void searchQueryPerformed(String query);
    void mainViewPagerChanged(int position);
    void searchFinished();
}
