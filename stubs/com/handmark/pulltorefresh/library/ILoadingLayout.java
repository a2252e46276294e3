// Small working replacement of PullToRefresh (com.handmark.pulltorefresh.library) for this build.
package com.handmark.pulltorefresh.library;

/** The texts of the pull indicator: shown while pulling, once far enough, while refreshing. */
public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setLastUpdatedLabel(CharSequence label);
}
