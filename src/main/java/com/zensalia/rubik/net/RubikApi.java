/*
 * Exposes each backend call as a static factory that returns an ApiRequest wrapped around an
 * Observable built by the shared ApiClient instance. Every method except uploadPic passes four
 * things to ApiClient.request: a four-digit code string, a relative path, the request object, and
 * the class to map the response data to. Methods that return a bare BaseResponse pass
 * Object.class. Every other method passes the same class that appears as the type argument of its
 * return type. Because the local Observable is raw, the compiler does not check that pairing, so
 * changing a return type means changing the class literal with it.
 */
package com.zensalia.rubik.net;

import io.reactivex.Observable;

import com.zensalia.rubik.model.domain.AdvarInfo;
import com.zensalia.rubik.model.domain.ApprenticeRankList;
import com.zensalia.rubik.model.domain.ArticleAdInfo;
import com.zensalia.rubik.model.domain.ArticleAdList;
import com.zensalia.rubik.model.domain.ArticleCollectionStatus;
import com.zensalia.rubik.model.domain.ArticleCommentList;
import com.zensalia.rubik.model.domain.ArticleInfoList;
import com.zensalia.rubik.model.domain.BankCardInfoList;
import com.zensalia.rubik.model.domain.BannerInfoList;
import com.zensalia.rubik.model.domain.GrobalConfig;
import com.zensalia.rubik.model.domain.IncomeInfoList;
import com.zensalia.rubik.model.domain.LabelInfoList;
import com.zensalia.rubik.model.domain.MemberInfo;
import com.zensalia.rubik.model.domain.PersonalInfo;
import com.zensalia.rubik.model.domain.PrenticeDetail;
import com.zensalia.rubik.model.domain.RedpacketBack;
import com.zensalia.rubik.model.domain.TaskBackInfo;
import com.zensalia.rubik.model.domain.TaskConfigList;
import com.zensalia.rubik.model.domain.TaskHallInfoList;
import com.zensalia.rubik.model.domain.TaskInfoList;
import com.zensalia.rubik.model.domain.UpgradeInfo;
import com.zensalia.rubik.model.domain.UploadPicInfo;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.model.domain.VedioInfoList;
import com.zensalia.rubik.model.domain.WithdrawCofig;
import com.zensalia.rubik.model.domain.WithdrawInfoList;
import com.zensalia.rubik.model.event.WXLoginEvent;
import com.zensalia.rubik.net.api.ApiClient;
import com.zensalia.rubik.net.model.request.AdverRequest;
import com.zensalia.rubik.net.model.request.ApprenticeRankRequest;
import com.zensalia.rubik.net.model.request.ApprenticeRequest;
import com.zensalia.rubik.net.model.request.ArticleDetailRequest;
import com.zensalia.rubik.net.model.request.ArticleRequest;
import com.zensalia.rubik.net.model.request.BankCardAddRequest;
import com.zensalia.rubik.net.model.request.BannerQueryRequest;
import com.zensalia.rubik.net.model.request.BaseRequest;
import com.zensalia.rubik.net.model.request.CommentAddRequest;
import com.zensalia.rubik.net.model.request.CommentRequest;
import com.zensalia.rubik.net.model.request.IncomeRequest;
import com.zensalia.rubik.net.model.request.LabelRequest;
import com.zensalia.rubik.net.model.request.LableUpdateRequest;
import com.zensalia.rubik.net.model.request.LoginRequest;
import com.zensalia.rubik.net.model.request.LookRecordRequest;
import com.zensalia.rubik.net.model.request.OnlineRequest;
import com.zensalia.rubik.net.model.request.OpinionRequest;
import com.zensalia.rubik.net.model.request.PersonalInfoRequest;
import com.zensalia.rubik.net.model.request.TaskRequest;
import com.zensalia.rubik.net.model.request.TokenOnlyRequest;
import com.zensalia.rubik.net.model.request.TraceRequest;
import com.zensalia.rubik.net.model.request.UpgradeRequest;
import com.zensalia.rubik.net.model.request.VedioListRequest;
import com.zensalia.rubik.net.model.request.VerifyCodeRequest;
import com.zensalia.rubik.net.model.request.WithdrawRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;

/**
 * Rubik 接口
 */

public class RubikApi {

    private static final boolean ENABLED = true;

    /* 9001登录 */
    public static ApiRequest<BaseResponse<UserInfo>> smsLogin(LoginRequest request) {
        // Sends the LoginRequest under code 9001 and maps the data to UserInfo, whose updateUser
        // can merge it into an existing copy.
        Observable observable = ApiClient.getInstance().request("9001", "login/smsLogin", request, UserInfo.class);
        // The diamond takes its type argument from the declared return type,
        // BaseResponse<UserInfo>, and accepts the raw observable without a cast.
        return new ApiRequest<>(observable);
    }

    /* 9002反馈 */
    public static ApiRequest<BaseResponse> feedBack(OpinionRequest request) {
        // No typed data is expected, so Object.class pairs with the raw BaseResponse return type.
        Observable observable = ApiClient.getInstance().request("9002", "user/feedBack", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9003 版本更新 user/checkUpdate */
    public static ApiRequest<BaseResponse<UpgradeInfo>> checkUpdate(UpgradeRequest request) {
        // Maps the reply to the UpgradeRequest onto UpgradeInfo.
        Observable observable = ApiClient.getInstance().request("9003", "user/checkUpdate", request, UpgradeInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 9004 验证码 common/smsSend */
    public static ApiRequest<BaseResponse> sendSmsCode(VerifyCodeRequest request) {
        // Uses a path under common rather than user, and the reply carries no typed data, hence
        // Object.class.
        Observable observable = ApiClient.getInstance().request("9004", "common/smsSend", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9101 Banner config/bannerQuery */
    public static ApiRequest<BaseResponse<BannerInfoList>> queryBanners(BannerQueryRequest request) {
        // Passes the BannerQueryRequest to ApiClient as is and maps the banner data to
        // BannerInfoList.
        Observable observable = ApiClient.getInstance().request("9101", "config/bannerQuery", request, BannerInfoList.class);
        return new ApiRequest<>(observable);
    }

    /* 9102 全局配置 config/globalConfigQuery*/
    public static ApiRequest<BaseResponse<GrobalConfig>> getGlobalConfig(BaseRequest request) {
        // Takes a plain BaseRequest, as getTaskConfig and getWithdrawConfig also do, so no
        // subclass adds call-specific fields.
        Observable observable = ApiClient.getInstance().request("9102", "config/globalConfigQuery", request, GrobalConfig.class);
        return new ApiRequest<>(observable);
    }

    /* 9103 config/getAdvertiseConfig 广告配置*/
    public static ApiRequest<BaseResponse<AdvarInfo>> getAdvertiseConfig(AdverRequest request) {
        // Sends an AdverRequest and maps the data to AdvarInfo.
        Observable observable = ApiClient.getInstance().request("9103", "config/getAdvertiseConfig", request, AdvarInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 9104 rubikUserInfoQuery 个人信息*/
    public static ApiRequest<BaseResponse<PersonalInfo>> getPersonalInfo(TokenOnlyRequest request) {
        // One of several calls that take a TokenOnlyRequest; its path sits under rubikUser rather
        // than user.
        Observable observable = ApiClient.getInstance().request("9104", "rubikUser/rubikUserInfoQuery", request, PersonalInfo.class);
        return new ApiRequest<>(observable);
    }


    /* 9005 rubikUserInfoUpdate 修改个人信息 */
    public static ApiRequest<BaseResponse<TaskBackInfo>> updatePersonalInfo(PersonalInfoRequest request) {
        // A profile update returns TaskBackInfo rather than the profile, like addLookRecord,
        // addAdRecord and doTask.
        Observable observable = ApiClient.getInstance().request("9005", "rubikUser/rubikUserInfoUpdate", request, TaskBackInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 上传图片 */
    public static ApiRequest<BaseResponse<UploadPicInfo>> uploadPic(okhttp3.MultipartBody.Part avatarFile) {
        // The only call without a code or path. ApiClient.uploadAvatar takes the response class
        // first and the multipart part second, the reverse of the argument order used by request.
        Observable observable = ApiClient.getInstance().uploadAvatar(UploadPicInfo.class, avatarFile);
        return new ApiRequest<>(observable);
    }

    /* 9106 浏览记录查询  user/collectionHistoryQuery */
    public static ApiRequest<BaseResponse<ArticleInfoList>> queryLookRecords(LookRecordRequest request) {
        // Sends a LookRecordRequest and maps the browsing history to ArticleInfoList.
        Observable observable = ApiClient.getInstance().request("9106", "user/collectionHistoryQuery", request, ArticleInfoList.class);
        return new ApiRequest<>(observable);
    }

    /* 9105 category/getIndexCategory  类型拉取 */
    public static ApiRequest<BaseResponse<LabelInfoList>> queryIndexLabels(LabelRequest request) {
        // One of three calls mapped to LabelInfoList, with getUserLabel and getSurplusLabel, and
        // the only one that takes a LabelRequest.
        Observable observable = ApiClient.getInstance().request("9105", "category/getIndexCategory", request, LabelInfoList.class);
        return new ApiRequest<>(observable);
    }

    /* 9107 首页数据拉取index/articleAdvQuery      */
    public static ApiRequest<BaseResponse<ArticleAdList>> queryArticleAds(ArticleRequest request) {
        // Maps the feed data for an ArticleRequest to ArticleAdList.
        Observable observable = ApiClient.getInstance().request("9107", "index/articleAdvQuery", request, ArticleAdList.class);
        return new ApiRequest<>(observable);
    }

    /* 9006 user/collectionHistoryAdd   浏览记录上传 */
    public static ApiRequest<BaseResponse<TaskBackInfo>> addLookRecord(TraceRequest request) {
        // Uses the same TraceRequest type as uploadArticleRecord and addAdRecord; this one sends
        // code 9006 and returns TaskBackInfo.
        Observable observable = ApiClient.getInstance().request("9006", "user/collectionHistoryAdd", request, TaskBackInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 9016 article/articleRecordUpload   文章记录上传        */
    public static ApiRequest<BaseResponse> uploadArticleRecord(TraceRequest request) {
        // Shares TraceRequest with addLookRecord but expects no typed data, so one request type
        // can feed either call.
        Observable observable = ApiClient.getInstance().request("9016", "article/articleRecordUpload", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9009 user/userAdvRecordAdd   广告  记录上传 */
    public static ApiRequest<BaseResponse<TaskBackInfo>> addAdRecord(TraceRequest request) {
        // The ad record upload again uses TraceRequest and returns TaskBackInfo, like
        // addLookRecord.
        Observable observable = ApiClient.getInstance().request("9009", "user/userAdvRecordAdd", request, TaskBackInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 9007 user/commentAdd   发布评论 user/commentAdd */
    public static ApiRequest<BaseResponse> addComment(CommentAddRequest request) {
        // Comment submission returns untyped data; queryComments fetches comments as
        // ArticleCommentList.
        Observable observable = ApiClient.getInstance().request("9007", "user/commentAdd", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9008 user/userOnlineRecord   在线时长  上传 */
    public static ApiRequest<BaseResponse> uploadOnlineRecord(OnlineRequest request) {
        // Uploads the online time in an OnlineRequest and gets nothing typed back.
        Observable observable = ApiClient.getInstance().request("9008", "user/userOnlineRecord", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9108  article/articleDetailQuery   详情页 */
    public static ApiRequest<BaseResponse<ArticleAdInfo>> getArticleDetail(ArticleDetailRequest request) {
        // Both this call and getCollectionStatus take an ArticleDetailRequest; this one maps the
        // data to ArticleAdInfo.
        Observable observable = ApiClient.getInstance().request("9108", "article/articleDetailQuery", request, ArticleAdInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 9125  article/getCollectionStatus   收藏状态 */
    public static ApiRequest<BaseResponse<ArticleCollectionStatus>> getCollectionStatus(ArticleDetailRequest request) {
        // Same request type as getArticleDetail with a different code and path; the data maps to
        // ArticleCollectionStatus.
        Observable observable = ApiClient.getInstance().request("9125", "article/getCollectionStatus", request, ArticleCollectionStatus.class);
        return new ApiRequest<>(observable);
    }

    /* 9109  comment/commentQueryAll   评论列表*/
    public static ApiRequest<BaseResponse<ArticleCommentList>> queryComments(CommentRequest request) {
        // Maps the comment list for a CommentRequest to ArticleCommentList.
        Observable observable = ApiClient.getInstance().request("9109", "comment/commentQueryAll", request, ArticleCommentList.class);
        return new ApiRequest<>(observable);
    }

    /* 9114  user/getUserWithdrawBanks   卡片信息 拉取 */
    public static ApiRequest<BaseResponse<BankCardInfoList>> getWithdrawBanks(TokenOnlyRequest request) {
        // Reads bank cards with a TokenOnlyRequest into BankCardInfoList; addBankCard is the
        // matching write.
        Observable observable = ApiClient.getInstance().request("9114", "user/getUserWithdrawBanks", request, BankCardInfoList.class);
        return new ApiRequest<>(observable);
    }

    /* 9010 user/userBankAdd   卡片信息  上传 */
    public static ApiRequest<BaseResponse> addBankCard(BankCardAddRequest request) {
        // Sends a BankCardAddRequest, and the result is untyped.
        Observable observable = ApiClient.getInstance().request("9010", "user/userBankAdd", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9011 user/userWithdraw   提现 */
    public static ApiRequest<BaseResponse> withdraw(WithdrawRequest request) {
        // Submits a WithdrawRequest with no typed result; getWithdrawRecords lists past
        // withdrawals as WithdrawInfoList.
        Observable observable = ApiClient.getInstance().request("9011", "user/userWithdraw", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9012 user/apprentice   邀请码提交 */
    public static ApiRequest<BaseResponse> bindApprentice(ApprenticeRequest request) {
        // Submits the invite code in an ApprenticeRequest, and the result is untyped.
        Observable observable = ApiClient.getInstance().request("9012", "user/apprentice", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9013 user/userWxBind   微信绑定 */
    public static ApiRequest<BaseResponse> bindWeixin(WXLoginEvent request) {
        // The body is a WXLoginEvent, a BaseRequest subclass kept in the event package that
        // carries the WeChat profile fields.
        Observable observable = ApiClient.getInstance().request("9013", "user/userWxBind", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /* 9112 user/getUserPrenticeRank   徒弟排名 */
    public static ApiRequest<BaseResponse<ApprenticeRankList>> getApprenticeRank(ApprenticeRankRequest request) {
        // Maps the rank list for an ApprenticeRankRequest to ApprenticeRankList.
        Observable observable = ApiClient.getInstance().request("9112", "user/getUserPrenticeRank", request, ApprenticeRankList.class);
        return new ApiRequest<>(observable);
    }


    /* 9111 user/getUserPrenticeDetails   徒弟详情*/
    public static ApiRequest<BaseResponse<PrenticeDetail>> getApprenticeDetails(TokenOnlyRequest request) {
        // Maps the details to PrenticeDetail; the request carries only what TokenOnlyRequest
        // holds.
        Observable observable = ApiClient.getInstance().request("9111", "user/getUserPrenticeDetails", request, PrenticeDetail.class);
        return new ApiRequest<>(observable);
    }

    /* 9117 member/getMemberInfo  成员信息*/
    public static ApiRequest<BaseResponse<MemberInfo>> getMemberInfo(TokenOnlyRequest request) {
        // Sends a TokenOnlyRequest and maps the member information to MemberInfo.
        Observable observable = ApiClient.getInstance().request("9117", "member/getMemberInfo", request, MemberInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 9110  user/getUserIncomeDetails   收益明细 */
    public static ApiRequest<BaseResponse<IncomeInfoList>> getIncomeDetails(IncomeRequest request) {
        // Shares IncomeRequest with getWithdrawRecords; this one maps the data to IncomeInfoList.
        Observable observable = ApiClient.getInstance().request("9110", "user/getUserIncomeDetails", request, IncomeInfoList.class);
        return new ApiRequest<>(observable);
    }

    /* 9113  user/getUserWithdrawRecords   提现记录 */
    public static ApiRequest<BaseResponse<WithdrawInfoList>> getWithdrawRecords(IncomeRequest request) {
        // Uses the same IncomeRequest type as getIncomeDetails and maps the data to
        // WithdrawInfoList, whose withdraw_lists holds the records.
        Observable observable = ApiClient.getInstance().request("9113", "user/getUserWithdrawRecords", request, WithdrawInfoList.class);
        return new ApiRequest<>(observable);
    }

    /* 9014  user/userDoTask 任务领取  */
    public static ApiRequest<BaseResponse<TaskBackInfo>> doTask(TaskRequest request) {
        // A task claim from a TaskRequest, answered with TaskBackInfo like the record and profile
        // submissions.
        Observable observable = ApiClient.getInstance().request("9014", "user/userDoTask", request, TaskBackInfo.class);
        return new ApiRequest<>(observable);
    }

    /* 9118  task/getOnceTask 任务接口  */
    public static ApiRequest<BaseResponse<TaskInfoList>> getOnceTask(TokenOnlyRequest request) {
        // Maps the data to TaskInfoList, whereas getHallTask uses TaskHallInfoList.
        Observable observable = ApiClient.getInstance().request("9118", "task/getOnceTask", request, TaskInfoList.class);
        return new ApiRequest<>(observable);
    }

    /* 9115  task/getTaskConfig 参数配置信息 */
    public static ApiRequest<BaseResponse<TaskConfigList>> getTaskConfig(BaseRequest request) {
        // Task parameters from a plain BaseRequest, mapped to TaskConfigList.
        Observable observable = ApiClient.getInstance().request("9115", "task/getTaskConfig", request, TaskConfigList.class);
        return new ApiRequest<>(observable);
    }

    /* 9119  task/getHallTask 任务大厅  */
    public static ApiRequest<BaseResponse<TaskHallInfoList>> getHallTask(TokenOnlyRequest request) {
        // Maps the hall tasks to TaskHallInfoList, a different type from the one getOnceTask uses.
        Observable observable = ApiClient.getInstance().request("9119", "task/getHallTask", request, TaskHallInfoList.class);
        return new ApiRequest<>(observable);
    }

    /*9121 task/getRegistRedPacket 拆红包 */
    public static ApiRequest<BaseResponse<RedpacketBack>> getRegistRedPacket(TokenOnlyRequest request) {
        // Sends a TokenOnlyRequest and maps the red packet result to RedpacketBack.
        Observable observable = ApiClient.getInstance().request("9121", "task/getRegistRedPacket", request, RedpacketBack.class);
        return new ApiRequest<>(observable);
    }

    /*9120 video/getRubikVideoList  视频列表  */
    public static ApiRequest<BaseResponse<VedioInfoList>> getVideoList(VedioListRequest request) {
        // Sends a VedioListRequest and maps the data to VedioInfoList, whose article_adv_list
        // holds the entries.
        Observable observable = ApiClient.getInstance().request("9120", "video/getRubikVideoList", request, VedioInfoList.class);
        return new ApiRequest<>(observable);
    }


    /*9015 category/updateUserLabel 标签存储*/
    public static ApiRequest<BaseResponse> updateUserLabel(LableUpdateRequest request) {
        // Saves labels from a LableUpdateRequest with an untyped result; getUserLabel and
        // getSurplusLabel read labels back.
        Observable observable = ApiClient.getInstance().request("9015", "category/updateUserLabel", request, Object.class);
        return new ApiRequest<>(observable);
    }

    /*9123 category/getUserLabel 获取用户已设标签  */
    public static ApiRequest<BaseResponse<LabelInfoList>> getUserLabel(TokenOnlyRequest request) {
        Observable observable = ApiClient.getInstance().request("9123", "category/getUserLabel", request, LabelInfoList.class);
        // Returns the labels the user has set, as LabelInfoList.
        return new ApiRequest<>(observable);
    }


    /*9122 category/getSurplusLabel 获取用户未设标签  */
    public static ApiRequest<BaseResponse<LabelInfoList>> getSurplusLabel(TokenOnlyRequest request) {
        Observable observable = ApiClient.getInstance().request("9122", "category/getSurplusLabel", request, LabelInfoList.class);
        // Returns the labels the user has not set, in the same LabelInfoList type that
        // getUserLabel uses.
        return new ApiRequest<>(observable);
    }

    /*9124 config/getWithDrawConfig 提现规则*/
    public static ApiRequest<BaseResponse<WithdrawCofig>> getWithdrawConfig(BaseRequest request) {
        Observable observable = ApiClient.getInstance().request("9124", "config/getWithDrawConfig", request, WithdrawCofig.class);
        // Maps the withdrawal rules to WithdrawCofig: the attention_detail text and the amt_list
        // amount strings.
        return new ApiRequest<>(observable);
    }

}
