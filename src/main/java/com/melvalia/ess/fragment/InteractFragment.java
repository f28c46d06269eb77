/*
 * Subclasses NoticeFragment, overriding only getPageName to return interactTab.html.
 */
package com.melvalia.ess.fragment;

/**
 * 互动交流标签页：与公告页相同的桥接页面，只是页面不同
 */
public class InteractFragment extends NoticeFragment {
    @Override
    protected String getPageName() {
        return "interactTab.html";
    }
}
