/*
 * Takes all its behaviour from NoticeFragment; only getPageName is overridden, to return
 * queryTab.html.
 */
package com.melvalia.ess.fragment;

/**
 * 查询统计标签页：与公告页相同的桥接页面，只是页面不同
 */
public class QueryFragment extends NoticeFragment {
    @Override
    protected String getPageName() {
        return "queryTab.html";
    }
}
