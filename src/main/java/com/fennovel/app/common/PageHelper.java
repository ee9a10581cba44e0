package com.fennovel.app.common;

/**
 * Paging of a list screen: reset() starts again, nextPage() asks the listener for the next page
 * (numbered from 1, C.invariant.PAGESIZE items), pageDone(count) records a loaded page (a short
 * page is the last), pageFail() steps back so the next request asks for the same page again.
 */
public class PageHelper {

    public interface onPageHelperListener {
        void onNextPage(int pageIdx, int pageSize);
    }

    private onPageHelperListener mListener;
    private int mCurPageIdx;
    private boolean mHasNextPage = true;

    public void setOnPageHelperListener(onPageHelperListener listener) {
        mListener = listener;
    }

    public void reset() {
        mCurPageIdx = 0;
        mHasNextPage = true;
    }

    public void nextPage() {
        // The index is raised before the call, so the first request after reset asks for page 1.
        mCurPageIdx++;
        if (mListener != null) {
            mListener.onNextPage(mCurPageIdx, C.invariant.PAGESIZE);
        }
    }

    public void pageDone(int count) {
        // A full page still counts as having a next page. Only a later short or empty page ends
        // paging.
        mHasNextPage = count >= C.invariant.PAGESIZE;
    }

    public void pageFail() {
        // The index never goes below 0, even for a failure right after reset. hasNextPage is left
        // unchanged.
        if (mCurPageIdx > 0) {
            mCurPageIdx--;
        }
    }

    public int getCurPageIdx() {
        return mCurPageIdx;
    }

    public boolean hasNextPage() {
        return mHasNextPage;
    }
}
