// Stand-in for the FAQ library of the app's maker (not served by any registry): only the members
// the app calls. A topic of the help screens: its key, the keywords that assign articles to it,
// and its articles in their order.
package com.android.tappytaps.faq.library.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Topic implements Serializable {
    private final String key;
    private final List<String> keywords;
    private final ArrayList<Article> articles = new ArrayList<>();

    public Topic(String key, List<String> keywords) {
        this.key = key;
        this.keywords = keywords;
    }

    public String getKey() {
        return key;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public void clearArticles() {
        articles.clear();
    }

    /** Keeps the articles in their order (rorder); an article already assigned is not added twice. */
    public void addArticle(Article article) {
        for (Article existing : articles) {
            if (existing.getId() == article.getId()) {
                return;
            }
        }
        int at = 0;
        while (at < articles.size() && articles.get(at).getOrder() <= article.getOrder()) {
            at++;
        }
        articles.add(at, article);
    }
}
