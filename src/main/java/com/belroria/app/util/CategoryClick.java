/*
 * Turns a model type string and an id into navigation. Most types start an activity through
 * MomoIntent, passing list type, id and title extras. Two types send broadcasts instead, lottery
 * first fetches a URL from the server, and any other type returns to the home screen. The static
 * isTask flag, set only around the call in SingleTaskClick, decides whether each start carries the
 * new-task flag. Every MomoIntent start except the product detail asks for a login check.
 */
package com.belroria.app.util;

import android.content.Context;
import android.content.Intent;

import com.belroria.app.MainActivity;
import com.belroria.app.MomoIntent;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.activity.BrandListActivity;
import com.belroria.app.activity.GroupProductActivity;
import com.belroria.app.activity.MessageListActivity;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.activity.ProductListActivity;
import com.belroria.app.activity.StoreStoryActivity;
import com.belroria.app.activity.WebActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.TShow;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryClick {
    //商品列表
    public static String GOODS_LISTS = "goods_lists";
    //品牌推荐传入的type
    public static String BRAND = "brand";
    //新品推荐
    public static String NEW = "new";
    //热销新品
    public static String HOT = "hot";
    //优惠
    public static String PROM = "prom_goods";
    //积分兑换
    public static String POINT = "point";


    /**
     * Static flag read by click. It is true only while SingleTaskClick's call to click runs, so
     * every start made in that call, or after the lottery request it sends, gets the new-task flag.
     */
    private static boolean isTask;

    //根据type跳转到对应页面
    public static void click(Context mContext, String type, String tempModelId, String title) {
        // Switching on a null type throws NullPointerException; any string not listed falls
        // through to default.
        switch (type) {
            case "goods_show":
                // Both branches open the product detail with the id and skip the login check. Only
                // the new-task branch builds on an explicit Intent for ProductDetailActivity.
                if(isTask) {
                    new MomoIntent(mContext, new Intent(mContext, ProductDetailActivity.class)).putExtra("id", tempModelId).setNewTask(true).setShouldVerifyLogin(false).startActivity();
                } else {
                    new MomoIntent(mContext).putExtra("id", tempModelId).setShouldVerifyLogin(false).startActivity(ProductDetailActivity.class);
                }
                break;
            case "category":
                // Category and vip only broadcast an action, with category also carrying the id;
                // isTask has no effect on them.
                Intent toCategoryIntent = new Intent("to_category");
                toCategoryIntent.putExtra("id", tempModelId);
                mContext.sendBroadcast(toCategoryIntent);
                break;
            case "goods_lists":
                //普通商品列表
                if(isTask) {
                    MomoIntent momoIntent = new MomoIntent(mContext).putExtra("list_type", GOODS_LISTS).putExtra("id", tempModelId).setNewTask(true).setShouldVerifyLogin(true);
                    // An id of exactly "99999" also adds is_offline "1". A null id throws
                    // NullPointerException here.
                    if(tempModelId.equals("99999")){
                        momoIntent.putExtra("is_offline","1");
                    }
                    momoIntent.putExtra("title",title);
                    momoIntent.startActivity(ProductListActivity.class);
                } else {
                    MomoIntent momoIntent = new MomoIntent(mContext).setShouldVerifyLogin(true).putExtra("list_type", GOODS_LISTS).putExtra("id", tempModelId).putExtra("title",title);
                    if(tempModelId.equals("99999")){
                        momoIntent.putExtra("is_offline","1");
                    }
                    momoIntent.startActivity(ProductListActivity.class);
                }
                break;
            //寸家门市
            case "offline":
                // Sends the same extras to the same list screen as goods_lists, including the list
                // type GOODS_LISTS.
                if(isTask){
                    MomoIntent momoIntent = new MomoIntent(mContext).setNewTask(true).setShouldVerifyLogin(true).putExtra("list_type",GOODS_LISTS).putExtra("id", tempModelId);
                    if(tempModelId.equals("99999")){
                        momoIntent.putExtra("is_offline","1");
                    }
                    momoIntent.putExtra("title",title).startActivity(ProductListActivity.class);
                }else {
                    MomoIntent momoIntent = new MomoIntent(mContext).setShouldVerifyLogin(true).putExtra("list_type",GOODS_LISTS).putExtra("id", tempModelId).putExtra("title",title);
                    if(tempModelId.equals("99999")){
                        momoIntent.putExtra("is_offline","1");
                    }
                    momoIntent.startActivity(ProductListActivity.class);
                }
                break;

            //品牌推荐
            case "brand":
                // From here on, the flag is passed straight to setNewTask instead of choosing
                // between two branches.
                new MomoIntent(mContext).setNewTask(isTask).setShouldVerifyLogin(true).putExtra("list_type", BRAND).putExtra("id", tempModelId).putExtra("title",title).startActivity(BrandListActivity.class);
                break;
            //入会申请
            case "vip":
                Intent toVipIntent = new Intent("to_vip");
                mContext.sendBroadcast(toVipIntent);
                break;
            case "lottery":
                //抽奖
                getUrl(mContext);
                break;
            //拼单商品
            case "group":
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).startActivity(GroupProductActivity.class);
                break;
            //新品推荐
            case "new":
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).putExtra("list_type", NEW).putExtra("id", tempModelId).putExtra("title",title).startActivity(ProductListActivity.class);
                break;
            case "hot":
                //热销新品
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).putExtra("list_type", HOT).putExtra("id", tempModelId).putExtra("title",title).startActivity(ProductListActivity.class);
                break;
            //消息列表
            case "message":
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).startActivity(MessageListActivity.class);
                break;
            case "webview":
                // Here the id is the page URL itself, and the title name is empty.
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).putExtra("weburl",tempModelId).putExtra("titlename","").startActivity(WebActivity.class);
                break;
            case "prom_goods":
                //优惠商品
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).putExtra("list_type", PROM).putExtra("id", tempModelId).putExtra("title",title).startActivity(ProductListActivity.class);
                break;
            case "point":
                //积分兑换
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).putExtra("list_type", POINT).putExtra("id", tempModelId).putExtra("title",title).startActivity(ProductListActivity.class);
                break;
            case "article_show":
                //文章详情
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).putExtra("id",tempModelId).putExtra("title",title).startActivity(ArticleDetailActivity.class);
                break;
            case "article":
                //文章列表
                new MomoIntent(mContext).setShouldVerifyLogin(true).setNewTask(isTask).putExtra("cat_id",tempModelId).putExtra("title",title).startActivity(StoreStoryActivity.class);
                break;
            default:
                //返回首页
                MainActivity.tome(mContext);
                break;
        }
    }

    //单页面任务栈
    public static void SingleTaskClick(Context context,String model,String id){
        // Must be reset after click returns. Starts made inside click see true; getUrl keeps a copy.
        isTask = true;
        // No title is passed, so the list and detail screens receive an empty title extra.
        click(context,model,id,"");
        isTask = false;
    }

    private static void getUrl(final Context mContext) {
        String reqUrl = UrlManager.getInstance().lottery();
        // isTask is copied now: SingleTaskClick resets it before the response arrives.
        final boolean newTask = isTask;
        // The request is posted with no form fields.
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(reqUrl, map, new BaseListener() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only status 1 counts as success, with data holding the page URL; any other
                    // status shows the server's msg. A body that is not JSON, or that lacks
                    // status, data or msg, raises JSONException, which is caught and printed, so
                    // nothing is shown.
                    if(jsonObject.getInt("status")==1){
                        String url = jsonObject.getString("data");
                        new MomoIntent(mContext).setNewTask(newTask).setShouldVerifyLogin(true).putExtra("weburl",url).putExtra("titlename","优惠券").startActivity(WebActivity.class);
                    }else {
                        TShow.makeText(mContext, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the user sees no message.
            @Override
            public void onFailure(String message) {
            }
        });
    }

}
