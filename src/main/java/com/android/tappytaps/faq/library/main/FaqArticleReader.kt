package com.android.tappytaps.faq.library.main

import android.content.Context
import com.android.tappytaps.faq.library.main.model.Article
import com.android.tappytaps.faq.library.main.model.Topic
import com.android.tappytaps.faq.library.main.model.http.ArticleService
import com.android.tappytaps.faq.library.main.model.http.RestClient
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Requests articles from the remote server, sending the hash of the cached articles. The server either
 * sends new articles or reports that the cached ones are up to date. If the request fails, the cached
 * articles are used.
 *
 * Then processes given article data and assigns them to topics given constructor. Assignment is done by
 * keywords.
 */
class FaqArticleReader(
    private val context: Context,
    val topics: List<Topic>,
    productCode: String,
    baseUrl: String,
    apiKey: String,
    client : OkHttpClient
) {

    /**
     * Starts empty and is filled from the stored "base-url" by assignArticlesToTopics; Retrofit in
     * init gets the constructor parameter, which shadows this property there.
     */
    private var baseUrl = ""

    init {
        // A 20 s connect timeout with no retry means a failed connection reaches onFailure after a
        // single attempt, which then falls back to the cached articles.
        val timeoutClient = client.newBuilder()
            .connectTimeout(20000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .build()
        // RestClient.articleService is shared, so each new reader replaces the service any earlier
        // one set.
        RestClient.articleService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(timeoutClient)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(ArticleService::class.java)
        // Empty when no hash has been stored yet.
        val hash = SettingsManager.getInstance(context).preferences.getString("hash", "")!!
        RestClient.articleService.getArticles(productCode, hash, apiKey).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                // ignore
                // read from cache

                val articleString = SettingsManager.getInstance(context).preferences.getString("articles", "")!!

                // With nothing cached the topics are left as they were.
                if (!articleString.isEmpty())
                    assignArticlesToTopics(articleString)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody?>?) {
                // A null or non-2xx response falls through to the cached articles below.
                if (response != null && response.raw().isSuccessful) {

                    response.raw().toString()

                    response.body().toString()

                    // A body that is not a JSON object, or lacks an expected key, falls through to
                    // the cached articles below.
                    try {
                        processResponse(JSONObject(response.body()!!.string()))
                        return
                    } catch (exception: java.lang.Exception) {
                        response.body().toString()
                    }
                }
                val articleString = SettingsManager.getInstance(context).preferences.getString("articles", "")!!

                if (!articleString.isEmpty())
                    assignArticlesToTopics(articleString)
            }
        })
    }

    /**
     * When "up-to-date" is true the cached articles are reused; otherwise the new articles, hash
     * and optional base URL are stored first. Any missing key throws before topics are touched.
     */
    private fun processResponse(responseJson: JSONObject) {
        var articleString = ""

        try {
            val settings = SettingsManager.getInstance(context)

            if (responseJson.getBoolean("up-to-date")) {
                articleString = settings.preferences.getString("articles", "")!!
            } else {
                val responseInsideJson = responseJson.get("response") as JSONObject
                val hash = responseInsideJson.getString("hash")
                articleString = responseInsideJson.getString("articles")


                // The articles and hash come from the same response, so the next request sends the
                // hash matching these articles.
                settings.preferences.edit().putString("articles", articleString).apply()
                settings.preferences.edit().putString("hash", hash).apply()

                // "base-url" is read from the outer object, not from "response".
                if (responseJson.has("base-url"))
                    settings.preferences.edit().putString("base-url", responseJson.getString("base-url")).apply()
            }
        } catch (e: JSONException) {
            throw e
        }
        assignArticlesToTopics(articleString)
    }

    /**
     * Each topic is emptied before it is refilled. If a key is missing partway through, the later
     * topics stay as they were and the current one is left partly filled.
     */
    fun assignArticlesToTopics(articlesString: String) {
        baseUrl =
            SettingsManager.getInstance(context).preferences.getString("base-url", "")!!
        try {
            val jsonArticles = JSONArray(articlesString)
            topics.forEach { topic ->
                topic.clearArticles()
                for (i in 0 until jsonArticles.length()) {
                    val article = jsonArticles.get(i) as JSONObject
                    //for each topic check keywords and assign the article to the correct category

                    topic.getKeywords().forEach {
                        // Matching is a case-insensitive substring test, and only entries whose
                        // rtype is "A" are added.
                        if (article.getString("keywords").lowercase()
                                .contains(it.lowercase()) && article.getString("rtype").equals("A")
                        )
                            topic.addArticle(
                                Article(
                                    article.getInt("kb_entry_id"),
                                    article.getString("urlcode"),
                                    article.getString("title"),
                                    article.getString("content"),
                                    article.getInt("rorder")
                                )
                            )
                    }
                }
            }
        } catch (e: JSONException) {
        }
    }

    /**
     * Returns the first match in topic order, or null when no topic holds that code.
     */
    fun findArticleByUrlCode(urlCode: String) : Article? {
        for (topic in topics) {
            for (article in topic.getArticles()) {
                if (urlCode.equals(article.getUrlCode())) {
                    return article
                }
            }
        }
        return null
    }


    /**
     * Reading any field before it is set throws UninitializedPropertyAccessException.
     */
    class Builder {
        lateinit var context: Context
        lateinit var topics: List<Topic>
        lateinit var productCode: String
        lateinit var baseUrl: String
        lateinit var apiKey: String
    }
}
