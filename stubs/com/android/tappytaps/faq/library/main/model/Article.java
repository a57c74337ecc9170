// Stand-in for the FAQ library of the app's maker (not served by any registry): only the members
// the app calls. One help article: its question (title), its answer (HTML content) and its order.
package com.android.tappytaps.faq.library.main.model;

import java.io.Serializable;

public class Article implements Serializable {
    private final int id;
    private final String urlCode;
    private final String questionTitle;
    private final String content;
    private final int order;

    public Article(int id, String urlCode, String questionTitle, String content, int order) {
        this.id = id;
        this.urlCode = urlCode;
        this.questionTitle = questionTitle;
        this.content = content;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public String getUrlCode() {
        return urlCode;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getContent() {
        return content;
    }

    public int getOrder() {
        return order;
    }
}
