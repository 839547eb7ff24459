/*
 * Hashes strings to hex digests and builds sorted key=value strings from maps. md5, sha1 and
 * sha256 each look up a MessageDigest by algorithm name and pass it to hash, which digests the
 * UTF-8 bytes; each returns the hex text in lowercase. getWxPaySignData joins map entries in
 * sorted key order, adds a key, and returns the MD5 in uppercase, while getOrderParamData joins
 * the same way with no key and no digest. Failures come out as the unchecked JsonResultException.
 */
package cn.solreren.services;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import talvimex.sip.utils.StringTools;

/**
 * 加密工具类
 */
public final class CryptoTools
{
	/**
	 * Digests the UTF-8 bytes of src with the given digest and hex-encodes them through
	 * StringTools; a null src throws a NullPointerException that is not caught here.
	 */
	private static String hash(MessageDigest digest, String src) throws JsonResultException
	{
		try
		{
			byte[] bytes = digest.digest(src.getBytes("utf8"));
			return StringTools.toHexString(bytes);
		}
		catch(UnsupportedEncodingException ex)
		{
			// Reached only if the runtime does not know the charset name "utf8"; the message
			// quotes the input.
			throw new JsonResultException(ex, ErrorInfo.UNSUPPORT_ENCODE, "\"" + src + "\"编码失败。", null);
		}
	}

	public static String md5(String str) throws JsonResultException
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Lowercasing fixes the hex case whatever StringTools.toHexString emits.
			return hash(digest, str).toLowerCase();
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new JsonResultException(ex, ErrorInfo.ALGORITHM_EXCEPTION, "计算字符串\"" + str + "\"的MD5值失败。", null);
		}
	}

	/**
	 * SHA-1算法。
	 *
	 * @param str 输入字符串。
	 * @return 返回加密后的字符串。
	 */
	public static String sha1(String str)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			return hash(digest, str).toLowerCase();
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new JsonResultException(ex, ErrorInfo.ALGORITHM_EXCEPTION, "计算字符串\"" + str + "\"的SHA1值失败。", null);
		}
	}

	/**
	 * SHA-256算法。
	 *
	 * @param str 输入字符串。
	 * @return 返回加密后的字符串。
	 */
	public static String sha256(String str)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return hash(digest, str).toLowerCase();
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new JsonResultException(ex, ErrorInfo.ALGORITHM_EXCEPTION, "计算字符串\"" + str + "\"的SHA256值失败。", null);
		}
	}

	public static String getWxPaySignData(Map<String, String> map,String wxKey)
    {
        StringBuilder sb = new StringBuilder();
        if(map != null)
        {
            List<String> lst = new ArrayList<String>();
            for(String key : map.keySet())
            {
                lst.add(key);
            }
            // Sorting makes the output the same for the same entries whatever the map's iteration
            // order; keys compare by String natural order, so "B" sorts before "a".
            Collections.sort(lst);
            for(String key : lst)
            {
                // Each pair ends with "&", so the key pair closes the string: {b=2, a=1} with key
                // k gives "a=1&b=2&key=k", and a null map gives just "key=k".
                sb.append(key + "=" + map.get(key) + "&");
            }
        }
        sb.append("key=" + wxKey);
        return CryptoTools.md5(sb.toString()).toUpperCase();
    }

    public static String getOrderParamData(Map<String, String> map)
    {
        if(map == null) return "";
        StringBuilder sb = new StringBuilder();
        List<String> lst = new ArrayList<String>();
        for(String key : map.keySet())
        {
            lst.add(key);
        }
        Collections.sort(lst);
        int count = 0;
        for(String key : lst)
        {
            // The separator goes only before the second and later pairs, so {b=2, a=1} gives
            // "a=1&b=2" and an empty map gives "".
            sb.append((count > 0 ? "&" : "") + key + "=" + map.get(key));
            ++count;
        }
        return sb.toString();
    }
}
