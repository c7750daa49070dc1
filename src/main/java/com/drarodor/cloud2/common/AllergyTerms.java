/*
 * Builds fixed allergy reference data anew on every call, with no cached state: a list of three
 * allergy types, a list of allergen terms tied to those types, and a two-level map from category
 * name to allergen name to code. Each allergen term's id equals the code of its type, and its own
 * code begins with that id plus one, so type "0" owns codes 1.x. The three lookup helpers each
 * rebuild the map through getAllergyTermMap, so their arrays follow HashMap iteration order, not
 * the order of the put calls.
 */
package com.drarodor.cloud2.common;

import com.drarodor.cloud2.activity.bean.TermBean;

import java.util.HashMap;
import java.util.List;

/**
 * 过敏类型及过敏原的固定数据
 */
public class AllergyTerms {


    /**
     * Produces type terms with codes "0", "1" and "2" in that order; new TermBean objects are made
     * on each call, so changes a caller makes to them do not reach later calls.
     */
    public static List<TermBean> getAllergyTypes() {
        List<TermBean> allergyTypeTerms = ListUtils.newList();
        TermBean medicineAllergy = new TermBean();
        medicineAllergy.setCode("0");
        medicineAllergy.setMeaning("");
        TermBean foodAllergy = new TermBean();
        foodAllergy.setCode("1");
        foodAllergy.setMeaning("");
        TermBean environmentAllergy = new TermBean();
        environmentAllergy.setCode("2");
        environmentAllergy.setMeaning("");
        allergyTypeTerms.add(medicineAllergy);
        allergyTypeTerms.add(foodAllergy);
        allergyTypeTerms.add(environmentAllergy);
        return allergyTypeTerms;
    }



    /**
     * Returns sixteen terms: six with id "0" and codes 1.1 to 1.6, six with id "1" and codes 2.1
     * to 2.6, and four with id "2" and codes 3.1 to 3.4. Matching a term's id against a type's
     * code selects that type's terms; for example, id "1" selects 2.1 through 2.6.
     */
    public static List<TermBean> getAllergyTerms() {
        List<TermBean> allergyTerms = ListUtils.newList();


        TermBean term1_1 = new TermBean();
        term1_1.setId("0");
        term1_1.setMeaning("青霉素类抗生素");
        term1_1.setCode("1.1");

        TermBean term1_2 = new TermBean();
        term1_2.setId("0");
        term1_2.setMeaning("磺胺类抗生素");
        term1_2.setCode("1.2");

        TermBean term1_3 = new TermBean();
        term1_3.setId("0");
        term1_3.setMeaning("头孢类抗生素");
        term1_3.setCode("1.3");

        TermBean term1_4 = new TermBean();
        term1_4.setId("0");
        term1_4.setMeaning("");
        term1_4.setCode("1.4");

        TermBean term1_5 = new TermBean();
        term1_5.setId("0");
        term1_5.setMeaning("");
        term1_5.setCode("1.5");

        TermBean term1_6 = new TermBean();
        term1_6.setId("0");
        term1_6.setMeaning("其他药物过敏原");
        term1_6.setCode("1.6");



        TermBean term2_1 = new TermBean();
        term2_1.setId("1");
        term2_1.setMeaning("");
        term2_1.setCode("2.1");

        TermBean term2_2 = new TermBean();
        term2_2.setId("1");
        term2_2.setMeaning("");
        term2_2.setCode("2.2");

        TermBean term2_3 = new TermBean();
        term2_3.setId("1");
        term2_3.setMeaning("");
        term2_3.setCode("2.3");

        TermBean term2_4 = new TermBean();
        term2_4.setId("1");
        term2_4.setMeaning("");
        term2_4.setCode("2.4");

        TermBean term2_5 = new TermBean();
        term2_5.setId("1");
        term2_5.setMeaning("");
        term2_5.setCode("2.5");

        TermBean term2_6 = new TermBean();
        term2_6.setId("1");
        term2_6.setMeaning("");
        term2_6.setCode("2.6");





        TermBean term3_1 = new TermBean();
        term3_1.setId("2");
        term3_1.setMeaning("");
        term3_1.setCode("3.1");

        TermBean term3_2 = new TermBean();
        term3_2.setId("2");
        term3_2.setMeaning("");
        term3_2.setCode("3.2");

        TermBean term3_3 = new TermBean();
        term3_3.setId("2");
        term3_3.setMeaning("");
        term3_3.setCode("3.3");

        TermBean term3_4 = new TermBean();
        term3_4.setId("2");
        term3_4.setMeaning("其他环境过敏原");
        term3_4.setCode("3.4");

        // Groups are appended one after another, so the list runs from 1.1 to 3.4 in code order.
        allergyTerms.add(term1_1);
        allergyTerms.add(term1_2);
        allergyTerms.add(term1_3);
        allergyTerms.add(term1_4);
        allergyTerms.add(term1_5);
        allergyTerms.add(term1_6);

        allergyTerms.add(term2_1);
        allergyTerms.add(term2_2);
        allergyTerms.add(term2_3);
        allergyTerms.add(term2_4);
        allergyTerms.add(term2_5);
        allergyTerms.add(term2_6);

        allergyTerms.add(term3_1);
        allergyTerms.add(term3_2);
        allergyTerms.add(term3_3);
        allergyTerms.add(term3_4);
        return allergyTerms;
    }



    /**
     * Inner maps key allergen name to code; the "其他" and "不详" groups each hold a single entry
     * whose code, "4" or "5", has no dotted part. Example: get("食物过敏原").get("花生") yields "2.5".
     */
    public static HashMap<String, HashMap<String, String>> getAllergyTermMap() {
        HashMap<String, HashMap<String, String>> map = new HashMap<>();

        HashMap<String, String> term1_1 = new HashMap<>();
        term1_1.put("青霉素类抗生素", "1.1");
        term1_1.put("磺胺类抗生素", "1.2");
        term1_1.put("头孢类抗生素", "1.3");
        term1_1.put("含碘药品", "1.4");
        term1_1.put("镇静麻醉剂", "1.5");
        term1_1.put("其他药物过敏原", "1.6");

        HashMap<String, String> term2_2 = new HashMap<>();
        term2_2.put("牛奶", "2.1");
        term2_2.put("鸡蛋", "2.2");
        term2_2.put("鱼类", "2.3");
        term2_2.put("虾蟹", "2.4");
        term2_2.put("花生", "2.5");
        term2_2.put("大豆", "2.6");
        term2_2.put("小麦", "2.7");
        term2_2.put("坚果", "2.8");
        term2_2.put("其他食物过敏原", "2.9");

        HashMap<String, String> term3_3 = new HashMap<>();
        term3_3.put("花粉", "3.1");
        term3_3.put("尘螨", "3.2");
        term3_3.put("动物皮毛", "3.3");
        term3_3.put("其他环境过敏原", "3.4");

        HashMap<String, String> term4_4 = new HashMap<>();
        term4_4.put("其他过敏原", "4");

        HashMap<String, String> term5_5 = new HashMap<>();
        term5_5.put("不详", "5");

        // Five categories are stored, and because the outer map is a HashMap, iterating it does
        // not follow this put order.
        map.put("药物过敏原", term1_1);
        map.put("食物过敏原", term2_2);
        map.put("环境过敏原", term3_3);
        map.put("其他", term4_4);
        map.put("不详", term5_5);

        return map;
    }


    /**
     * getAllergyTermMap runs twice here and builds two separate maps; their sizes agree because
     * the contents are fixed, so toArray fills the presized five-element array in place and
     * returns that same array.
     */
    public static String[] getAllergyKeys() {
        String[] keys = new String[getAllergyTermMap().size()];
        getAllergyTermMap().keySet().toArray(keys);
        return keys;
    }

    /**
     * A key that names no category makes get return null, and subMap.size() then throws
     * NullPointerException. For "环境过敏原" the result holds four allergen names.
     */
    public static String[] getAllergySubKeys(String key) {
        HashMap<String, String> subMap = getAllergyTermMap().get(key);
        String[] subKeys = new String[subMap.size()];
        subMap.keySet().toArray(subKeys);
        return subKeys;
    }

    /**
     * An unknown key throws NullPointerException on the second get, while a known key with an
     * unknown subKey returns null. Example: ("药物过敏原", "头孢类抗生素") returns "1.3".
     */
    public static String getAllergyCodeOf(String key, String subKey) {
        return getAllergyTermMap().get(key).get(subKey);
    }
}
