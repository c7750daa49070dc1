/*
 * Maps server JSON into hospital, doctor and search-attribute beans. Both parseHospitalList
 * overloads pull the "hosList" array and hand each element to parseHospital; the two-argument one
 * can keep only hospitals whose ifShow is "0". parseSearchDetail reads one search attribute and
 * passes each entry of its "attributeList" to parseHosDetail. No method keeps state between calls,
 * so one instance can be reused.
 */
package com.drarodor.cloud2.activity.parser;

import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.activity.bean.HosDetailBean;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.activity.bean.SearchDetailBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 专门解析 系统接口JSON 的类
 */
public class ServerDataParser {
    /***
     * 解析 单个的 hospital JSONObject
     */
    public HospitalBean parseHospital(JSONObject jsonObject) {
        HospitalBean hospital = new HospitalBean();
        String hosId = JsonUtils.getString(jsonObject, "hosId");
        hospital.setHosId(hosId);
        String hosLevel = JsonUtils.getString(jsonObject, "hosLevel");
        hospital.setHosLevel(hosLevel);
        String hosName = JsonUtils.getString(jsonObject, "hosName");
        hospital.setHosName(hosName);
        String hosPhoto = JsonUtils.getString(jsonObject, "hosPhoto");
        // The JSON key is "hosPhoto" but the value goes through setHosImg, so the bean exposes it
        // under the image name.
        hospital.setHosImg(hosPhoto);
        String aliasName = JsonUtils.getString(jsonObject, "aliasName");
        hospital.setAliasName(aliasName);
        String hosLevelName = JsonUtils.getString(jsonObject, "hosLevelName");
        hospital.setHosLevelName(hosLevelName);
        String ifClick = JsonUtils.getString(jsonObject, "ifClick");
        hospital.setIfClick(ifClick);
        String hosWeChatUrl = JsonUtils.getString(jsonObject, "hosWeChatUrl");
        hospital.setHosWeChatUrl(hosWeChatUrl);

        // 是否被地区过滤字段(0：可以显示)
        String ifShow = JsonUtils.getString(jsonObject, "ifShow");
        // Kept as the raw string; the filtering overload of parseHospitalList compares it with
        // "0".
        hospital.setIsShow(ifShow);



        return hospital;
    }

    /***
     * 解析包含 hosList 数组的 JSONObject
     * 医院列表 根据hosList 的JsonArray 长度 得到医院列表集合
     */
    public List<HospitalBean> parseHospitalList(JSONObject jsonObject) {
        List<HospitalBean> hospitalList = ListUtils.newList();
        // 把JsonObject  包含的一个JsonArray 取出来
        final JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "hosList");
        // 遍历JsonArray 解析成 医院的集合
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // The try sits inside the loop, but its catch returns at once, so the first bad
                // element ends parsing: with five entries and the third not an object, the list
                // holds the first two.
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    HospitalBean hospital = parseHospital(object);
                    hospitalList.add(hospital);
                } catch (Exception e) {
                    return hospitalList;
                }
            }
        }
        return hospitalList;
    }

    /***
     * 解析包含 hosList 数组的 JSONObject
     * 医院列表 根据hosList 的JsonArray 长度 得到医院列表集合
     * isShow 为 "show" 时只保留 ifShow 为 "0" 的医院
     */
    public List<HospitalBean> parseHospitalList(JSONObject jsonObject, String isShow) {
        List<HospitalBean> hospitalList = ListUtils.newList();
        // 把JsonObject  包含的一个JsonArray 取出来
        final JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "hosList");
        // 遍历JsonArray 解析成 医院的集合
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Filtering applies only when isShow is exactly "show"; null, blank or any
                    // other value takes the else branch and keeps every hospital.
                    if (StringUtils2.isNotBlank(isShow) && isShow.equals("show"))
                    {
                        // The element is parsed once to read ifShow and again to build the bean
                        // that is added, so each kept hospital costs two parseHospital calls; an
                        // entry whose ifShow is "1" or blank is skipped.
                        final String isShowHospital = parseHospital(object).getIsShow();
                        if (StringUtils2.isNotBlank(isShowHospital) && isShowHospital.equals("0"))
                        {
                            hospitalList.add(parseHospital(object));
                        }
                    }
                    else
                    {
                        hospitalList.add(parseHospital(object));
                    }

                } catch (Exception e) {
                    // As in the one-argument overload, a failing element stops the loop and the
                    // hospitals collected so far are returned.
                    return hospitalList;
                }
            }
        }
        return hospitalList;
    }

    /***
     * 解析JsonObject 得到一个DoctorBean 对象
     */
    public DoctorBean parseDoctor(JSONObject jsonObject) {
        DoctorBean doctor = new DoctorBean();
        String docId = JsonUtils.getString(jsonObject, "docId");
        doctor.setDocId(docId);
        String docName = JsonUtils.getString(jsonObject, "docName");
        doctor.setDocName(docName);
        String deptId = JsonUtils.getString(jsonObject, "deptId");
        doctor.setDeptId(deptId);
        String deptName = JsonUtils.getString(jsonObject, "deptName");
        doctor.setDeptName(deptName);
        String docTitle = JsonUtils.getString(jsonObject, "docTitle");
        doctor.setDocTitle(docTitle);
        String goodat = JsonUtils.getString(jsonObject, "goodat");
        // The server key is lower-case "goodat" while the setter is setGoodAt; the key string must
        // keep that spelling.
        doctor.setGoodAt(goodat);
        String hosId = JsonUtils.getString(jsonObject, "hosId");
        doctor.setHosId(hosId);
        String hosLevel = JsonUtils.getString(jsonObject, "hosLevel");
        doctor.setHosLevel(hosLevel);
        String hosName = JsonUtils.getString(jsonObject, "hosName");
        doctor.setHosName(hosName);

        return doctor;
    }

    /***
     * 解析HosDetailBean
     */
    public HosDetailBean parseHosDetail(JSONObject jsonObject) {
        HosDetailBean hosDetail = new HosDetailBean();

        String code = JsonUtils.getString(jsonObject, "code");
        hosDetail.setCode(code);
        String flag = JsonUtils.getString(jsonObject, "flag");
        hosDetail.setFlag(flag);
        String name = JsonUtils.getString(jsonObject, "name");
        hosDetail.setName(name);
        return hosDetail;
    }

    /***
     * 解析 SearchDetailBean 及其 attributeList 详细列表
     */
    public SearchDetailBean parseSearchDetail(JSONObject jsonObject) {
        SearchDetailBean searchDetailBean = new SearchDetailBean();
        String attributeName = JsonUtils.getString(jsonObject, "attributeName");
        searchDetailBean.setAttributeName(attributeName);

        String attributeType = JsonUtils.getString(jsonObject, "attributeType");
        searchDetailBean.setAttributeType(attributeType);
        String displayName = JsonUtils.getString(jsonObject, "displayName");
        searchDetailBean.setDisplayName(displayName);

        final JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "attributeList");
        List<HosDetailBean> listAttr = ListUtils.newList();

        // The list is attached only when the array has entries, so a missing or empty
        // "attributeList" leaves the bean's list at its default rather than an empty list.
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            // Unlike parseHospitalList, the try surrounds the whole loop, so one failing element
            // ends it and the entries after it are never read.
            try {
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    HosDetailBean hosDetail = parseHosDetail(object);
                    listAttr.add(hosDetail);
                }
            } catch (Exception e) {
                // 出错时保留已解析的条目
            }
            searchDetailBean.setListAttr(listAttr);
        }
        return searchDetailBean;
    }
}
