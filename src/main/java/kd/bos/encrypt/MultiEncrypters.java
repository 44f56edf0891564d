/*
 * Exposes encoding, decoding, an algorithm list and a work-secret lookup. encode and decode return
 * their input unchanged and ignore the other arguments.
 */
package kd.bos.encrypt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiEncrypters {

    /**
     * 根据给定的加密算法将数据进行加密
     *
     * 当前实现直接返回原数据
     */
    public static String encode(String algorithm, String workSecretId, String data) {
        return data;
    }

    /**
     * 解密
     *
     * 当前实现直接返回原数据
     */
    public static String decode(String data) {
        return data;
    }

    /**
     * 获取支持的加密算法
     *
     * 目前支持AES/CBC/PKCS5Padding和SM4/CBC/PKCS5Padding
     */
    public static List<String> getAllAlgorithm() {
        // A new list is built on each call, so a caller may modify it without affecting other
        // callers.
        List<String> list=new ArrayList<>(2);
        list.add("AES/CBC/PKCS5Padding");
        list.add("SM4/CBC/PKCS5Padding");
        return list;
    }


    /**
     * 查询密钥，当前实现返回固定的一条记录
     */
    List<Map<String,String>> queryWorkSecretId(String tenantId , String accountId,boolean createNew ) {
       // Package-private; it ignores all three arguments and always returns a one-element list
       // holding a map with the key workSecretId.
       List<Map<String,String>> workSecretIdList=new ArrayList<>(2);
       Map<String,String> queryWorkSecretMap=new HashMap<>(2);
       queryWorkSecretMap.put("workSecretId","workSecret");
       workSecretIdList.add(queryWorkSecretMap);
       return workSecretIdList;
    }
}
