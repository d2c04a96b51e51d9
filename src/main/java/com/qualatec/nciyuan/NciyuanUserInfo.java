/*
 * Keeps the current user's profile in one lazily created shared instance: name, token, id, auth
 * time, avatar strings and a login type, plus a static flag for mobile network use. Name, token
 * and id all start as "nciyuan". When setUser_id is given that same value again, it calls
 * DBFavoriteUtil.deleteAllIsDelete and then DBFavoriteUtil.cleanFavoriteAsy.
 */
package com.qualatec.nciyuan;

import com.qualatec.nciyuan.db.DBFavoriteUtil;

public class NciyuanUserInfo
{
	private static NciyuanUserInfo mUser;
	private String user_name = "nciyuan";
	private String access_token = "nciyuan";
	private String user_id = "nciyuan";
	/**
	 * Starts at -1 and keeps that value until setAuth_time is called.
	 */
	private long auth_time = -1;
	/**
	 * This flag is static, so it is shared across the process and is not held by the instance.
	 */
	public static boolean allow_mobile_net=false;
	private String OpenFace ;
	private String userFace100;
	private String userFace70;
	private int loginType = 0;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NciyuanUserInfo getUser()
	{
		if (mUser == null)
		{
			mUser = new NciyuanUserInfo();
		}
		return mUser;
	}

	private NciyuanUserInfo()
	{
	}
	
	/**
	 * @return the openFace
	 */
	public String getOpenFace()
	{
		return OpenFace;
	}

	/**
	 * @param openFace the openFace to set
	 */
	public void setOpenFace(String openFace)
	{
		OpenFace = openFace;
	}

	/**
	 * @return the userFace100
	 */
	public String getUserFace100()
	{
		return userFace100;
	}

	/**
	 * @param userFace100 the userFace100 to set
	 */
	public void setUserFace100(String userFace100)
	{
		this.userFace100 = userFace100;
	}
	
	

	/**
	 * @return the userFace70
	 */
	public String getUserFace70()
	{
		return userFace70;
	}

	/**
	 * @param userFace70 the userFace70 to set
	 */
	public void setUserFace70(String userFace70)
	{
		this.userFace70 = userFace70;
	}


	public long getAuth_time()
	{
		return auth_time;
	}

	public void setAuth_time(long auth_time)
	{
		this.auth_time = auth_time;
	}

	public String getUserName()
	{
		return user_name;
	}

	public void setUserName(String userName)
	{
		this.user_name = userName;
	}

	public String getAccessToken()
	{
		return access_token;
	}

	public void setAccessToken(String accessToken)
	{
		this.access_token = accessToken;
	}

	public String getUserID()
	{
		return user_id;
	}

	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
		// The field is assigned first, so a null argument still stores null before equals throws a
		// NullPointerException here. Only an exact match with the default value triggers the two
		// DBFavoriteUtil calls, and they run in this order.
		if(user_id.equals("nciyuan"))
		{
			DBFavoriteUtil.deleteAllIsDelete();
			DBFavoriteUtil.cleanFavoriteAsy();
		}
	}
	

	/**
	 * @return the loginType
	 */
	public int getLoginType()
	{
		return loginType;
	}

	/**
	 * @param loginType the loginType to set
	 */
	public void setLoginType(int loginType)
	{
		this.loginType = loginType;
	}
	
	
}
