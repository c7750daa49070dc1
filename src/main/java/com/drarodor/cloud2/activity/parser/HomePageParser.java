/*
 * Copies one home-page function entry from JSON into a HomePageBean, one string key to one setter,
 * with no nesting, filtering or type conversion. The function fields, hospital id, icon code, type
 * and url, open flag, order number, product type, target url and no-password-login flag are all
 * read as strings, so orderNo and the flags reach callers untyped.
 */
package com.drarodor.cloud2.activity.parser;

import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.common.JsonUtils;

import org.json.JSONObject;

public class HomePageParser
{
    public HomePageBean parseHomePage(JSONObject jsonObject)
    {
        HomePageBean homePage = new HomePageBean();
        // Keys pair with setters by name one to one, so a key renamed on the server needs only the
        // string on its own line changed.
        String functionCode = JsonUtils.getString(jsonObject,"functionCode");
        homePage.setFunctionCode(functionCode);
        String functionFlag = JsonUtils.getString(jsonObject, "functionFlag");
        homePage.setFunctionFlag(functionFlag);
        String functionName = JsonUtils.getString(jsonObject, "functionName");
        homePage.setFunctionName(functionName);
        String functionTitle = JsonUtils.getString(jsonObject,"functionTitle");
        homePage.setFunctionTitle(functionTitle);
        String functionNote = JsonUtils.getString(jsonObject,"functionNote");
        homePage.setFunctionNote(functionNote);
        String functionType = JsonUtils.getString(jsonObject, "functionType");
        homePage.setFunctionType(functionType);
        String hosId = JsonUtils.getString(jsonObject, "hosId");
        homePage.setHosId(hosId);
        String iconCode = JsonUtils.getString(jsonObject,"iconCode");
        homePage.setIconCode(iconCode);
        String iconType = JsonUtils.getString(jsonObject,"iconType");
        homePage.setIconType(iconType);
        String iconUrl = JsonUtils.getString(jsonObject,"iconUrl");
        homePage.setIconUrl(iconUrl);
        String openFlag = JsonUtils.getString(jsonObject,"openFlag");
        homePage.setOpenFlag(openFlag);
        String orderNo = JsonUtils.getString(jsonObject,"orderNo");
        homePage.setOrderNo(orderNo);
        String productType = JsonUtils.getString(jsonObject,"productType");
        homePage.setProductType(productType);
        String url = JsonUtils.getString(jsonObject,"url");
        homePage.setUrl(url);
        String noPasswordLogin = JsonUtils.getString(jsonObject, "noPasswordLogin");
        homePage.setNoPasswordLogin(noPasswordLogin);
        return homePage;
    }
}
