package com.drarodor.cloud2.common;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.drarodor.cloud2.storage.AppPrefs;

import org.apache.commons.lang3.StringUtils;

public class CipherUtil {
    //秘钥
    private static final byte[] EMPTY_KEY = "".getBytes();

    private static byte[] IV_BYTES = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};

    /**
     * DES加密，返回编码后的字符串
     *
     * @param str 待加密字符串，为空时返回null
     * @param key 密钥
     * @return 加密后内容
     * @throws Exception
     */
    public static String desEncrypt(String str, String key) throws Exception {

        if (StringUtils.isBlank(str)) {
            return null;
        }
        String result = null;
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key.getBytes("utf-8"));
        // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        // 现在，获取数据并加密
        // 正式执行加密操作
        byte[] bt = cipher.doFinal(str.getBytes("utf-8"));
        result = ByteCodec.encode(bt);
        return result;
    }

    /**
     * DES CBC加密
     *
     * @param str 待加密字符串
     * @return 加密后内容
     */
    public static String desCbcEncrypt(String str) throws Exception {
        String result = null;
        IvParameterSpec zeroIv = new IvParameterSpec(IV_BYTES);
        SecretKeySpec key = new SecretKeySpec(EMPTY_KEY, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        result = ByteCodec.encode(cipher.doFinal(str.getBytes()));
        return result;
    }

    /**
     * DES CBC解密
     *
     * @param str 待解密字符串
     * @return 解密后内容
     */
    public static String desCbcDecrypt(String str) throws Exception {
        byte[] byteMi = ByteCodec.decode(str);
        IvParameterSpec zeroIv = new IvParameterSpec(IV_BYTES);
        SecretKeySpec key = new SecretKeySpec(EMPTY_KEY, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte decryptedData[] = cipher.doFinal(byteMi);
        return new String(decryptedData);
    }

    //构造登录的token
    public static String buildLoginToken() {
        String token = null;

        //后台必须传递的值：时间戳，password经过两次摘要后的值，身份证号
        JSONObject obj = new JSONObject();
        //身份证号
        String idcard = AppPrefs.getString("idcard","");
        //密码
        String password = AppPrefs.getString("password","");
        obj.put("idCard",idcard);
        obj.put("password", CryptoUtils.hash(CryptoUtils.hash(password).toUpperCase()).toUpperCase() );
        long time = new Date().getTime();
        obj.put("time",time);
        LogUtils.log("time: " + time);

        String strdata = obj.toJSONString();
        //AES加密
        try{
            token =  aesEncrypt(strdata, "LOGIN_TOKEN_KEY_");
        }catch (Exception e){
            e.printStackTrace();
        }
        LogUtils.log("加密后的字串是：" + token);
        //base64明文加密
        token = ByteCodec.encode(token.getBytes());
        LogUtils.log( "base64加密后的字串是：" + token);
        //base64明文解密
        new String(ByteCodec.decode(token));

        return token;
    }

    public static String aesEncrypt(String str, String key) throws Exception {
        byte[] raw = key.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

        byte[] encrypted = cipher.doFinal(str.getBytes("utf-8"));
        new ByteCodec();
        return ByteCodec.encode(encrypted);
    }

    public static String aesDecrypt(String encrypted, String key) throws Exception {
        try{
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            new ByteCodec();
            byte[] ciphertext =  ByteCodec.decode(encrypted);//先用base64解密
            try {
                byte[] original = cipher.doFinal(ciphertext);
                String originalString = new String(original, "utf-8");
                return originalString;
            }catch (Exception e){
                LogUtils.log(""+e);
                return null;
            }
        }catch (Exception ex){
            LogUtils.log(""+ex);
            return null;
        }

    }
}
