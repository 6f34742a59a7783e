/*
 * Builds the binary login frame. It has a fixed header with command byte 0xA0, followed by a body
 * of username, two 0x26 separator bytes, password, one zero byte and a "Random:<value>\r\n\r\n"
 * line. m_strOEM decides how the credentials are transformed first: bytes shifted by 3,
 * DES-encrypted through NativeProtocolHelper, or left unchanged. Credentials that fit are also
 * copied into header bytes 8 and 16. Username, password and random must be set before Serialize.
 * Deserialize always returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;

public class LoginRequest implements IPDU
{
	public static final String OEM_SANK = "sank";
	public static final String OEM_WATCHNET = "watchnet";
	public static final String OEM_SANK_DES_KEY = "OemSANKHDCVI";
	
    public String m_strUsername;

    public String m_strPassword;

    public String m_strRandom;
    
    public String m_strOEM = "none";
    
    public boolean mBCloudLogin = false;
    
    public void setUsername(String username)
    {
    	this.m_strUsername = username;
    }
    
    public void setPassword(String pass)
    {
    	this.m_strPassword = pass;
    }
    
    public void setRandom(String random)
    {
    	this.m_strRandom = random;
    }

    @Override
    public boolean Deserialize(byte[] data)
    {
        return false;
    }

    @Override
    public byte[] Serialize()
    {
        byte[] username = null;
        byte[] pwd = null;
        try
        {
            username = m_strUsername.getBytes("utf-8");
            pwd = m_strPassword.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        int nameLen = username != null ? username.length : 0;
        int pwdLen = pwd != null ? pwd.length : 0;
        
        if(m_strOEM.equals(OEM_WATCHNET))
        {
            // For names over 8 bytes, only the first byte is shifted. Shorter names have every
            // byte shifted by 3, for example 0x61 becomes 0x64. The password is not changed in
            // this branch.
            if (nameLen > 8)
            {
                username[0] = (byte) (username[0] + 3);
            }
            else
            {
                for (int i=0 ; i<nameLen ; i++)
                {
                    username[i] = (byte)(username[i] + 3);
                }
            }
        }
        else if(m_strOEM.equals(OEM_SANK))
        {
        	// DES output comes in 8-byte blocks, so the length rounds up to a multiple of 8. A
        	// 5-byte name gives (5+7)/8*8 = 8, and a 9-byte name gives 16. Each output array is
        	// one byte longer than the padded length.
        	int nnameDesLen = (username.length + 7)/8 * 8;
        	byte[] usernameDes = new byte[nnameDesLen + 1];
        	int npwdDesLen = (pwd.length + 7)/8 * 8;
        	byte[] pwdDes = new byte[npwdDesLen + 1];
        	
        	// The key and both sources are copied into arrays one byte longer than their content,
        	// so each ends in a zero byte.
        	int n3DesKeyLen = OEM_SANK_DES_KEY.getBytes().length;
        	byte[] des3Key = new byte[n3DesKeyLen + 1];
        	System.arraycopy(OEM_SANK_DES_KEY.getBytes(), 0, des3Key, 0, n3DesKeyLen);
        	
        	byte[] usernameSrc = new byte[username.length + 1];
        	System.arraycopy(username, 0, usernameSrc, 0, username.length);        	
        	boolean ret = NativeProtocolHelper.desEncrypt(usernameDes, usernameSrc, 0, username.length, des3Key, n3DesKeyLen);
        	// If encryption fails, the plain bytes and their original length stay in use. The
        	// frame is still built from them.
        	if (ret)
        	{
        		username = usernameDes;
        		nameLen = nnameDesLen;
        	}
        	
        	byte[] pwdSrc = new byte[pwd.length + 1];
        	System.arraycopy(pwd, 0, pwdSrc, 0, pwd.length);        	
        	ret = NativeProtocolHelper.desEncrypt(pwdDes, pwdSrc, 0, pwd.length, des3Key, n3DesKeyLen);
        	if (ret)
        	{
        		pwd = pwdDes;
        		pwdLen = npwdDesLen;
        	}
        }
        
        // m_strRandom is inserted as given. A null value becomes the text "null".
        String strRandom = String.format("Random:%s\r\n\r\n", m_strRandom);
        byte[] strRandomByte = null;
        try
        {
            strRandomByte = strRandom.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        // Body length is name + two separators + password + one zero byte + random line. For
        // example, a name of 5, a password of 6 and "Random:abc\r\n\r\n" (14 bytes) give
        // 5+6+2+14+1 = 28.
        int nTotalLen = nameLen +pwdLen + 2 + strRandomByte.length + 1;
        byte[] buffer = new byte[ProtocolDefine.HEADER_LEN + nTotalLen];
        buffer[0] = (byte) 0xA0;
        buffer[3] = 0x60;
        // The body length is written into the header at OFF_BODY_LEN. Bytes 24 to 27 and 30 to 31
        // hold fixed login values. Byte 27 becomes 6 instead of 0 when mBCloudLogin is set.
        ExtByte.DWORD(buffer, ProtocolDefine.OFF_BODY_LEN, nTotalLen);
        buffer[24] = 4;
        buffer[25] = 1;
        buffer[26] = 3;
        buffer[27] = 0;
        if (mBCloudLogin) {
            buffer[27] = 6;
        }
        buffer[30] = (byte) 0xa1;
        buffer[31] = (byte) 0xaa;
        System.arraycopy(username, 0, buffer, ProtocolDefine.HEADER_LEN, nameLen);
        buffer[ProtocolDefine.HEADER_LEN + nameLen] = 0x26;
        buffer[ProtocolDefine.HEADER_LEN + nameLen + 1] = 0x26;

        System.arraycopy(pwd, 0, buffer, ProtocolDefine.HEADER_LEN + nameLen + 2, pwdLen);
        buffer[ProtocolDefine.HEADER_LEN + nameLen + pwdLen + 2] = 0;
        System.arraycopy(strRandomByte, 0, buffer, ProtocolDefine.HEADER_LEN + nameLen + 2 + pwdLen + 1, strRandomByte.length);
        
		// Header slots 8 and 16 take 8 bytes each, so credentials are duplicated there only when
		// both fit. The bytes copied are the ones already shifted in the OEM_WATCHNET branch.
		if (!m_strOEM.equals(OEM_SANK) && (nameLen <= 8 && pwdLen <= 8)) {
			if (username != null) {
				System.arraycopy(username, 0, buffer, 8, nameLen);
			}
			if (pwd != null) {
				System.arraycopy(pwd, 0, buffer, 16, pwdLen);
			}
		}
        
		if (m_strOEM.equals(OEM_SANK)) {
			
			// On success the 24 encrypted bytes overwrite buffer from offset 8 through 31. This
			// includes the fixed values written at 24 to 31.
			byte[] pwdDes = new byte[24];
			byte[] des3Key = OEM_SANK_DES_KEY.getBytes();
			int n3DesKeyLen = des3Key.length;
			
			boolean ret = NativeProtocolHelper.desEncrypt(pwdDes, buffer, 8, 24, des3Key, n3DesKeyLen);
			if (ret) {
				System.arraycopy(pwdDes, 0, buffer, 8, 24);
			}
		}
        return buffer;
    }
}
