/*
 * Builds every server endpoint address as a base address plus a fixed path. The base is looked up
 * on each call rather than cached, so changing the system property takes effect at once. Apart
 * from the lazily created singleton, the class holds no state. Callers fetch the instance and pass
 * the returned string to the HTTP client, as TransferWaMoneyActivity does with TransWabi.
 */
package com.belroria.app;

/**
 * Server addresses. Each method returns the base address plus a path named after the method.
 * The base is the server_url setting (res/values/config.xml); the system property
 * belroria.server_url overrides it and is read on every call.
 */
public class UrlManager {
    /**
     * If this system property is set and not empty, it replaces the server_url resource for every
     * endpoint.
     */
    private static final String SERVER_URL_PROPERTY = "belroria.server_url";

    /**
     * Created on the first getInstance call; the class holds nothing else, so every caller shares
     * one stateless object.
     */
    private static UrlManager instance;

    private UrlManager() {
    }

    /**
     * Synchronized, so two threads calling this at the same time cannot each create an instance.
     */
    public static synchronized UrlManager getInstance() {
        if (instance == null) {
            instance = new UrlManager();
        }
        return instance;
    }

    /**
     * The base address, always ending with "/".
     */
    private String getBaseUrl() {
        // Read anew on each call: setting or clearing the property at runtime changes all later
        // addresses.
        String base = System.getProperty(SERVER_URL_PROPERTY);
        // Both null and empty fall back to the resource. That path needs MyApplication.onCreate to
        // have stored the context first; otherwise getContext returns null.
        if (base == null || base.isEmpty()) {
            base = MyApplication.getContext().getString(R.string.server_url);
        }
        // A trailing slash is added only when missing. With a base of "abc", login() gives
        // "abc/login"; with "abc/" the result is the same, never "abc//login".
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * Each endpoint is just this base plus its path string. The path is a separate literal, so
     * renaming a method leaves the address unchanged, and the literal must match the server's
     * spelling exactly.
     */
    private String url(String path) {
        return getBaseUrl() + path;
    }

    public String CZ() {
        return url("CZ");
    }

    public String ComfirmOrder() {
        return url("ComfirmOrder");
    }

    public String CommitOrder() {
        return url("CommitOrder");
    }

    public String DeleteAddress() {
        return url("DeleteAddress");
    }

    public String DetailReturn() {
        return url("DetailReturn");
    }

    public String EditAddress() {
        return url("EditAddress");
    }

    public String PingCeIndex() {
        return url("PingCeIndex");
    }

    public String PingCeTJ() {
        return url("PingCeTJ");
    }

    public String PingCeZT() {
        return url("PingCeZT");
    }

    public String Realname() {
        return url("Realname");
    }

    public String RealnameInfo() {
        return url("RealnameInfo");
    }

    public String SaveParental() {
        return url("SaveParental");
    }

    public String SignIn() {
        return url("SignIn");
    }

    public String TX() {
        return url("TX");
    }

    public String TX_cardinfo() {
        return url("TX_cardinfo");
    }

    public String TX_record() {
        return url("TX_record");
    }

    public String TransCoupon() {
        return url("TransCoupon");
    }

    /**
     * Used by TransferWaMoneyActivity with only a mobile number, to look up the receiver before
     * the transfer is confirmed.
     */
    public String TransWabi() {
        return url("TransWabi");
    }

    public String UpdateArea() {
        return url("UpdateArea");
    }

    public String addAddress() {
        return url("addAddress");
    }

    public String addComment() {
        return url("addComment");
    }

    public String addInviteCode() {
        return url("addInviteCode");
    }

    public String addShopCar() {
        return url("addShopCar");
    }

    public String addTopicComment() {
        return url("addTopicComment");
    }

    public String answerLink() {
        return url("answerLink");
    }

    public String bindPhoneNum() {
        return url("bindPhoneNum");
    }

    public String cancelOrder() {
        return url("cancelOrder");
    }

    public String cancelReturn() {
        return url("cancelReturn");
    }

    public String checkPhonenum() {
        return url("checkPhonenum");
    }

    public String clickStatus() {
        return url("clickStatus");
    }

    public String commentList() {
        return url("commentList");
    }

    public String curriculumSatatus() {
        return url("curriculumSatatus");
    }

    public String deleteCarProduct() {
        return url("deleteCarProduct");
    }

    public String deleteMsg() {
        return url("deleteMsg");
    }

    public String deleteOrder() {
        return url("deleteOrder");
    }

    public String distribute() {
        return url("distribute");
    }

    public String geShopcartCouponList() {
        return url("geShopcartCouponList");
    }

    public String getAchieveIndex() {
        return url("getAchieveIndex");
    }

    public String getAchievegroup() {
        return url("getAchievegroup");
    }

    public String getAchievesell() {
        return url("getAchievesell");
    }

    public String getAddressList() {
        return url("getAddressList");
    }

    public String getAircleDetail() {
        return url("getAircleDetail");
    }

    public String getAircleList() {
        return url("getAircleList");
    }

    public String getAircleShare() {
        return url("getAircleShare");
    }

    public String getBrandComment() {
        return url("getBrandComment");
    }

    public String getBrandInfo() {
        return url("getBrandInfo");
    }

    public String getBuyedServiceList() {
        return url("getBuyedServiceList");
    }

    public String getCZPrice() {
        return url("getCZPrice");
    }

    public String getCityAll() {
        return url("getCityAll");
    }

    public String getClassComment() {
        return url("getClassComment");
    }

    public String getClassDetail() {
        return url("getClassDetail");
    }

    public String getClassList() {
        return url("getClassList");
    }

    public String getClassifyList() {
        return url("getClassifyList");
    }

    public String getClassifyNewTxt() {
        return url("getClassifyNewTxt");
    }

    public String getClassifyTxt() {
        return url("getClassifyTxt");
    }

    public String getCommentOrderList() {
        return url("getCommentOrderList");
    }

    public String getCouponList() {
        return url("getCouponList");
    }

    public String getGroupProductList() {
        return url("getGroupProductList");
    }

    public String getHelpService() {
        return url("getHelpService");
    }

    public String getInterestList() {
        return url("getInterestList");
    }

    public String getInvitor() {
        return url("getInvitor");
    }

    public String getMaterialDetail() {
        return url("getMaterialDetail");
    }

    public String getMemberList() {
        return url("getMemberList");
    }

    public String getMemberMoneyList() {
        return url("getMemberMoneyList");
    }

    public String getMoneyType() {
        return url("getMoneyType");
    }

    public String getMoneylists() {
        return url("getMoneylists");
    }

    public String getMsgList() {
        return url("getMsgList");
    }

    public String getMyOrderList() {
        return url("getMyOrderList");
    }

    public String getOrderDetail() {
        return url("getOrderDetail");
    }

    public String getOrderTransport() {
        return url("getOrderTransport");
    }

    public String getPointlists() {
        return url("getPointlists");
    }

    public String getProductDetail() {
        return url("getProductDetail");
    }

    public String getProductList() {
        return url("getProductList");
    }

    public String getShopCarList() {
        return url("getShopCarList");
    }

    public String getTaskCenter() {
        return url("getTaskCenter");
    }

    public String getUserInfo() {
        return url("getUserInfo");
    }

    public String getVideo() {
        return url("getVideo");
    }

    public String getWabiDetailList() {
        return url("getWabiDetailList");
    }

    public String getYBuy_url() {
        return url("getYBuy_url");
    }

    public String getYVip_url() {
        return url("getYVip_url");
    }

    public String getsocketUrl() {
        return url("getsocketUrl");
    }

    public String goodsList() {
        return url("goodsList");
    }

    public String hotTopic() {
        return url("hotTopic");
    }

    public String hotTopicInfo() {
        return url("hotTopicInfo");
    }

    public String isArticleLike() {
        return url("isArticleLike");
    }

    public String isNewUser() {
        return url("isNewUser");
    }

    public String kefu() {
        return url("kefu");
    }

    public String login() {
        return url("login");
    }

    public String lottery() {
        return url("lottery");
    }

    public String mobileLogin() {
        return url("mobileLogin");
    }

    /**
     * Like every method here, this rebuilds its address on each call; holding the result in a
     * field would pin the base in effect at that moment.
     */
    public String money_to_Wabi() {
        return url("money_to_Wabi");
    }

    public String myCollectProductList() {
        return url("myCollectProductList");
    }

    public String payOrder() {
        return url("payOrder");
    }

    public String payRsl() {
        return url("payRsl");
    }

    public String pickOrder() {
        return url("pickOrder");
    }

    public String pinTuanRunList() {
        return url("pinTuanRunList");
    }

    public String punch() {
        return url("punch");
    }

    public String readedMsg() {
        return url("readedMsg");
    }

    public String readedMsgAll() {
        return url("readedMsgAll");
    }

    public String receiveReturn() {
        return url("receiveReturn");
    }

    public String receiverOrder() {
        return url("receiverOrder");
    }

    public String register() {
        return url("register");
    }

    public String returnBeforeOrder() {
        return url("returnBeforeOrder");
    }

    public String returnOrder() {
        return url("returnOrder");
    }

    public String saveChildren() {
        return url("saveChildren");
    }

    public String saveInterestList() {
        return url("saveInterestList");
    }

    public String saveWechat() {
        return url("saveWechat");
    }

    public String sendClassComment() {
        return url("sendClassComment");
    }

    public String sendSms() {
        return url("sendSms");
    }

    public String setIs_read() {
        return url("setIs_read");
    }

    public String setPayPassword() {
        return url("setPayPassword");
    }

    public String shareLuckdraw() {
        return url("shareLuckdraw");
    }

    public String shareWx() {
        return url("shareWx");
    }

    public String sharesell() {
        return url("sharesell");
    }

    /**
     * The path is literally "test"; its presence in the list says nothing of which build or server
     * it reaches.
     */
    public String test() {
        return url("test");
    }

    public String transferMoney() {
        return url("transferMoney");
    }

    public String updateApk() {
        return url("updateApk");
    }

    public String userClick() {
        return url("userClick");
    }

    public String userInfo() {
        return url("userInfo");
    }

    public String userLike() {
        return url("userLike");
    }

    public String userTask() {
        return url("userTask");
    }

    public String vip() {
        return url("vip");
    }

    public String getXrlbList() {
        return url("getXrlbList");
    }

    public String homeIndex() {
        // The last endpoint; new ones follow the same pattern of a method returning url with the
        // server's exact path.
        return url("homeIndex");
    }
}
