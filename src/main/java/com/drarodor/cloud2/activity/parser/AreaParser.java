/*
 * Turns one area JSON object into an AreaBean holding its division code, name and type, plus one
 * level of child areas read from its "list" array. Each child gets the same three fields, but its
 * own "list" is never read, so deeper nesting is dropped.
 */
package com.drarodor.cloud2.activity.parser;

import com.drarodor.cloud2.activity.bean.AreaBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaParser
{
    public AreaBean parseArea(JSONObject jsonObject) throws Exception
    {
        AreaBean areaBean = new AreaBean();

        //地区
        String divisionCode = JsonUtils.getString(jsonObject,"divisionCode");
        areaBean.setDivisionCode(divisionCode);
        String divisionName = JsonUtils.getString(jsonObject,"divisionName");
        areaBean.setDivisionName(divisionName);
        String divisionType = JsonUtils.getString(jsonObject,"divisionType");
        areaBean.setDivisionType(divisionType);

        //集合
        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject,"list");
        // A missing or empty "list" skips this block, so setListArea is never called and the bean
        // keeps whatever list it was constructed with.
        if (jsonArray != null && jsonArray.length() > 0)
        {

            int length = jsonArray.length();
            List<AreaBean> listArea = ListUtils.newList();
            for (int i = 0; i < length; i++)
            {
                // The parameter variable is reused for each child; getJSONObject throws if an
                // element is not an object, and with no catch here the whole parse fails with no
                // partial result.
                jsonObject = jsonArray.getJSONObject(i);
                AreaBean area = new AreaBean();

                //地区
                String divisionCode1 = JsonUtils.getString(jsonObject, "divisionCode");
                area.setDivisionCode(divisionCode1);
                String divisionName1 = JsonUtils.getString(jsonObject, "divisionName");
                area.setDivisionName(divisionName1);
                String divisionType1 = JsonUtils.getString(jsonObject, "divisionType");
                area.setDivisionType(divisionType1);

                listArea.add(area);



            }
            areaBean.setListArea(listArea);

        }

        return areaBean;
    }
}
