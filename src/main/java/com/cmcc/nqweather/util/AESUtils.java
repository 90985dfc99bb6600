/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both directions first pass the key through transformKey, so the key used is
 * always 16 characters long. Exceptions inside either method are printed and turn into a null
 * result.
 */
package com.cmcc.nqweather.util;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils
{
	/**
	 * 密钥算法
	 */
	private static final String algorithm = "AES";

	/*
	 * 加密，解密算法/加密模式/填充方式 加密模式有：电子密码本模式ECB、加密块链模式CBC、加密反馈模式CFB、输出反馈模式OFB 填充方式有：PKCS5Padding
	 */
	private static final String ModePadding = "AES/ECB/PKCS5Padding";

	private static final String ENCODING = "utf-8";
	
	public static String AESKEY = "PLACEHOLDER_KEY_";

	/**
	 * AES加密
	 * 
	 * @param content
	 *            需要AES加密的内容
	 * @param encryptKey
	 *            AES加密密钥
	 * @return
	 */
	public static String aesEncrypt(String content, String encryptKey)
	{
		String encryptStr = null;
		encryptKey = transformKey(encryptKey);
		try
		{
			// Empty content returns null without encrypting; aesDecrypt treats an empty input
			// string the same way.
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(encryptKey))
			{
				// 根据密钥，对Cipher初始化，Secretkey（密钥），
				// SecretKeySpec根据给定的字节数组构造一个密钥
				SecretKey sk = new SecretKeySpec(encryptKey.getBytes(ENCODING),
						algorithm);
				// 加密,Cipher为加密解密类
				Cipher cipher = Cipher.getInstance(ModePadding);// 创建密码器
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sk
						.getEncoded(), algorithm));
				byte[] encryptByte = cipher.doFinal(content.getBytes(ENCODING));
			    encryptStr = Base64.encode(encryptByte);
                
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return encryptStr;
	}

	/**
	 * AES解密
	 * 
	 * @param encString
	 * @param decryptKey
	 *            AES解密密钥
	 * @return
	 */
	public static String aesDecrypt(String encString, String decryptKey)
	{
		String decryptStr = null;
		decryptKey = transformKey(decryptKey);
		try
		{
			if (!TextUtils.isEmpty(encString) && !TextUtils.isEmpty(decryptKey))
			{
				SecretKey sk = new SecretKeySpec(decryptKey.getBytes(ENCODING),
						algorithm);


				Cipher cipher = Cipher.getInstance(ModePadding);
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sk
						.getEncoded(), algorithm));
				byte[] encStrArr = Base64.decode(encString);
				byte[] decryptByte = cipher.doFinal(encStrArr);
				decryptStr = new String(decryptByte);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return decryptStr;
	}

	/**
	 * Short keys are padded with the character '0' and long keys are cut: "abc" becomes "abc"
	 * followed by thirteen zeros, and a 20-character key keeps its first 16. A null or empty key
	 * is replaced by the first 16 characters of AESKEY. Length counts characters, so a key with
	 * multi-byte characters gives more than 16 bytes, cipher init throws, and the caller gets
	 * null.
	 */
	private static String transformKey(String key)
	{
		String newKey = null;
		if (key != null && !key.isEmpty())
		{
			int len = 16 - key.length();
			if (len > 0)
			{
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < len; i++)
				{
					sb.append("0");
				}
				newKey = key + sb.toString();
			}
			else
			{
				newKey = key.substring(0, 16);
			}
		}
		else//如果KEY为空，用固定值
		{
			newKey = AESKEY.substring(0, 16);
		}
		
		return newKey;
	}
	
    /**
     * Runs one encrypt and decrypt round trip with AESKEY on a sample string; the decrypted value
     * is discarded.
     */
    public static void main(String[] args)
    {
    	String obvalinContent = "1243_%_5678";
    	
    	//加密
    	String encStr = AESUtils.aesEncrypt(obvalinContent, AESKEY);
    	
    	//解密
    	AESUtils.aesDecrypt(encStr, AESKEY);
    }
}
