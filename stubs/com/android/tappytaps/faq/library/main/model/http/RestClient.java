// Stand-in for the FAQ library of the app's maker (not served by any registry): holds the FAQ
// server's service that FaqArticleReader builds.
package com.android.tappytaps.faq.library.main.model.http;

public final class RestClient {
    public static ArticleService articleService;

    private RestClient() {
    }
}
