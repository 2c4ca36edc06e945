/*
 * Declares the Retrofit endpoints the app calls on its backend, each returning an RxJava
 * Observable that sends one POST when subscribed. Most send user_id and token_id as form fields
 * along with fields for that endpoint. A few take a full or relative URL at call time through @Url
 * instead of a fixed path. Typed responses are parsed into the response classes, while the
 * Response<Object> methods keep the HTTP status next to a loosely typed body. Retrofit can only
 * return Observable when an RxJava 2 call adapter is registered on the instance that creates this
 * interface.
 */
package jp.norbeza.smartphone.fukuishimbun.service;

import io.reactivex.Observable;

import jp.norbeza.smartphone.fukuishimbun.service.body.RequestNewBody;
import jp.norbeza.smartphone.fukuishimbun.service.response.AdServiceResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.FlashResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.LoginUserResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.PageListResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.ShimenResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.SlideResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.SlideShowDetailResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.TabMenuResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.TokenCheckerResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.TopCategoryResponse;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {

    @FormUrlEncoded
    @POST("ap/bzstore_slideshow_list.php")
    Observable<SlideResponse> getSlideShow(@Field("user_id") String userId,
                                           @Field("token_id") String tokenId);

    @FormUrlEncoded
    @POST("ap/bzstore_breaking_news.php")
    Observable<FlashResponse> getFlashArticles(@Field("user_id") String userId,
                                           @Field("token_id") String tokenId);

    /**
     * Wrapping the body in Response exposes the HTTP status and headers, and a non-2xx reply is
     * emitted as a Response instead of failing the Observable.
     */
    @FormUrlEncoded
    @POST("ap/bzstore_member_card.php")
    Observable<Response<Object>> getMemberCard(@Field("user_id") String userId,
                                               @Field("token_id") String tokenId,
                                               @Field("point") String point);

    @FormUrlEncoded
    @POST
    Observable<Response<Object>> getCategory(@Url String url,
                                             @Field("user_id") String userId,
                                             @Field("token_id") String tokenId,
                                             @Field("point") String point,
                                             @Field("type") String type);

    /**
     * With no fields and no form encoding, this is a POST with an empty body to the given URL.
     */
    @POST
    Observable<Response<Object>> getDemoNews(@Url String url);

    @POST
    Observable<Response<Object>> getArticle(@Url String urlPath,
                                            @Body RequestNewBody body);

    /**
     * Returning ResponseBody skips conversion, so the image bytes arrive raw and the subscriber
     * has to read and close the body.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> downloadImage(@Url String urlPath,
                                           @Field("user_id") String userId,
                                           @Field("token_id") String tokenId,
                                           @Field("news_id") String newsId,
                                           @Field("image_id") String imageId);

    @FormUrlEncoded
    @POST("ap/bzstore_slideshow_pages.php")
    Observable<PageListResponse> getSlidePageList(@Field("user_id") String userId,
                                                  @Field("token_id") String tokenId, @Field("slideshow_id") String slideshow_id);

    @FormUrlEncoded
    @POST("ap/bzstore_slideshow_detail.php")
    Observable<SlideShowDetailResponse> getImageSlideShowDetail(@Field("user_id") String user_id,
                                                                @Field("token_id") String token_id,
                                                                @Field("slideshow_id") String slideshow_id,
                                                                @Field("page_id") String page_id);

    @FormUrlEncoded
    @POST("ap/bzstore_login.php")
    Observable<LoginUserResponse> loginUser(@Field("mailaddress") String mailaddress,
                                            @Field("password") String password,
                                            @Field("type") String type,
                                            @Field("tenant_id") String tenant_id,
                                            @Field("service_id") String serviceId,
                                            @Field("receipt_data") String receipt,
                                            @Field("signature") String signature);

    @FormUrlEncoded
    @POST("ap/bzstore_session.php")
    Observable<TokenCheckerResponse> tokenChecker(@Field("user_id") String user_id,
                                                  @Field("token_id") String token_id);

    @FormUrlEncoded
    @POST("ap/bzstore_viewer_json.php")
    Observable<ShimenResponse> getShimenArticles(@Field("user_id") String user_id,
                                                  @Field("token_id") String token_id,
                                                  @Field("category") String category);

    /**
     * Unlike most methods here, the token comes before the user ID, and because the form names
     * come from the annotations, swapping the two arguments would send each value under the
     * other's name.
     */
    @FormUrlEncoded
    @POST("ap/bzstore_tab_menu.php")
    Observable<TabMenuResponse> getTabMenu(@Field("token_id") String token,
                                           @Field("user_id") String userId);

    /**
     * Same argument order as getTabMenu, with the token first and then the user ID.
     */
    @FormUrlEncoded
    @POST("ap/bzstore_pickup.php")
    Observable<TopCategoryResponse> getTopNews(@Field("token_id") String token_id,
                                             @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("ap/bzstore_ad_service.php")
    Observable<AdServiceResponse> getAdService(@Field("user_id") String userId,
                                @Field("token_id") String tokenId, @Field("type") String type);

}
