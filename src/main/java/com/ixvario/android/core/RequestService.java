/*
 * Builds GET requests to the mobile audiobook API for catalogue lists, search, account and
 * collection actions, purchase checks and top-up data. Most public methods combine HOST with an
 * endpoint path, fill a parameter map (often with the session's uid and pwd from ShareData) and
 * pass everything to getRequest. getRequest notifies IRequestCallBack.onPrepare, may answer from
 * the application-wide JSON cache, checks connectivity and then queues a Volley JsonRequest under
 * the caller's tag. Results come back through onResponse; offline and error cases come back
 * through onMessage. getDownLoadURL is the exception: it blocks on HttpUtil.doGet and returns the
 * URL string directly.
 */
package com.ixvario.android.core;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvario.android.core.callback.IRequestCallBack;
import com.ixvario.android.entity.CardEntity;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.entity.UserEntity;
import com.ixvario.android.util.Constants;
import com.ixvario.android.util.EnvironmentUtils;
import com.ixvario.android.util.HttpUtil;
import com.ixvario.android.util.JsonRequest;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.LogUtils;
import com.ixvario.android.util.ShareData;
import com.ixvario.android.util.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestService {
    /**
     * Read once, when the class is initialised, from the "ixvario.host" system property, with the
     * given default. Setting the property after first use of this class changes neither HOST nor
     * the constant below.
     */
    private static String HOST = System.getProperty("ixvario.host", "http://mobileapi.audiobooks.example");
    /**
     * Built from HOST at class initialisation, so it always points at the same host the request
     * methods use.
     */
    public static final String ALIPAY_BAOYUE_CALLBACK = HOST + "/charge/payBaoYueConfirmAction.json";

    /**
     * Shared path for every asynchronous call. The callback must be non-null, because onPrepare is
     * called on it before anything else. cache decides whether a stored response may be returned
     * and whether a successful one is saved. Because a Toast may be shown, callers should be on a
     * thread that can display one, normally the UI thread.
     */
    private static void getRequest(Context context, final String url, Map<String, String> parameters, String tag, final IRequestCallBack callBack, final boolean cache)
    {

        // Runs even when the result later comes from the cache or the device is offline, so
        // callers can rely on seeing onPrepare before onResponse or onMessage from this method.
        callBack.onPrepare(context);
        // The full request address: the endpoint plus whatever HttpUtil.encodeParameters makes of
        // the map. The map is null for the endpoints that take no parameters.
        String queryString = url+ HttpUtil.encodeParameters(parameters);

        // On a cache hit, onResponse runs synchronously inside this call and the method returns
        // before the connectivity check, so cached screens load even with no network.
        if (cache) {
            ResponseEntity response = ApplicationController.getInstance().getJsonCache().get(queryString);
            if (response != null) {
                LogUtils.d("getCache", queryString);
                callBack.onResponse(response);
                return;
            }
        }

        // Offline means the status equals NO_INTNET_CONNECTION. Any other status counts as
        // connected and the request is queued.
        boolean isConnection = EnvironmentUtils.getNetworkStatus(context) != EnvironmentUtils.NO_INTNET_CONNECTION;
        if (!isConnection) {
            Toast.makeText(context, "网络不给力,请检查网络", Toast.LENGTH_SHORT).show();
            callBack.onMessage();
        } else {
            // The success listener receives an already parsed ResponseEntity. The error listener
            // only prints the error and signals onMessage, so callers get no error details.
            JsonRequest req = new JsonRequest(queryString, new Response.Listener<ResponseEntity>() {
                @Override
                public void onResponse(ResponseEntity response) {
                    callBack.onResponse(response);
                    // The callback runs before the save, and only responses whose modelData is
                    // non-null are stored. A response with null modelData is delivered but never
                    // cached.
                    if (cache && response.getModelData()!=null) {
                        LogUtils.d("saveCache", url);
                        // Stored under url, the base address without the encoded parameters,
                        // rather than under queryString.
                        ApplicationController.getInstance().getJsonCache().put(url, response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    callBack.onMessage();
                }
            });
            // A 10000 ms initial timeout with one retry and Volley's default backoff multiplier. A
            // slow server therefore gets at most two attempts before onErrorResponse fires.
            req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued under the caller's tag through the application singleton. The request is sent
            // asynchronously after this method returns.
            ApplicationController.getInstance().addToRequestQueue(req, tag);
        }
    }

    /**
     * One of six parameterless list endpoints that pass cache=true: book city, class list,
     * announcers, rankings, hot books and weekly books. The remaining endpoints always hit the
     * network.
     */
    public static void getBookCity(Context context, String tag, IRequestCallBack callBack) {
        final String url = HOST + "/book/getBookCity.json";
        getRequest(context, url, null, tag, callBack, true);
    }
    public static void getClassList(Context context, String tag, IRequestCallBack callBack) {
        final String url = HOST + "/book/v2/getClassList.json";
        getRequest(context, url, null, tag, callBack, true);
  }
    public static void getZhuanTiList(Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/getZhuanTiList.json";
        getRequest(context, url, null, tag, callBack, false);
    }
    /**
     * The ztId is concatenated straight into the url, and the parameter map is null. A null ztId
     * becomes the literal text "null" in the query.
     */
    public static void getZhuanTiReleteList(Integer ztId,Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/getZhuanTiReleteList.json?ztId="+ztId;
        getRequest(context, url, null, tag, callBack, false);
    }

    public static void getAnnouncerList(Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/getAnnouncerList.json";
        getRequest(context, url, null, tag, callBack, true);
    }

    public static void getPaiHanglist(Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/v2/getPaiHanglist.json";//v2
        getRequest(context, url, null, tag, callBack, true);
    }

    public static void getHotBooklist(Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/getHotBook.json";
        getRequest(context, url, null, tag, callBack, true);
    }

    public static void getWeeklyBooklist(Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/getWeeklyBookList.json";
        getRequest(context, url, null, tag, callBack, true);
    }

    public static void getSearchKeyWordList(Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/getSearchKeyWordList.json";
        getRequest(context, url, null, tag, callBack, false);
    }

    /**
     * All four values are sent as given, without URL encoding. currentPage is a string page number
     * chosen by the caller.
     */
    public static void getBookListByTypeId(String classIdNo, String typeIdNo, String descCode, String currentPage, Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/v2/getBookListByTypeId.json";//v2
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("classIdNo", classIdNo);
        parameters.put("typeIdNo", typeIdNo);
        parameters.put("descCode", descCode);
        parameters.put("currentPage", currentPage);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void getBookByBIdNo(String bIdNo, Context context, String tag, IRequestCallBack callBack) {
        String url = HOST + "/book/getBookByBIdNo.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("bIdNo", bIdNo);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void getAudioListByBIdNo(String bIdNo, String currentPage, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/book/getAudioListByBIdNo.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("bIdNo", bIdNo);
        parameters.put("currentPage", currentPage);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    /**
     * Unlike the other endpoints here, the keyword is URL-encoded as UTF-8 before it goes into the
     * map. For example, "a b" becomes "a+b", and non-ASCII characters become %XX byte sequences.
     */
    public static void searchBook(String keyWord, String currentPage, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/book/getBookListByKeyWord.json";
        Map<String, String> parameters = new HashMap<String, String>();
        // Java guarantees UTF-8 support, so the catch is not expected to run. If it did, "keyWord"
        // would be left out of the map and only currentPage would be sent.
        try {
            parameters.put("keyWord", URLEncoder.encode(keyWord, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameters.put("currentPage", currentPage);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    /**
     * Synchronous counterpart of getAsyncDownLoadURL. It blocks the calling thread on
     * HttpUtil.doGet. The result is null if the request or parsing throws, if modelData is
     * missing, or if there is no "url" key.
     */
    public static String getDownLoadURL(String bookId, String audioId){
        String url = HOST + "/freebook/getAudioDownLoadUrl.json";
        String downLoadUrl = null;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("bIdNo", bookId);
        parameters.put("audioId", audioId);
        ResponseEntity responseEntity;
        try {
            // Parameters are typed as Object here because HttpUtil.doGet takes a Map of objects,
            // whereas getRequest works with string maps.
            String jsonStr = HttpUtil.doGet(url, parameters);
            responseEntity = JsonUtil.jsonToObject(jsonStr,ResponseEntity.class);
            // A non-String "url" value makes the cast throw ClassCastException. The catch below
            // absorbs it, and the method then returns null.
            if(responseEntity != null && responseEntity.getModelData() != null)
                downLoadUrl = (String) responseEntity.getModelData().get("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downLoadUrl;
    }

    /**
     * Same endpoint and parameters as getDownLoadURL, but sent through getRequest without caching.
     * The URL arrives inside the ResponseEntity passed to onResponse.
     */
    public static void getAsyncDownLoadURL(String bookId, String audioId, Context context, String tag, IRequestCallBack callBack){
        final String url = HOST + "/freebook/getAudioDownLoadUrl.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("bIdNo", bookId);
        parameters.put("audioId", audioId);

        getRequest(context, url, parameters, tag, callBack, false);
    }

    /****************************************会员*******************************************/
    public static void getGuessBookList(Context context, String tag, IRequestCallBack callBack){
        // Member calls identify the session by ShareData.uid and ShareData.pwd, so these must
        // already be set, typically after login, or the server receives whatever values they
        // currently hold.
        String url = HOST + "/book/getGuessBookList.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void getUserCollectBookList(String currentPage, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/getUserCollectBookList.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("currentPage", currentPage);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void getUserHasBuyBookList(String currentPage, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/getUserHasBuyBookList.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("currentPage", currentPage);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void getUserBuyBookList(Context context, String tag, IRequestCallBack callBack){
        // A stored UserEntity is needed only as a logged-in check. The request itself sends
        // ShareData's uid and pwd, not fields of this user.
        UserEntity user = SharedPreferenceUtil.getUser();
        // With no stored user, onMessage is called directly and onPrepare is never called, unlike
        // every path through getRequest.
        if(user == null) {
            callBack.onMessage();
        } else {
            String url = HOST + "/user/v2/getUserBuyBookList.json";
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("uid", ShareData.uid);
            parameters.put("pid", ShareData.pwd);
            getRequest(context, url, parameters, tag, callBack, false);
        }
    }

    public static void collectBook(String bIdNo, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/collectBook.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("bIdNo", bIdNo);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void deleteBookCollect(String bIdNo, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/deleteBookCollect.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("bIdNo", bIdNo);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    /**
     * userName and password go into the parameter map unencoded, so escaping depends on
     * HttpUtil.encodeParameters.
     */
    public static void login(String userName, String password, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/login.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("userName", userName);
        parameters.put("password", password);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    /**
     * Of these fields only userName is URL-encoded here. email, userPwd and resourceType are
     * passed as given.
     */
    public static void register(String email, String userName, String userPwd, String resourceType, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/register.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("email", email);
        // If encoding ever failed, "userName" would simply be missing from the request, because
        // the exception is only printed.
        try {
            parameters.put("userName", URLEncoder.encode(userName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameters.put("userPwd", userPwd);
        parameters.put("uResourceType", resourceType);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    /**
     * Signs in through a third-party account identified by outNo. snsType is an int converted to
     * text, and uResourceType is forwarded unchanged.
     */
    public static void snsLogin(String outNo, String userName, int snsType, String uResourceType,Context context, String tag, IRequestCallBack callback) {
        String url = HOST + "/user/snsLogin.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("outNo", outNo);
        try {
            parameters.put("userName", URLEncoder.encode(userName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // String.valueOf turns the int into decimal text, for example 2 becomes "2".
        parameters.put("snsType", String.valueOf(snsType));
        parameters.put("uResourceType", uResourceType);
        getRequest(context, url, parameters, tag, callback, false);
    }

    public static void checkBookBuy(String bIdNo, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/checkBookBuy.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("bIdNo", bIdNo);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void checkBookCollect(String bIdNo, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/checkBookCollect.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("bIdNo", bIdNo);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    /**
     * The url is built first, but it is used only when a stored user exists. Otherwise the
     * callback gets onMessage immediately.
     */
    public static void getUserInfo(Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/getUserInfo.json";

        UserEntity user = SharedPreferenceUtil.getUser();
        if(user == null) {
            callBack.onMessage();
        } else {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("uid", ShareData.uid);
            parameters.put("pid", ShareData.pwd);
            getRequest(context, url, parameters, tag, callBack, false);
        }
    }

    /****************************************充值*********************************************/
    public static void getAliTopupTypeList(Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/charge/getAliTopupTypeList.json";
        getRequest(context, url, null, tag, callBack, false);
    }

    /**
     * Creates a top-up order for the current session. The numbers are sent as Java's default
     * string forms of int and float.
     */
    public static void addAliTopup(String cid, int goodsNum, float orderAmount, String product ,String pname, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/charge/addAliTopup.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        parameters.put("cid", cid);
        parameters.put("goodsNum", String.valueOf(goodsNum));
        // Float text uses Java formatting, so 12.5f is sent as "12.5" and 10f as "10.0".
        parameters.put("orderAmount", String.valueOf(orderAmount));
        parameters.put("product", product);
        parameters.put("pname", pname);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    public static void getBaoYueTopupTypeList(Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/charge/getBaoYueTopupTypeList.json";
        getRequest(context, url, null, tag, callBack, false);
    }

    public static void checkUserBaoYueTime(Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/user/checkUserBaoYueTime.json";
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("uid", ShareData.uid);
        parameters.put("pid", ShareData.pwd);
        getRequest(context, url, parameters, tag, callBack, false);
    }

    /**
     * Reports the installed version together with os, appType and product from the Constants
     * singleton, so the server can decide whether an update applies.
     */
    public static void checkUpdate(int version, Context context, String tag, IRequestCallBack callBack){
        String url = HOST + "/app/checkUpdate.json";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("os", Constants.getInstance().getOs());
        // String concatenation gives decimal text, for example 37 becomes "37".
        parameters.put("version", "" + version);
        parameters.put("appType", Constants.getInstance().getAppType());
        parameters.put("product", Constants.getInstance().getProduct());
        getRequest(context, url, parameters, tag, callBack, false);
    }

  public static String getOrderInfo(String outTradeNo, CardEntity cardEntity){
    return null;
  }

  /**
   * Parameterless and uncached, so every call fetches the current activity properties from the
   * server.
   */
  public static void checkAnnouncementShow(Context context, String tag, IRequestCallBack callBack){
    String url = HOST + "/book/getActivityProperties.json";
    getRequest(context, url, null, tag, callBack, false);
  }

}
