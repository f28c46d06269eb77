/*
 * Wraps a list of FaqBean entries behind one getter and setter; the list starts null.
 */
package com.melvalia.ess.remote.bean;

import java.util.List;

public class FaqReturn {
    private List<FaqBean> faqBeanList;

    public List<FaqBean> getFaqBeanList() {
        return faqBeanList;
    }

    public void setFaqBeanList(List<FaqBean> faqBeanList) {
        this.faqBeanList = faqBeanList;
    }
}
