/*
 * Answers questions about the device's current network through the ConnectivityManager obtained
 * from the stored context, plus one check through TelephonyManager. Each method queries the active
 * network again on every call, so results reflect that moment and nothing is cached.
 */
package com.NormeLio.comment.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ConnectionVerdict
	{
		private Context		context;
		public ConnectionVerdict(Context context)
			{
				this.context = context;
			}
		/**
		 * 네트워크 존재 与否。 注：만드는 권한 ACCESS_NETWORK_STATE
		 */
		public boolean isConnection()
			{
				ConnectivityManager connectivity = getConnectivityManager();
				boolean is = false;
				// Without a connectivity service the method returns false and logs nothing.
				if (connectivity == null)
					{
					} else
					{
						NetworkInfo info = connectivity.getActiveNetworkInfo();
						if (info != null)
							{
								is = info.isAvailable();
							}
						Log.i("ConnectionVerdict", is + "");
					}
				return is;
			}
		
		/**
		 * 获得连接方式: type name such as "mobile"
		 */
		public String getConnectionType()
			{
				String type = null;
				// The type is read only after isConnection reports an available active network;
				// otherwise null is returned.
				boolean is = isConnection();
				if (is == true)
					{
						ConnectivityManager manager = getConnectivityManager();
						NetworkInfo info = manager.getActiveNetworkInfo();
							type = info.getTypeName();
						Log.i("ConnectionVerdict", type);
					}
				return type;
			}

		/**
		 * 연결상태 확인 (true: 连接됨 또는 UMTS 네트워크, false: 안됨.)
		 */
		public boolean isWifiEnabled()
			{
				ConnectivityManager mgrConn = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				TelephonyManager mgrTel = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				NetworkInfo info = mgrConn.getActiveNetworkInfo();
				// True when the active network is connected, or when the phone's network type is
				// UMTS even with no active network.
				return ((info != null && info.getState() == NetworkInfo.State.CONNECTED) || mgrTel
						.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
			}

		/**
		 * wifi与否
		 * 
		 * @return True:开元WIFI False关闭
		 */
		public boolean isWifi()
			{
				ConnectivityManager connectivityManager = getConnectivityManager();
				NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
				// Compares the active network's type with TYPE_WIFI; with no active network the
				// result is false. isMobile below does the same with TYPE_MOBILE.
				if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI)
					{
						return true;
					}
				return false;
			}
		public boolean isMobile()
			{
				ConnectivityManager connectivityManager = getConnectivityManager();
				NetworkInfo networkINfo = connectivityManager.getActiveNetworkInfo();
				if(networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_MOBILE)
					{
						return true;
					}
				return false;
			}
		/**
		 * 获得ConnectivityManager
		 */
		private ConnectivityManager getConnectivityManager()
			{
				return (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
	}
