/*
 * Sends the app's requests to backend services with Apache HttpClient and returns the reply as
 * text or as a JSONObject. Most failures produce a fallback value instead of an exception: an
 * error JSON string, a fixed failure text or an empty JSONObject. There are three request styles.
 * The first posts a hand-built SOAP envelope to an endpoint produced by CipherUtil.desCbcDecrypt
 * (callSoapEnvelope, wrapped by callSoapJson and postJsonRequest). The second is a plain JSON POST
 * whose accessToken and partner headers come from ServerConfig (postJsonWithHeaders). The third is
 * a signed JSON POST to AppConfig's service URL (postSignedJson). AppPrefs is the shared store for
 * token, sysCode, hosId and login credentials, and requestWithAuth logs in again through function
 * code 100102 when the session has expired before it sends the caller's signed request.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.text.TextUtils;

import com.drarodor.cloud2.activity.multiregion.SessionExpiryChecker;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.config.ServerConfig;
import com.drarodor.cloud2.storage.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    public static Context appContext=null;
    /**
     * Selects the SOAP variant that carries a token child element; postJsonRequest supplies the
     * stored token only for this type.
     */
    public final static String PC2_TYPE="PC2";
    /**
     * Selects the SOAP variant whose json_str goes into the envelope as given, skipping
     * desCbcEncrypt in callSoapJson.
     */
    public final static String MT_TYPE="MT";

    /**
     * Bound to the n0 prefix on the operation element inside every SOAP body.
     */
    private static final String SOAP_NAMESPACE ="http://ws.service.example/";

    /**
     * Passed to CipherUtil.desCbcDecrypt on every callSoapEnvelope call. If the result is empty,
     * no request is sent and the default error JSON is returned.
     */
    private static final String ENCRYPTED_URL = "kE7OZ8Nj50x4LzP/Y9XxkQ1HBrnR7Sg87ZypBPsBB9wDxpTNNvjj71C36b4z" +
            " wA1n";

    /**
     * Used as both the socket and the connection timeout in every request method: 200000 ms is 200
     * seconds.
     */
    private static final int TIMEOUT_MS =200000;



    /**
     * Returns a non-null JSONObject in every case. Any exception from the cipher call, from the
     * request or from parsing is printed, and the result falls back to an empty object.
     */
    private static JSONObject  callSoapJson(String urlCode, String serviceCode, String json_str, String token){
        JSONObject jsonObject=null;
        try {
            // Every type except MT has its payload passed through desCbcEncrypt before it is
            // placed in the envelope.
            if(!MT_TYPE.equals(urlCode))
                json_str= CipherUtil.desCbcEncrypt(json_str);
            String  jsonStr=callSoapEnvelope(urlCode,json_str,token);
            // Text that is not valid JSON makes this throw, and the catch leaves jsonObject null
            // for the fallback below.
            jsonObject=new JSONObject(jsonStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Wraps json_str in a SOAP envelope, posts it, and cuts a JSON substring out of the reply. The
     * result starts as the ApiHelper error JSON with code 0002. It is replaced only when the
     * status is 200 or 206, an entity is present, and the parsed reply contains both braces. Every
     * exception is caught and logged, so the caller gets that default rather than an error.
     */
    public static String callSoapEnvelope(String urlCode,String json_str,String token){
        LogUtils.debug("最终调用" + " getSoapData" + " type=" + urlCode + " json_str=" + json_str);
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        String jsonStr="";
        jsonStr = ApiHelper.buildErrorJson("0002", "请求数据失败，请稍后重试");
        try{
            HttpClient httpClient;
            HttpResponse response;
            HttpEntity entity;
            // The endpoint is decrypted on each call. An exception here jumps to the generic
            // catch, and the default error JSON is returned.
            String url = new String(CipherUtil.desCbcDecrypt(ENCRYPTED_URL));
            if(!TextUtils.isEmpty(url)){
                httpClient = new DefaultHttpClient();
                //设置超时
                httpClient.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
                httpClient.getParams().setIntParameter("http.connection.timeout", TIMEOUT_MS);
                httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
                HttpPost httpget = new HttpPost(url);
                httpget.addHeader("User-Agent", "kSOAP/2.0");
                // The SOAPAction header carries the endpoint URL itself, not an operation name.
                httpget.addHeader("SOAPAction",url);
                httpget.addHeader("Content-Type", "text/xml");
                httpget.addHeader("Connection", "close");
                httpget.addHeader("Accept-Encoding", "gzip");
                //根节点
                SoapElement envelope=new SoapElement();
                //入参json_str
                SoapElement jsonstr=new SoapElement();
                // Typed as a string through the i and d prefixes that are declared on the envelope
                // root below.
                jsonstr.addAttribute(new SoapAttribute("i:type","d:string"));
                jsonstr.setName("jsonstr");
                jsonstr.setText(json_str);
                //入参token
                SoapElement soapToken=null;
                // Only the PC2 type gets a token parameter; for other types the token argument is
                // ignored even when it is non-null.
                if(PC2_TYPE.equals(urlCode)){
                    soapToken=new SoapElement();
                    soapToken.addAttribute(new SoapAttribute("i:type","d:string"));
                    soapToken.setName("token");
                    soapToken.setText(token);
                }
                SoapAttribute xmlns=new SoapAttribute("xmlns:n0",SOAP_NAMESPACE);
                SoapAttribute id=new SoapAttribute("id", "o0");
                SoapAttribute root=new SoapAttribute("c:root","1");
                //功能节点
                SoapElement function=new SoapElement();
                // urlCode doubles as the SOAP operation name. For example, PC2 yields an n0:PC2
                // element holding jsonstr followed by token.
                function.setName("n0:"+urlCode);
                function.addAttribute(xmlns);
                function.addAttribute(id);
                function.addAttribute(root);
                function.addChild(jsonstr);//添加入参json_str
                if(soapToken!=null){
                    function.addChild(soapToken);//添加入参token
                }
                // An empty v:Header is still emitted ahead of v:Body.
                SoapElement header=new SoapElement();
                header.setName("v:Header");

                SoapElement body=new SoapElement();
                body.setName("v:Body");

                body.addChild(function);
                envelope.setName("v:Envelope");
                // These four declarations define the i, d, c and v prefixes used by the child
                // elements. Dropping any of them would leave a prefix undeclared in the generated
                // XML.
                SoapAttribute xmlns_i=new SoapAttribute("xmlns:i","http://www.w3.org/2001/XMLSchema-instance");
                SoapAttribute xmlns_d=new SoapAttribute("xmlns:d","http://www.w3.org/2001/XMLSchema");
                SoapAttribute xmlns_c=new SoapAttribute("xmlns:c","http://schemas.xmlsoap.org/soap/encoding/");
                SoapAttribute xmlns_v=new SoapAttribute("xmlns:v","http://schemas.xmlsoap.org/soap/envelope/");

                envelope.addAttribute(xmlns_i);
                envelope.addAttribute(xmlns_d);
                envelope.addAttribute(xmlns_c);
                envelope.addAttribute(xmlns_v);
                envelope.addChild(header);
                envelope.addChild(body);
                String xml=envelope.toXml();
                // The body is encoded as UTF-8, matching the content-charset parameter set on the
                // client.
                httpget.setEntity(new StringEntity(xml, "UTF-8") );
                //发送请求，得到响应
                response = httpClient.execute(httpget);
                if (response != null) {
                    int code = response.getStatusLine().getStatusCode();
                    // 206 状态码也视为请求成功
                    LogUtils.debug("服务器返回code:" + code + " response=" + response);
                    // Any status other than these two leaves the default error JSON in place.
                    if (code == 200 || code == 206) {
                        entity = response.getEntity();
                        if (entity != null) {
                            in = entity.getContent();
                            byte[] buffer = new byte[4096];
                            baos = new ByteArrayOutputStream();
                            int len = -1;
                            //取得响应信息
                            while ((len = in.read(buffer)) != -1) {
                                baos.write(buffer, 0, len);
                            }
                            // new String(byte[]) decodes the body with the platform default
                            // charset.
                            String str = new String(baos.toByteArray());
                            LogUtils.debug("最终结果替换前  str=" + str);
                            // &quot; entities are turned back into quote characters before XmlUtil
                            // re-parses and re-serialises the reply, so the embedded JSON carries
                            // literal quotes.
                            String s = XmlUtil.parse(str.replaceAll("&quot;", "\""), "UTF-8").toXml();
                            LogUtils.debug("最终结果截取前  jsonStr =" + s);
                            // Keeps everything from the first { to the last }. For a reply like
                            // <return>{"code":"0","data":{}}</return> this yields
                            // {"code":"0","data":{}}, nested braces included. Without both braces,
                            // the default is kept.
                            if (s.contains("{") && s.contains("}")) {
                                jsonStr = s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
                            }
                        }
                    }
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.debug("UnsupportedEncodingException  "+e.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtils.debug("ClientProtocolException  "+e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug("IOException  "+e.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.debug("IllegalStateException  "+e.toString());
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("其他Exception  "+e.toString());
        } finally {
            // Closing in finally releases the streams on the error paths too; close failures are
            // only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.debug("inputStream.close() IOException "+e.toString());
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.debug("baos.close() IOException "+e.toString());
                }
            }
        }
        LogUtils.debug("调用方法结束前  jsonStr ="+jsonStr);
        return  jsonStr;
    }


    /**
     * 此post请求包括 Headers中的 header
     */
    public static String postJsonWithHeaders(String funCode,String content){
        // Posts content as JSON to ServerConfig's base URL plus funCode and returns the raw body.
        // Unless the status is 200 with an entity, it returns ServerConfig's error response with
        // code -999.
        InputStream in=null;
        ByteArrayOutputStream baos = null;
        String str = ServerConfig.errorResponse(-999, "请求数据失败，请稍后重试");
        String NMIS_URL=ServerConfig.getInstance().getBaseUrl();//系统地址
        // Client creation and header setup sit outside the try, so an exception from
        // HttpClientFactory or ServerConfig reaches the caller.
        HttpClient httpClient = HttpClientFactory.createDefaultClient();
        //设置超时
        httpClient.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
        httpClient.getParams().setIntParameter("http.connection.timeout", TIMEOUT_MS);
        httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");

        // funCode is appended with no separator, so the base URL must supply any needed trailing
        // slash.
        String URL=NMIS_URL+funCode;

        HttpPost httppost = new HttpPost(URL);

        //添加 headers
        httppost.addHeader("accessToken",ServerConfig.getInstance().getAccessToken());//标识客户端身份的accessToken
        httppost.addHeader("Content-Type","application/json");
        httppost.addHeader("version","1.1");
        httppost.addHeader("partner",ServerConfig.getInstance().getPartner());

        HttpResponse response;
        HttpEntity entity;
        try {
            //加入参
            httppost.setEntity(new StringEntity(content,"UTF-8"));
            response = httpClient.execute(httppost);
            //表示成功
            if (response != null&&response.getStatusLine().getStatusCode()==200) {
                entity = response.getEntity();
                if (entity != null) {
                    in = entity.getContent();
                    byte[] buffer = new byte[4096];
                    baos = new ByteArrayOutputStream();
                    int len = -1;
                    //取得响应信息
                    while ((len = in.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    str = new String(baos.toByteArray());
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.debug("UnsupportedEncodingException  "+e.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtils.debug("ClientProtocolException  "+e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug("IOException  "+e.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.debug("IllegalStateException  "+e.toString());
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("其他Exception  "+e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.debug("inputStream.close() IOException "+e.toString());
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.debug("baos.close() IOException "+e.toString());
                }
            }
        }
        return str;
    }

    /**
     * Parses postJsonWithHeaders' text and substitutes an empty JSONObject when it is not valid
     * JSON. A non-null object comes back unless postJsonWithHeaders itself throws.
     */
    public static JSONObject postJsonObjectWithHeaders(String funCode,String content){
        JSONObject jsonObject =null;
        try{
            jsonObject =new JSONObject(postJsonWithHeaders(funCode,content));
        }catch (JSONException e){
            e.printStackTrace();
        }

        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Builds an outer object with sign, args (the jsonParam), funcode and, when captcha is
     * non-blank, captcha. It posts this to AppConfig's service URL plus funcode and returns the
     * raw body or the 0002 error JSON. jsonParam is modified in place, since sysCode and possibly
     * hosId are written into it. requestWithAuth passes the session token in the captcha position.
     */
    public static String postSignedJson(String funcode,String captcha,JSONObject jsonParam){
        ByteArrayOutputStream baos = null;
        InputStream in=null;
        String str = ApiHelper.buildErrorJson("0002", "请求数据失败，请稍后重试");
        String NMIS_URL= AppConfig.getServiceUrl();//系统地址
        HttpClient httpClient = HttpClientFactory.createDefaultClient();
        //设置超时
        httpClient.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
        httpClient.getParams().setIntParameter("http.connection.timeout", TIMEOUT_MS);
        httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");

        String URL=NMIS_URL+funcode;
        HttpPost httppost = new HttpPost(URL);

        httppost.addHeader("SOAPAction",URL);
        httppost.addHeader("Content-Type","application/json");
        httppost.addHeader("Connection", "close");

        JSONObject jsonObject = new JSONObject();

        long currtTime = System.currentTimeMillis();
        // sign is the digest of captcha followed by the current millis, with the millis appended
        // in clear. For example, captcha abc at time 1000 gives digest("abc1000") followed by
        // "1000". A null captcha is concatenated as the text null.
        String sign = CryptoUtils.digest(captcha + currtTime) + currtTime;
        String sysCode = AppPrefs.getString("sysCode", "");

        HttpResponse response;
        HttpEntity entity;
        try {
            String key = "SIGN_KEY";
            // The sign string goes through desEncrypt, and spaces are stripped from the result
            // before it is put in the body.
            String signRes = CipherUtil.desEncrypt(sign, key);

            // For the codes accepted by isAuthExemptCode, sysCode goes into the outer object and
            // jsonParam is left as is. For every other code, sysCode is written into args.
            final boolean renewSession = isAuthExemptCode(funcode);
            if(renewSession){
                jsonObject.put("sysCode",sysCode);
            }else{
                String jsonSysCode = JsonUtils.getString(jsonParam, "sysCode");
                // A caller-supplied sysCode of 3001001 is kept; any other value, blank or not, is
                // replaced by the stored sysCode.
                if (StringUtils2.isNotBlank(jsonSysCode) && jsonSysCode.equals("3001001")){
                    jsonParam.put("sysCode","3001001");
                }else{
                    jsonParam.put("sysCode",sysCode);
                }
            }

            String hosIdStr=JsonUtils.getString(jsonParam, "hosId");
            // The hosId from preferences is used only when jsonParam has an empty or absent hosId.
            if(TextUtils.isEmpty(hosIdStr)){
                jsonParam.put("hosId",AppPrefs.getString("hosId", ""));
            }

            if (StringUtils2.isNotBlank(captcha)) {
                jsonObject.put("captcha", captcha);
            }
            jsonObject.put("sign",signRes.replace(" ", ""));//去除空格
            jsonObject.put("args",jsonParam);
            jsonObject.put("funcode",funcode);

            //加入参
            LogUtils.debug("phs_","url = \n"+URL);
            httppost.setEntity(new StringEntity(jsonObject.toString(),"UTF-8"));
            response = httpClient.execute(httppost);
            //表示成功
            if (response != null&&response.getStatusLine().getStatusCode()==200) {
                entity = response.getEntity();
                if (entity != null) {
                    in = entity.getContent();
                    byte[] buffer = new byte[4096];
                    baos = new ByteArrayOutputStream();
                    int len = -1;
                    //取得响应信息
                    while ((len = in.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    str = new String(baos.toByteArray());
                    LogUtils.debug("phs_","result = \n"+str);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.debug("UnsupportedEncodingException  "+e.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            LogUtils.debug("ClientProtocolException  "+e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug("IOException  "+e.toString());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.debug("IllegalStateException  "+e.toString());
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug("其他Exception  "+e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.debug("inputStream.close() IOException "+e.toString());
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.debug("baos.close() IOException "+e.toString());
                }
            }
        }
        return str;
    }

    /**
     * True for funcode 101501 through 101515, 101520 or 101521; 101516 to 101519 are not matched.
     */
    private static boolean isAuthExemptCode(String funcode) {
        return  "101501".equals(funcode)
                || "101502".equals(funcode)
                || "101503".equals(funcode)
                || "101504".equals(funcode)
                || "101505".equals(funcode)
                || "101506".equals(funcode)
                || "101507".equals(funcode)
                || "101508".equals(funcode)
                || "101509".equals(funcode)
                || "101510".equals(funcode)
                || "101511".equals(funcode)
                || "101512".equals(funcode)
                || "101513".equals(funcode)
                || "101514".equals(funcode)
                || "101515".equals(funcode)
                || "101512".equals(funcode)
                || "101520".equals(funcode)
                || "101521".equals(funcode);

    }

    /**
     * 返回字符串
     */
    public static String httpGetString(String NMIS_URL,String params,String key){
        // Sends a GET to NMIS_URL, params and key joined as plain text, with no encoding applied.
        // It returns the body for status 200. For any other status, a missing entity or any
        // exception, it returns the fixed failure text, and the exception is discarded without
        // logging.
        String str = "获取失败";
        try{
            // This method creates a DefaultHttpClient directly rather than going through
            // HttpClientFactory.
            HttpClient httpClient = new DefaultHttpClient();
            //设置超时
            httpClient.getParams().setIntParameter("http.socket.timeout", TIMEOUT_MS);
            httpClient.getParams().setIntParameter("http.connection.timeout", TIMEOUT_MS);
            httpClient.getParams().setParameter("http.protocol.content-charset","UTF-8");
            String URL=NMIS_URL+params+key;
            HttpGet mHttpGet = new HttpGet(URL);
            HttpResponse response = httpClient.execute(mHttpGet);

            if(response.getStatusLine().getStatusCode()==200){
                HttpEntity entity = response.getEntity();
                if(entity!=null){
                        InputStream in = entity.getContent();
                        byte[] buffer = new byte[4096];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int len = -1;
                        //取得响应信息
                        while ((len = in.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        str = new String(baos.toByteArray());
                }
            }
        }catch(Exception e){

        }
        return str;
    }

    public static JSONObject httpGetJson(String NMIS_URL,String params,String key){
        JSONObject jsonObject =null;
        try{
            String str=httpGetString(NMIS_URL,params,key);
            // The failure text from httpGetString is not JSON, so a failed request ends up as an
            // empty JSONObject through the catch and the check below.
            jsonObject =new JSONObject(str);
        }catch (JSONException e){
            e.printStackTrace();
        }

        if(jsonObject == null){
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * 此post请求 以 json格式的数据展示
     */
    public static JSONObject postJsonRequest(String urlCode, String requestType, String serviceCode, JSONObject jsonObject){
        // Builds the request with ApiHelper.buildRequest and sends it through the SOAP path,
        // adding the stored token for PC2. It returns null if building the request throws;
        // otherwise it returns callSoapJson's non-null result.
        JSONObject resultJsonObj=null;
        try {
            JSONObject requestObject = ApiHelper.buildRequest(requestType, serviceCode, jsonObject);
            if(PC2_TYPE.equals(urlCode)){
                resultJsonObj = callSoapJson(urlCode, serviceCode, requestObject.toString(),AppPrefs.getString("token", ""));
            }else{
                resultJsonObj = callSoapJson(urlCode, serviceCode, requestObject.toString(),null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJsonObj;
    }

    /**
     * Same as requestJsonObject with a null request id.
     */
    public static JSONObject postJsonObject(String serviceCode, String json) {
        return requestJsonObject(serviceCode, json, null);
    }

    /**
     * Reads the stored token (null when absent), sends the request through requestWithAuth and
     * parses the reply. An empty JSONObject comes back when either json or the reply is not valid
     * JSON.
     */
    public static JSONObject requestJsonObject( String serviceCode, String json, String requestId) {
        JSONObject result = null;
        try {
            // new JSONObject(json) throws JSONException on invalid input, in which case no request
            // is sent.
            final String resultStr= requestWithAuth(serviceCode,AppPrefs.getString("token", null),new JSONObject(json));//自动判断session是否过期
            result = new JSONObject(resultStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(result == null) {
            result = new JSONObject();
        }
        return result;
    }

    public static String requestWithAuth(String funCode,String accessToken,JSONObject json){
        // 100102 is the login call made just below. Exempting it from the expiry check keeps the
        // nested requestJsonObject call from re-entering this branch without end. funCode must not
        // be null, because equals is called on it.
        if(!funCode.equals("100102") && SessionExpiryChecker.isSessionExpired()){//判断session是否过期
            JSONObject jsonObject=new JSONObject();
            // The token is cleared first. If the login throws before a new token is stored, the
            // request below is sent with an empty token.
            AppPrefs.putString("token","");
            try {
                jsonObject.put("authCode",AppPrefs.getString("sysCode",null));
                // The password is the stored authPsw digested twice; the bytes of the resulting
                // text are then encoded with ByteCodec.
                jsonObject.put("password", ByteCodec.encode(CryptoUtils.digest(CryptoUtils.digest(AppPrefs
                        .getString("authPsw", null))).getBytes()));
                // The login reply's data object supplies token, timeout and connTime, which are
                // stored in AppPrefs for later calls.
                final JSONObject codeJson = JsonUtils.getJsonObject(requestJsonObject("100102", jsonObject.toString(), ""), "data");
                final String token = JsonUtils.getString(codeJson, "token");
                final String timeout = JsonUtils.getString(codeJson, "timeout");
                final String connTime = JsonUtils.getString(codeJson, "connTime");
                AppPrefs.putString("token", token);
                AppPrefs.putString("timeout", timeout);
                AppPrefs.putString("connTime", connTime);
            }catch (Exception e){
                LogUtils.error(e.getMessage());
            }
            // Re-reads the stored token instead of using accessToken, so the token from the fresh
            // login signs this request.
            final String loginJSONstr = postSignedJson(funCode,AppPrefs.getString("token", ""),json);
            return loginJSONstr;
        }else{//没有过期的情况
            // Session still valid, so the caller's accessToken is used as it is.
            final String loginJSONstr = postSignedJson(funCode,accessToken,json);
            return loginJSONstr;
        }

    }
}
