/*
 * Gson model of one FAQ entry: a question and its answer.
 */
package com.melvalia.ess.remote.bean;

/**
 * 常见问题的一项
 */
public class FaqBean {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
