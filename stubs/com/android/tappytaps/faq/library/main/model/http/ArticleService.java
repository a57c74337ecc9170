// Stand-in for the FAQ library of the app's maker (not served by any registry): the FAQ server's
// API as FaqArticleReader calls it (the product's articles, unless the client's hash is current).
package com.android.tappytaps.faq.library.main.model.http;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleService {
    @GET("articles")
    Call<ResponseBody> getArticles(@Query("product") String productCode, @Query("hash") String hash, @Query("apiKey") String apiKey);
}
