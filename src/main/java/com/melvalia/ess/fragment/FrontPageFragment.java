/*
 * Subclasses NoticeFragment, overriding only getPageName to return frontPageTab.html.
 */
package com.melvalia.ess.fragment;

/**
 * 首页标签页：与公告页相同的桥接页面，只是页面不同
 */
public class FrontPageFragment extends NoticeFragment {
    @Override
    protected String getPageName() {
        return "frontPageTab.html";
    }
}
